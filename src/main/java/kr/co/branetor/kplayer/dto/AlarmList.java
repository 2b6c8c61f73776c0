package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * A list of alarms that can also find the alarm registered for one channel, date and start time.
 */
public interface AlarmList  extends IBaseList<Alarm>, Serializable {

	Alarm getRegisteredItem(String channelCode, String serviceDate, String serviceStartTime);

}
