/*
 * Holds one page of segment episodes together with a result, message, counts and a more-pages flag
 * that setMore can change. Each nested item maps segment data onto the Episode and Segment
 * accessors: the segment title is used as both title and episode title, the program title as the
 * subtitle, and group_code as both program code and group code. Essence entries act as LiveStreams
 * whose stream item reads the entry's media_url. Items report a fixed "200" result with an empty
 * message.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SegmentListV3 implements EpisodeList {

	public static class Segment_episode_itemsItem implements Segment {

		/**
		 * One playable essence of a segment; only media_url feeds the stream returned by
		 * getStreamItemWithURL.
		 */
		static class EssenceItem implements LiveStream {
			private static final long serialVersionUID = 5644347423304344965L;
			
			static class Broadcast_status_code implements Serializable {
				private static final long serialVersionUID = -7384807521784695023L;
				String	value;
				String	label;
			}
			
			static class Clip_type_code implements Serializable {
				private static final long serialVersionUID = 5286599497321613636L;
				String	value;
				String	label;
			}
			
			static class Media_code implements Serializable {					
				private static final long serialVersionUID = 6085318327484613821L;
				String	value;
				String	label;
			}
			

			@Override
			public boolean isConpia() {
				return false;
			}

			Broadcast_status_code	broadcast_status_code;
			Clip_type_code		clip_type_code;
			String				essence_id;
			String				media_url;
			String				service_alias;
			String				service_permission_yn;
			Media_code			media_code;
			String				video_bitrate;

			/**
			 * Inner (non-static) class: getUrl reads media_url from its owning EssenceItem at call
			 * time, so it reflects later changes to that field.
			 */
			class EssenseStream implements IStreamItem {

				private static final long	serialVersionUID	= -253585746174872460L;

				@Override
				public String getUrl() {
					return media_url;
				}

			}

			@Override
			public IStreamItem getStreamItemWithURL() {
				// Returns a new stream object on each call.
				return new EssenseStream();
			}

			@Override
			public String getResult() {
				return "200";
			}

			@Override
			public String getResult_msg() {
				return "";
			}

			@Override
			public String getResultAlert() {
				return null;
			}

		}

		static class Relation_imageItem implements Serializable {
			private static final long serialVersionUID = 1L;
			String				image_url;
			String				ktype;
		}

		static class Channel_code implements Serializable {
			private static final long serialVersionUID = -6225904752629447658L;
			String	value;
			String	label;
		}

		/**
		 * Has no fields, so any payload content for these codes is not kept.
		 */
		static class Service_category_code implements Serializable {
			private static final long serialVersionUID = -2631966093546262261L;
		}

		static class Service_category_group_code implements Serializable {
			private static final long serialVersionUID = 777664234021220405L;
		}

		static class Service_section_code implements Serializable {
			private static final long serialVersionUID = 6868875115485900513L;
		}

		@Override
		public String getId() {
			return episode_id;
		}

		private static final long					serialVersionUID	= 5273328125181335822L;
		String										changed;
		Channel_code								channel_code;
		String										created;
		String										episode_id;
		List<EssenceItem>							essence;

		String										group_code;
		private java.util.List<String>				imageUrls;
		String										podcast_url;
		String										podcast_yn;
		String										program_planned_date;
		String										program_planned_week;
		String										program_title;
		List<Relation_imageItem>					relation_image;
		String										segment_contents;
		String										segment_contents_short;
		String										segment_duration;
		String										segment_id;
		String										segment_order;
		String										segment_relative_start_time;
		String										segment_start_time;
		String										segment_title;
		Service_category_code						service_category_code;
		Service_category_group_code					service_category_group_code;
		Service_section_code						service_section_code;
		String										vod_aod_restriction_reason;
		String										vod_aod_restriction_yn;

		@Override
		public String getSegmentId() {
			return segment_id;
		}

		@Override
		public String getResult() {
			return "200";
		}

		@Override
		public String getResult_msg() {
			return "";
		}

		@Override
		public Episode getCurrentEpisode() {
			// The segment acts as its own current episode.
			return this;
		}

		@Override
		public boolean isVideo() {
			return true;
		}

		@Override
		public String getTitle() {
			return segment_title;
		}

		@Override
		public String getSubTitle() {
			return program_title;
		}

		@Override
		public String getBoardCode() {
			return "";
		}

		@Override
		public String getImageUrl() {
			String currentImageUrl = null;
			if (relation_image != null) {
				for (Relation_imageItem relate : relation_image) {
					// First entry whose ktype is exactly "B", or null; this match is
					// case-sensitive, unlike the one in getImageUrls.
					if ("B".equals(relate.ktype)) {
						currentImageUrl = relate.image_url;
						break;
					}
				}
			}
			return currentImageUrl;
		}

		@Override
		public String getChannelCode() {
			// Requires channel_code to be non-null; getChannelName has the same need.
			return channel_code.value;
		}

		@Override
		public String getProgramTitle() {
			return program_title;
		}

		@Override
		public String getEpisodeTitle() {
			return segment_title;
		}

		@Override
		public String getEpisodeSequenceNumber() {
			return "";
		}

		@Override
		public String getServiceStartTime() {
			return "";
		}

		@Override
		public String getServiceEndTime() {
			return "";
		}

		@Override
		public String getProgramCode() {
			return group_code;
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
		public String getMediaCode() {
			return null;
		}

		@Override
		public String getServiceDurationMins() {
			return null;
		}

		@Override
		public String getProgrammingDate() {
			return program_planned_date;
		}

		@Override
		public String getStory() {
			String body = "";
			// Prefers the short contents, then the full contents, and falls back to "" when both
			// are null or empty.
			if (segment_contents_short != null && segment_contents_short.length() > 0) {
				body = segment_contents_short;
			}
			else if (segment_contents != null && segment_contents.length() > 0) {
				body = segment_contents;
			}
			return body;
		}

		@Override
		public String getPlaylistId() {
			return null;
		}

		@Override
		public List<String> getImageUrls() {
			// Built only on the first call; later changes to relation_image are not reflected.
			if (imageUrls == null) {
				imageUrls = new ArrayList<String>();
				if (relation_image != null) {
					for (Relation_imageItem relate : relation_image) {
						// Matches ktype "A" ignoring case, so "a" also qualifies; a null ktype is
						// skipped.
						if (relate.ktype != null && relate.ktype.toUpperCase().equals("A")) {
							imageUrls.add(relate.image_url);
						}
					}
				}
			}
			return imageUrls;
		}

		@Override
		public boolean isFree() {
			return true;
		}

		@Override
		public boolean hasEssense() {
			// True only when the essence list holds at least one entry; getEssence then returns
			// that first entry.
			return (essence != null && essence.size() > 0);
		}

		@Override
		public LiveStream getEssence() {
			if (essence != null && essence.size() != 0) {
				// Only the first essence is exposed; any others are ignored.
				return essence.get(0);
			}
			else {
				return null;
			}
		}

		@Override
		public String getGroupCode() {
			return group_code; // 프로그램 코드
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

		@Override
		public String getProgrammingTableTitle() {
			return "";
		}

	}

	private static final long		serialVersionUID	= -3227649614656356705L;
	String							result;
	boolean							mores;
	String							result_msg;
	int								result_count;
	int								total_count;
	List<Segment_episode_itemsItem>	segment_episode_items;

	public String getResult() {
		return this.result;
	}

	public String getResult_msg() {
		return this.result_msg;
	}

	@Override
	public int getTotalCount() {
		// Returns the stored counts directly.
		return total_count;
	}

	@Override
	public int getResultCount() {
		return result_count;
	}

	@Override
	public boolean hasMore() {
		return mores;
	}

	/**
	 * Replaces the flag that hasMore returns.
	 */
	public void setMore(boolean flag) {
		mores = flag;
	}

	public List<? extends Segment> getList() {
		return this.segment_episode_items;
	}

}
