/*
 * Read-only view of a program alarm: the alarm date and time, plus the channel, program, episode,
 * broadcast date and start time it points at.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface Alarm extends IBaseItem, Serializable {

	String getSubtitle();

	String getAlarmDate();

	String getAlarmTime();

	String getId();

	String getChannelCode();

	String getChannelName();

	String getProgrammingDate();

	String getProgrammingStartTime();

	String getProgramCode();
	
	String getEpisodeID();

	String getAlarmTitle();

	String getImageUrl();

	String getProgramTitle();

}
