/*
 * Contract for one broadcast episode, combining IBaseItem and PlayerData with titles, schedule
 * times, channel and program codes, people, essence items, images and a like count.
 * setCurrnetLikeCount is its only mutator; every other member is a read accessor.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public interface Episode extends IBaseItem,PlayerData {
	/**
	 * Interface constants are implicitly public static final and are shared by every
	 * implementation.
	 */
	static final String IMAGE_SIZE_NORMAL = "B";
	static final String IMAGE_SIZE_MINI_PLAYER = "A";
	static final String MEDIA_RADIO = "02";
	@Override
	public String getId();
	public String getProgramTitle();
	public String getEpisodeTitle();
	public String getProgrammingDate();
	public void setCurrnetLikeCount(String like_count);
	public boolean hasEssense();
	public String getServiceStartTime();
	public String getServiceEndTime() ;
	public String getStory();
	public String getChannelCode();
	public String getProgramCode();
	public String getGroupCode();
	public String getProgrammingTableTitle();
	public String getMediaCode();
	public String getEpisodeSequenceNumber();
	public String getRealTimeJoinUrl();
	public String getServiceDurationMins();
	public String getLike_count();
	public List<? extends Person> getBroadcastPeople();
	public List<EpisodeV3.EssenceItem> getEssense();
	public String getImageUrl();
	public List<String> getImageUrls();
	public String getHomePageUrl();
	public String getPlaylistId();
	public String getChannelName();
	public boolean isFree();
}
