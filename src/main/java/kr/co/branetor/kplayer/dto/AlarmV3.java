/*
 * One alarm entry with package-private fields named like response keys, read through the Alarm
 * getters. Several fields have no getter here: the week, duration, episode sequence number,
 * changed, created and relation_image. getResult and getResult_msg return null, since an item
 * carries no status of its own.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class AlarmV3 implements Alarm {

	@Override
	public String getResult() {
		return null;
	}

	@Override
	public String getResult_msg() {
		return null;
	}

	private static final long serialVersionUID = -2260078682277724991L;

	String alarm_id;
	String alarm_title;
	String channel_code;
	String channel_name;
	String program_code;
	String program_title;
	String subtitle;
	String episode_id;
	String episode_sequence_number;
	String program_planned_week;
	String program_planned_date;
	String program_planned_start_time;
	String program_planned_duration_minute;
	String alarm_date;
	String alarm_time;
	String image_url;

	String changed;
	String created;
	List<Relation_imageItem> relation_image;

	/**
	 * Nested image record. It implements Serializable because AlarmV3 holds a list of these, and
	 * serializing an AlarmV3 writes that list too.
	 */
	static class Relation_imageItem implements Serializable {
		private static final long serialVersionUID = 865380750914484219L;

		String ktype;
		String image_url;
		String created;
		String changed;
	}

	@Override
	public String getId() {
		return alarm_id;
	}

	@Override
	public String getAlarmTitle() {
		return alarm_title;
	}

	@Override
	public String getAlarmDate() {
		return alarm_date;
	}

	@Override
	public String getAlarmTime() {
		return alarm_time;
	}

	@Override
	public String getProgramCode() {
		return program_code;
	}
	
	@Override
	public String getEpisodeID() {
		return episode_id;
	}

	@Override
	public String getProgramTitle() {
		return program_title;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public String getChannelCode() {
		return channel_code;
	}

	@Override
	public String getChannelName() {
		return channel_name;
	}

	@Override
	public String getProgrammingDate() {
		// This date and the start time below are the values AlarmListV3.getRegisteredItem compares
		// against its arguments.
		return program_planned_date;
	}

	@Override
	public String getProgrammingStartTime() {
		return program_planned_start_time;
	}

	@Override
	public String getImageUrl() {
		return image_url;
	}

}
