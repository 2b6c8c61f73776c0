/*
 * Models one broadcast schedule entry and exposes it through the AbsScheduleItem accessors. Most
 * getters return a stored field as is, and a number of them return a fixed null, empty string or
 * boolean. Three values are computed and then kept on the instance: the programming start and end
 * times, which are rewritten once into four-digit HHMM form, and the service duration in minutes.
 * The channel code and name are both read from one nested value/label object, and the image URL is
 * picked from the relation_image list by its ktype.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.KTextUtils;

public class ScheduleItemV3 extends AbsScheduleItem implements Serializable {
	private static final long serialVersionUID = 5011838606418356494L;

	/**
	 * Value/label pair: getChannelCode returns value and getChannelName returns label.
	 */
	static class Channel_code implements Serializable{
		private static final long serialVersionUID = -6014181996829197089L;
		String value;
		String label;
	}
	
	static class Media_code implements Serializable{
		private static final long serialVersionUID = 4040210239474318123L;
		String value;
		String label;
	}
	
	static class Programming_local_station_code implements Serializable{
		private static final long serialVersionUID = 4712050818269321631L;
		String value;
		String label;
	}
	
	static class Rerun_code implements Serializable{
		private static final long serialVersionUID = 3439619987028470540L;
		String value;
		String label;
	}
	/**
	 * One related image; getImageUrl uses only image_url and ktype.
	 */
	static class Relation_imageItem implements Serializable{
		private static final long serialVersionUID = -5119542987347837293L;
		String image_url;
		String ktype;
		String changed;
		String created;
	}
	
	String episode_id;
	String program_code;
	String schedule_key;
	String program_title;
	String programming_table_title;
	String exist_episode;
	String programming_date;
	String programming_start_time;
	String programming_end_time;
	String onair_day;
	String onair_day_code;
	String service_date;
	String service_start_time;
	String service_end_time;
	String program_sequence_number;
	Channel_code channel_code;
	String double_programming;
	String double_programming_code;
	String programming_duration_minute;
	List<Relation_imageItem>  relation_image;
	String homepage_url;
	String update_date_time;
	String registration_date_time;

	@Override
	public String getProgrammingTableTitle() {
		return this.programming_table_title;
	}
	
	/**
	 * Set once the matching programming time has been passed through formatTime, so each time
	 * field is rewritten only on its first read.
	 */
	boolean	startTimeChecked	= false;
	boolean	endTimeChecked		= false;
	
	@Override
	public String getChannelCode() {
		// Requires channel_code to be non-null.
		return channel_code.value;
	}
	
	@Override
	public String getProgramTitle() {
		return this.program_title;
	}
	

	@Override
	public String getEpisodeTitle() {
		return this.program_title;
	}
	
	@Override
	public String getId() {
		return this.episode_id;
	}
	@Override
	public String getEpisodeSequenceNumber() {
		return null;
	}
	
	@Override
	public String getMediaCode() {
		return "";
	}
	
	@Override
	public String getProgramCode() {
		return this.program_code;
	}
	
	@Override
	public String getDurationMin() {
		return this.programming_duration_minute;
	}
	
	// 숫자만 남기고 4자리(HHMM)로 맞춘다
	private String formatTime(String timeStr) {
		// A missing time becomes "0000".
		if (timeStr==null) {
			return "0000";
		}
		
		// When "0-" appears anywhere in the string, the first three characters are cut, wherever
		// the match was found.
		if (timeStr.contains("0-")) {
			timeStr = timeStr.substring(3); 
		}
		timeStr= KTextUtils.onlyNum(timeStr);
		int timeStrLength = timeStr.length();
		// Extra digits are cut and missing ones are added as trailing zeros, so the first two
		// digits always stay the hour. For example "123045" becomes "1230" and "93" becomes
		// "9300".
		if (timeStrLength>4) {
			timeStr = timeStr.substring(0, 4);
		}
		else if  (timeStrLength < 4) {
			int addingLength = 4 - timeStrLength;
			switch (addingLength) {
			// Reached only when no digits remain, which gives "0000".
			case 4:
				timeStr = timeStr + "0000";
				break;
			case 3:
				timeStr = timeStr + "000";
				break;
			case 2:
				timeStr = timeStr + "00";
				break;
			case 1:
				timeStr = timeStr + "0";
				break;
			}
		}
		return timeStr;
	}
	
	public String toString() {
		return getEpisodeTitle();
	}
	
	@Override
	public String getProgrammingDate() {
		return this.programming_date;
	}
	@Override
	public String getServiceDate() {
		return this.service_date;
	}
	@Override
	public String getServiceStartTime() {
		return this.service_start_time;
	}
	
	@Override
	public String getServiceEndTime() {
		return this.service_end_time;
	}
	
	@Override
	public String getOnAirDay() {
		return onair_day;
	}
	
	@Override
	public String getOnAirDayCode() {
		return onair_day_code;
	}
	
	@Override
	public String getResult() {
		return null;
	}
	@Override
	public String getResult_msg() {
		return null;
	}
	@Override
	public List<? extends Person> getBroadcastPeople() {
		return null;
	}
	@Override
	public String getChannelName() {
		return this.channel_code.label;
	}
	
	@Override
	public String getImageUrl() {
		String currentProgramImageUrl = null;
		//image_url ktype type == B
		if (relation_image!=null) {
			for (Relation_imageItem image_item:relation_image) {
				if ("B".equals(image_item.ktype)) {
					currentProgramImageUrl = image_item.image_url;
					break;
				}
			}
		}
		
		return currentProgramImageUrl;
	}
	
	@Override
	public Episode getCurrentEpisode() {
		return null;
	}
	
	@Override
	public boolean isVideo() {
		return false;
	}
	
	@Override
	public String getTitle() {
		return null;
	}
	
	@Override
	public String getSubTitle() {
		return null;
	}
		

	String durationTime;
	@Override
	public String getServiceDurationMins() {
		// Computed on the first call and cached in durationTime, so later changes to the service
		// times are not picked up.
		if (durationTime==null) {
			try {
				String programmingStartTime = this.getServiceStartTime();
				String programmingEndTime = this.getServiceEndTime();

				// Reads the first four characters as HHMM; a null or short string, or non-digits,
				// throws and falls to the catch.
				int startTimeM = Integer.parseInt(programmingStartTime.substring(0,2));
				int startTimeS = Integer.parseInt(programmingStartTime.substring(2,4));
				int endTimeM = Integer.parseInt(programmingEndTime.substring(0,2));
				int endTimeS = Integer.parseInt(programmingEndTime.substring(2,4));

				// Converts each time to minutes since midnight. For example "0930" to "1045" gives
				// 570 and 645, so the span is "75".
				startTimeS += startTimeM*60;
				endTimeS += endTimeM*60;

				int span = endTimeS-startTimeS;
				durationTime = String.format("%d", span);
			} catch (Exception e) {
				// A parse failure caches "0".
				durationTime = "0";
			}
		} 
		return durationTime;
	}
	
	@Override
	public String getStory() {
		return "";
	}
	
	@Override
	public String getBoardCode() {
		return null;
	}
	@Override
	public boolean isFree() {
		return true;
	}
	
	@Override
	public boolean hasEssense() {
		// True only when exist_episode is exactly "Y".
		return (exist_episode!=null && exist_episode.equals("Y")) ;
	}
	@Override
	public String getPlaylistId() {
		return null;
	}
	
	@Override
	public String getGroupCode() {
		return null;
	}
	
	List<String>	imageUrls	= null;
	@Override
	public List<String> getImageUrls() {
  	  // Creates an empty list lazily and returns the same instance on later calls.
  	  if (imageUrls==null) {
  		  imageUrls= new ArrayList<String>();
  	  }
  	  return imageUrls;
	}
	
	@Override
	public String getProgrammingStartTime() {
		if (startTimeChecked) {
			return this.programming_start_time;
		}
		// Overwrites the raw field with the formatted value, so the unformatted time is gone after
		// the first call.
		this.programming_start_time = formatTime(this.programming_start_time);
		startTimeChecked = true;
		return programming_start_time;
	}

	@Override
	public String getProgrammingEndTime() {
		if (endTimeChecked) {
			return this.programming_end_time;
		}
		// Same one-time normalization as the start time, driven by its own flag.
		this.programming_end_time = formatTime(this.programming_end_time);
		endTimeChecked = true;
		return programming_end_time;
	}
	
	@Override
	public String getHomePageUrl() {
		return this.homepage_url;
	}

	@Override
	public String getLike_count() {
		return null;
	}

	@Override
	public void setCurrnetLikeCount(String currentLikeCount) {

	}

	@Override
	public String getRealTimeJoinUrl() {
		return null;
	}

	@Override
	public List<EpisodeV3.EssenceItem> getEssense() {
		return null;
	}
	
}
