/*
 * Holds one playlist entry and serves it as an Episode and as PlayerData, so the entry is its own
 * current episode. Most getters return a stored field directly. A few derive their result: the end
 * time from the start time and duration, the story from the first non-empty text field, and images
 * by their ktype tag. isFree compares the planned air date, set to midnight, with today set to
 * midnight and pushed back by a catch-up window. That window is the VOD or AOD value from the
 * default AppEnvironment, chosen by isVideo.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.time.KCalendarGetter;

public class PlaylistItemV3 implements Episode{

	private static final long serialVersionUID = 3099268089600702573L;
	
	/**
	 * A related image entry; ktype "B" is picked by getImageUrl and ktype "A" by getImageUrls.
	 */
	static class  Relation_imageItem implements Serializable {

		private static final long serialVersionUID = 347633906939084347L;
		String ktype;
		String image_url;
		String created;
		String changed;
	}
	/**
	 * A value and label pair; getChannelCode returns the value and getChannelName returns the
	 * label.
	 */
	static class  Channel_code implements Serializable {

		private static final long serialVersionUID = -6932715832836782627L;
		String value;
		String label;
	}
	
	
	String created;
	Channel_code channel_code;
	String storyline;
	String program_title;
	String program_objective;
	String program_planned_week;
	String program_planned_duration_minute;
	String program_planned_start_time;
	String playlist_id;
	String order_no;
	String storyline_short;
	String program_objective_short;
	String episode_id;
	String changed;
	String share_yn;
	String program_code;
	List<Relation_imageItem> relation_image;
	String subtitle;
	String program_planned_date;
	String category_id;
	String episode_sequence_number;
	
	@Override
	public String getChannelCode() {
		// Needs channel_code to be present; if the object is absent, this call throws
		// NullPointerException, and so does getChannelName.
		return channel_code.value;
	}

	@Override
	public String getProgramTitle() {
		return program_title;
	}

	@Override
	public String getEpisodeTitle() {
		// Returns the program title, since this entry has no separate episode-title field.
		return program_title;
	}

	@Override
	public String getId() {
		return episode_id;
	}

	@Override
	public String getEpisodeSequenceNumber() {
		return episode_sequence_number;
	}
	
	
	@Override
	public String getServiceStartTime(){
		return program_planned_start_time;
	}
	
	@Override
	public String getServiceEndTime(){
		// "HHmm" start plus the planned minutes, hours not wrapped at 24; "0000" when either is
		// unknown, as EpisodeV3 gives it.
		try {
			// For example, start "0930" with duration "50" gives 570+50=620 minutes, which formats
			// as "1020". A start shorter than four characters or any non-numeric part falls to the
			// catch.
			int end = Integer.parseInt(program_planned_start_time.substring(0, 2)) * 60
					+ Integer.parseInt(program_planned_start_time.substring(2, 4))
					+ Integer.parseInt(program_planned_duration_minute);
			return String.format("%02d%02d", end / 60, end % 60);
		} catch (Exception e) {
			return "0000";
		}
	}
	
	
	@Override
	public String getProgramCode() {
		return program_code;
	}

	@Override
	public List<? extends Person> getBroadcastPeople() {
		return null;
	}

	@Override
	public String getChannelName() {
		return channel_code.label;
	}

	@Override
	public String getImageUrl() {
		// Returns the URL of the first image whose ktype is exactly "B" (case-sensitive), or null
		// if there is none.
		if(relation_image != null){
			for(Relation_imageItem i : relation_image){
				if("B".equals(i.ktype)){
					return i.image_url;
				}
			}
		}
		return null;
	}

	@Override
	public String getMediaCode() {
		return null;
	}

	@Override
	public String getServiceDurationMins() {
		return program_planned_duration_minute;
	}

	@Override
	public String getProgrammingDate(){
		return program_planned_date;
	}

	@Override
	public String getStory() {
		// The story falls back in this order: short storyline, storyline, short objective,
		// objective, then "". Null and empty strings are both skipped.
		return storyline_short!= null&& storyline_short.length()>0 ?
				storyline_short:storyline!=null&& storyline.length()>0 ? 
				storyline: program_objective_short!=null&& program_objective_short.length()>0 ?
				program_objective_short: program_objective!=null&& program_objective.length()>0 ?
						program_objective:"";
	}

	@Override
	public String getBoardCode() {
		return null;
	}
	
	@Override
	public String getResult() {
		// Always reports success "200" with an empty message, because the entry has no status
		// fields of its own.
		return "200";
	}

	@Override
	public String getResult_msg() {
		return "";
	}



	@Override
	public Episode getCurrentEpisode() {
		return this;
	}



	@Override
	public boolean isVideo() {
		// A program code containing "R" anywhere counts as audio. A null program_code throws here,
		// and so does isFree, which calls this method.
		return !program_code.contains("R");
	}



	@Override
	public String getTitle() {
		return program_title;
	}



	@Override
	public String getSubTitle() {
		// Uses the program title when the subtitle is null or empty.
		return subtitle != null && subtitle.length() > 0 ? subtitle : program_title;
	}



	@Override
	public boolean isFree() {
		
		// Example: with a VOD catch-up of 7 and today the 10th, the cutoff is the 3rd. A video
		// planned on the 4th is free; one planned on the 3rd is not, because before() is strict.
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		Calendar onAirCal = getPlannedDateCalender();
		// An unparseable or missing planned date means the entry is never free.
		if(onAirCal == null){
			return false;
		}
		
		Calendar catchupCal = getToday();
		if(isVideo()){
			catchupCal.add(Calendar.DAY_OF_MONTH, - ae.getVodCatchUp());
		}
		else{
			catchupCal.add(Calendar.DAY_OF_MONTH, - ae.getAodCatchUp());
		}
		if(catchupCal.before(onAirCal)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Parses program_planned_date as yyyyMMdd and sets the time to midnight. Any failure,
	 * including a null date, returns null instead of throwing.
	 */
	Calendar getPlannedDateCalender(){
		Calendar cal = null;
		try{
			cal = KCalendarGetter.parseText("yyyyMMdd", program_planned_date);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}  catch (Exception e){
			cal = null;
		}
		return cal;
	}
	
	/**
	 * Today is set to midnight so that isFree compares whole days, not times of day.
	 */
	Calendar getToday(){
		Calendar cal = KCalendarGetter.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal; 
	}



	@Override
	public boolean hasEssense() {
		return true;
	}



	@Override
	public String getPlaylistId() {
		return playlist_id;
	}



	@Override
	public String getGroupCode() {
		return null;
	}



	/**
	 * A cache built on the first call only; later changes to relation_image are not reflected in
	 * it.
	 */
	List<String> imageUrls = null;
	@Override
	public List<String> getImageUrls() {
		if(imageUrls == null){
			imageUrls = new ArrayList<>();
			if(relation_image != null){
				for(Relation_imageItem i : relation_image){
					// Matches ktype "A" without regard to case, unlike the exact "B" match in
					// getImageUrl. Entries with a null ktype are skipped.
					if(i.ktype != null && i.ktype.toUpperCase().equals("A")){
						imageUrls.add(i.image_url);
					}
				}
			}
		}
		return imageUrls;
	}



	@Override
	public String getHomePageUrl() {
		return "";
	}



	@Override
	public String getLike_count() {
		return null;
	}



	@Override
	public void setCurrnetLikeCount(String like_count) {
	}



	@Override
	public String getRealTimeJoinUrl() {
		return null;
	}



	@Override
	public List<EpisodeV3.EssenceItem> getEssense() {
		return null;
	}

	@Override
	public String getProgrammingTableTitle() {
		return "";
	}
	
}
