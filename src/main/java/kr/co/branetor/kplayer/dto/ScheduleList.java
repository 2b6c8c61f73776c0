/*
 * Defines a schedule list that can report the overall time range, count channels and programs, and
 * look up the current or full schedule of one channel.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface ScheduleList extends Serializable, IBaseList<ScheduleItem> {
	public String getMinStartTime();
	public String getMaxEndTime();
	public int getChannelCount();
	public int getProgramCount(String channelCode);
	public ScheduleItem	getCurSchedule(String channelCode);
	public List<ScheduleItem> getScheduleListOfChannle(String channelCode);
	public List<? extends ScheduleItem> getList();

}
