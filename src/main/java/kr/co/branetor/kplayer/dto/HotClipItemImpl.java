/*
 * Holds one hot clip as public fields and exposes it in two shapes: as a HotClipItem through the
 * getters on this class, and as an Episode through the inner HotClipEpisode returned by
 * getCurrentEpisode. The episode view keeps no copies. It reads and writes the enclosing item's
 * fields directly, so a later change to the item shows in every episode view already handed out.
 * Duration is stored in seconds and converted to minutes in one place, getDuration_time, which the
 * episode view reuses. Both views pick the thumbnail the same way: the first entry whose ktype is
 * D.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.branetor.kplayer.hotclip.HotClipUtils;

/**
 * Serializable with a fixed serialVersionUID, so renaming or retyping fields breaks reading
 * instances serialized before.
 */
public class HotClipItemImpl implements HotClipItem, Serializable {
	private static final long serialVersionUID = 2091328694275292150L;

	/** 목록을 만든 테마의 코드와 제목 (서버가 아닌 화면에서 채운다) */
	public String tCode;
	public String tTitle;
	public String shortclip_id; 		//핫 클립 아이디 
	public String shortclip_title; 		//핫 클립 Title  
	public String shortclip_casts; 		//출연자(ShortClip 한정)
	public String shortclip_story;  		//핫 클립 설명  
	public List<HotClipListImpl.ShortclipThemeCodes> shortclip_theme_codes;		//ShortClip에 설정된  테마명
	public String recommend_icon_yn;		//추천 클립 여부 
	public String program_genre_code;      // 프로그램 장르 코드  
	public List<HotClipListImpl.ThumbnailUrl> thumbnail_url;        //핫 클립에 적용된 섬네일 이미지  
	public String program_code; 		//프로그램 코드  
	public String program_title;   //프로그램 이름   
	public String episode_id; 
	public String cp_master_program_code;       // 마스터 방송사 프로그램 Id  
	public String cp_program_code;              // CP(방송사,업체명)에서 사용하는 프로그램 Id   
	public String cp_episode_id;                // CP에서 사용하는 회차 Id   
	public String cp_media_code;                // CP에서 사용하는 미디어 Id 
	public String cp_channel_code;              // CP 채널 코드  
	public String cp_channel_name; 
	public String planned_date;
	/**
	 * Kept as text; getDuration_time parses it and divides by 60.
	 */
	public String duration_time; 		//재생시간(HotClip 한정) 단위 (초)  
	public String planned_start_time;   // 방송시작시간   
	public String planned_end_time;     // 방송 종료 시간(ShortClip 한정)   
	public String sequence_number;      // 편성 일련번호   
	public String program_board_code;   // 편성보드 코드(에피소드 게시판 아이디 )
	public String realfile_name; 		//영상 파일명(HotClip 한정)
	public String program_url_homepage; 		//프로그램 홈page  
	public String recome_yn;       // 추천 핫 클립 여부 Y, N  
	public String play_count; 		//핫 클립 조회 수   
	/**
	 * HotClipEpisode.setCurrnetLikeCount overwrites this field, so the item and all its episode
	 * views report the same count.
	 */
	public String like_count;
	public String registration_date_time; 		//등록일  
	public List<HotClipListImpl.ChapterMarker> chapter_markers;
	public HotClipUtils.CLIP_TYPE clipType;
	public List<String> quality;
	public AdInfo ad_info;
	public String meta_board_prefix;
	
	public List<String> getQuality() {
		return quality;
	}

	@Override
	public boolean isVideo(){
		return true;
	}
	/**
	 * Returns null; the clip title comes from getShortclip_title or from the episode view's
	 * getTitle.
	 */
	@Override
	public String getTitle() {
		return null;
	}
	@Override
	public String getSubTitle() {
		return null;
	}
	@Override
	public String getBoardCode() {
		return this.program_board_code;
	}
	@Override
	public String getId() {
		return null;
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
	public String getShortclip_id() {
		return this.shortclip_id;
	}
	@Override
	public String getShortclip_title() {
		return this.shortclip_title;
	}
	@Override
	public String getShortclip_casts() {
		return this.shortclip_casts;
	}
	@Override
	public String getShortclip_story() {
		return this.shortclip_story;
	}
	@Override
	public List<? extends HotClipListImpl.ShortclipThemeCodes> getShortclip_theme_codes() {
		return this.shortclip_theme_codes;
	}
	@Override
	public String getProgram_genre_code() {
		return this.program_genre_code;
	}
	@Override
	public List<? extends HotClipListImpl.ThumbnailUrl> getThumbnail_url() {
		return this.thumbnail_url;
	}
	@Override
	public String getProgram_code() {
		return this.program_code;
	}
	@Override
	public String getProgram_title() {
		return this.program_title;
	}
	@Override
	public String getEpisode_id() {
		return this.episode_id;
	}
	@Override
	public String getCp_master_program_code() {
		return this.cp_master_program_code;
	}
	@Override
	public String getCp_program_code() {
		return this.cp_program_code;
	}
	@Override
	public String getCp_episode_id() {
		return this.cp_episode_id;
	}
	@Override
	public String getCp_media_code() {
		return this.cp_media_code;
	}
	@Override
	public String getCp_channel_code() {
		return this.cp_channel_code;
	}
	@Override
	public String getCp_channel_name() {
		return this.cp_channel_name;
	}
	@Override
	public String getPlanned_date() {
		return this.planned_date;
	}
	/**
	 * Converts duration_time from seconds to minutes as a float string, so "90" gives 1.5 and
	 * returns "1.5". A null or non-numeric value makes parseFloat throw; the exception is
	 * swallowed and "0.0" is returned.
	 */
	@Override
	public String getDuration_time() {
		float dt = 0.0f;
		try {
			dt= (Float.parseFloat(this.duration_time)/60.0f);
		}catch (Exception e) {
		}
		return dt+"";
	}
	@Override
	public String getPlanned_start_time() {
		return this.planned_start_time;
	}
	@Override
	public String getPlanned_end_time() {
		return this.planned_end_time;
	}
	@Override
	public String getSequence_number() {
		return this.sequence_number;
	}
	@Override
	public String getProgram_board_code() {
		return this.program_board_code;
	}
	@Override
	public String getRealfile_name() {
		return this.realfile_name;
	}
	@Override
	public String getProgram_url_homepage() {
		return this.program_url_homepage;
	}
	@Override
	public String getRecome_yn() {
		return this.recome_yn;
	}
	@Override
	public String getPlay_count() {
		return this.play_count;
	}
	@Override
	public String getLike_count() {
		return this.like_count;
	}
	@Override
	public String getRegistration_date_time() {
		return this.registration_date_time;
	}
	/**
	 * Scans thumbnail_url in order and returns the image_url of the first entry whose ktype equals
	 * D, ignoring case. Returns null when the list is null or has no such entry; an entry with a
	 * null ktype simply does not match.
	 */
	@Override
	public String getImageUrl() {
		if(this.thumbnail_url !=null) {
			String IMAGE_SIZE_NORMAL = "D";	
			for (HotClipListImpl.ThumbnailUrl thumbnailUrl : this.thumbnail_url) {
				if(IMAGE_SIZE_NORMAL.equalsIgnoreCase(thumbnailUrl.ktype)) {
					return thumbnailUrl.image_url;
				}
			}
		}
		return null;
	}
	/**
	 * Returns a new HotClipEpisode on each call; every instance reads this same item, so none
	 * holds an outdated value.
	 */
	@Override
	public Episode getCurrentEpisode() {
		return new HotClipEpisode();
	}
	
	/**
	 * Non-static inner class, so every field it reads is the enclosing item's field at call time
	 * and it needs no state of its own. It maps the clip onto Episode: getProgramTitle and
	 * getTitle give the clip title, getEpisodeTitle gives program_title, and getId gives the clip
	 * id.
	 */
	public class HotClipEpisode implements Episode {

		@Override
		public String getResult() {
			return null;
		}
		@Override
		public String getResult_msg() {
			return null;
		}
		@Override
		public Episode getCurrentEpisode() {
			return this;
		}
		public String getE() {
			return episode_id;
		}
		public List<String> getQuality() {
			return quality;
		}
		@Override
		public String getChannelCode() {
			return cp_channel_code;
		}
		public String getCpChannelName() {
			return cp_channel_name;
		}
		@Override
		public String getProgramTitle() {
			return shortclip_title;
		}
		@Override
		public String getEpisodeTitle() {
			return program_title;
		}
		@Override
		public String getId() {
			return shortclip_id;
		}
		@Override
		public String getGroupCode() {
			return HotClipItemImpl.this.program_genre_code;
		}
		@Override
		public String getEpisodeSequenceNumber() {
			return sequence_number;
		}
		@Override
		public String getServiceStartTime() {
			return planned_start_time;
		}
		@Override
		public String getServiceEndTime() {
			return planned_end_time;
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
			// Uses the channel-name slot for a view-count label; play_count is concatenated as it
			// is, so a null count appears as the text null.
			String hotClipinfo = "▷ 조회수 "+play_count+"회";
			return hotClipinfo;
		}
		/**
		 * Repeats the outer getImageUrl selection, so a change to the size code must be made in
		 * both places.
		 */
		@Override
		public String getImageUrl() {
			if(thumbnail_url !=null) {
				String IMAGE_SIZE_NORMAL = "D";	
				for (HotClipListImpl.ThumbnailUrl thumbnailUrl : thumbnail_url) {
					if(IMAGE_SIZE_NORMAL.equalsIgnoreCase(thumbnailUrl.ktype)) {
						return thumbnailUrl.image_url;
					}
				}
			}
			return null;
		}
		@Override
		public String getMediaCode() {
			return cp_media_code;
		}
		/**
		 * Shares the item's minutes conversion, including "0.0" for a duration that cannot be
		 * parsed.
		 */
		@Override
		public String getServiceDurationMins() {
			return HotClipItemImpl.this.getDuration_time();
		}
		@Override
		public String getProgrammingDate() {
			return null;
		}
		@Override
		public String getStory() {
			return shortclip_story;
		}
		@Override
		public String getPlaylistId() {
			return null;
		}
		@Override
		public List<String> getImageUrls() {
			return null;
		}
		/**
		 * The episode view returns fixed values here: free, video, and no essence, whatever the
		 * fields hold.
		 */
		@Override
		public boolean isFree() {
			return true;
		}
		@Override
		public boolean hasEssense() {
			return false;
		}
		@Override
		public boolean isVideo() {
			return true;
		}
		@Override
		public String getTitle() {
			return shortclip_title;
		}
		@Override
		public String getSubTitle() {
			return null;
		}
		@Override
		public String getBoardCode() {
			return program_board_code;
		}
		@Override
		public String getHomePageUrl() {
			return "";
		}
		
		/**
		 * Turns a yyyyMMddHHmmss timestamp into a relative Korean label from the whole seconds
		 * between now and that date. The buckets are tested in order, so a value exactly on a
		 * boundary falls into the earlier bucket. Up to 2 hours gives "방금전"; then come hours up to
		 * a day, days up to 7 days, weeks up to 28 days, 28-day months up to 365 days, and years
		 * beyond that. Each count is rounded, so 19800 seconds is 5.5 hours and becomes "6 시간전".
		 */
		public String getDayCalc(String date){
			String result = "";
			// Formats the current time and parses it back with the same pattern, so both instants
			// are cut to whole seconds in the same time zone before they are subtracted.
			String nowTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
			try {
				long nowSec = TimeUnit.MILLISECONDS.toSeconds(new SimpleDateFormat("yyyyMMddHHmmss").parse(nowTime).getTime());  
				long regSec= TimeUnit.MILLISECONDS.toSeconds(new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime());  
				// Negative when the date lies in the future, which lands in the first bucket and
				// yields "방금전".
				long lateTime = nowSec-regSec;
				if(lateTime <= 2 * 60 * 60){
					result ="방금전";
				} else if(lateTime >= 2 * 60 * 60 && lateTime <= 24 * 60 * 60){ //시간전
					result = Math.round(lateTime / (60.0 * 60.0)) +" 시간전";
				} else if(lateTime >= 24 * 60 * 60 && lateTime <= 7 * 24 * 60 * 60){
					result = Math.round(lateTime / (60.0 * 60.0 * 24.0)) +" 일전";
				} else if(lateTime >= 7 * 24 * 60 * 60 && lateTime <= 28 * 24 * 60 * 60){
					result = Math.round(lateTime / (60.0 * 60.0 * 24.0 * 7.0)) +" 주전";
				} else if(lateTime >= 28 * 24 * 60 * 60 && lateTime <= 365 * 24 * 60 * 60){
					result = Math.round(lateTime / (60.0 * 60.0 * 24.0 * 28.0)) +" 달전";
				} else if(lateTime >= 365 * 24 * 60 * 60){
					result = Math.round(lateTime / (60.0 * 60.0 * 24.0 * 365.0)) +" 년전";
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		public String getLike_count() {
			return like_count;
		}
		@Override
		public void setCurrnetLikeCount(String count) {
			like_count = count;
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

	@Override
	public List<? extends HotClipListImpl.ChapterMarker> getChapter_markers() {
		return chapter_markers;
	}
	
	@Override
	public String getMetaBoardPrefix() {
		return meta_board_prefix;
	}
	
	@Override
	public boolean hasQuality() {
		return quality !=null && quality.size() >0;
	}
	@Override
	public AdInfo getAdInfo() {
		return ad_info;
	}
	
	public void setQuality(List<String> quality) {
		this.quality = quality;
	}

}
