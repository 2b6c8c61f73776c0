/*
 * An Episode that also has schedule times, dates, air day and media code; the constants name
 * two-character media codes.
 */
package kr.co.branetor.kplayer.dto;

public interface ScheduleItem extends Episode {

	/**
	 * Media codes are two-character strings; compare them as strings, not as numbers.
	 */
	final String MEDIA_CODE_DMB_VIDEO = "05";
	final String MEDIA_CODE_TV = "01";
	final String MEDIA_CODE_RADIO = "02";
	final String MEDIA_CODE_INTERNATIONAL = "03";
	final String MEDIA_CODE_SAT = "04";
	final String MEDIA_CODE_DMB_AUDIO = "06";
	final String MEDIA_CODE_N = "I9";
	final String MEDIA_CODE_INTERNET = "08";
	
	@Override
	String getProgramCode();
	
	String getOnAirDay();
	String getOnAirDayCode();
	String getProgrammingStartTime();
	String getProgrammingEndTime();
	@Override
	String getMediaCode();
	@Override
	String getServiceStartTime();
	@Override
	String getServiceEndTime();
	String getServiceDate();
	@Override
	String getProgrammingDate();
	String getDurationMin();
	
	boolean isIn(String mediaCode);
	
}
