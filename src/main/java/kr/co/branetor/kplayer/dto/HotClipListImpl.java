/*
 * Holds one page of hot clips as public fields and defines the element types its items point to:
 * theme codes, thumbnails and chapter markers. getList returns the rows list itself, so the page
 * and its readers share one list. t_code and clipType sit outside the HotClipList contract, and
 * t_code is read only through getTcode on this class.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

import kr.co.branetor.kplayer.hotclip.HotClipUtils;

public class HotClipListImpl implements HotClipList, Serializable {

	private static final long serialVersionUID = -3544567449082118797L;
	public String result_code;
	public String result_msg;
	public String page_index;
	public String page_unit;
	public String total_count;
	public String title;
	public String t_code;
	public List<HotClipItemImpl> rows;
	public HotClipUtils.CLIP_TYPE clipType;
	
	public static class ShortclipThemeCodes implements Serializable{
		private static final long serialVersionUID = -5615856052054152611L;
		public String theme_code;
		public String theme_name;
		
		public String getTheme_code() {
			return theme_code;
		}
		public void setTheme_code(String theme_code) {
			this.theme_code = theme_code;
		}
		public String getTheme_name() {
			return theme_name;
		}
		public void setTheme_name(String theme_name) {
			this.theme_name = theme_name;
		}
		
	}
	
	/**
	 * One size variant of a thumbnail; HotClipItemImpl picks the entry whose ktype is D. Width and
	 * height are kept as text.
	 */
	public static class ThumbnailUrl implements Serializable{
		private static final long serialVersionUID = -7615856052054152611L;
		public String ktype;
		public String image_url;
		public String width;
		public String height;
	}
	
	/**
	 * Times for one chapter, in mixed units, so compare marker times only with marker times and
	 * stream times only with stream times.
	 */
	public static class ChapterMarker implements Serializable{

		private static final long serialVersionUID = 4121658508284727211L;
		public String chapter_marker_index; 						//Chapter 인덱스 
		public String chapter_marker_start_time; 					//Chapter 시작 시간(millisecond) 
		public String chapter_marker_end_time; 						//Chapter 종료 시간(millisecond) 
		public String chapter_marker_stream_start_time; 			//Chapter 영상 분할 시작시간 (sec) 
		public String chapter_marker_stream_end_time; 				//Chapter 영상 분할 종료 시간 (sec) 
		public String chapter_marker_thumbnail_url; 				//Chapter 영상 썸네일 이미지 링크 
		public String ndvr_stream_start_time; 						//nDVR스트림 시작시간 
		public String ndvr_cut_end_time; 							//nDVR스트림 종료시간
		
	}

	@Override
	public String getResult_code() {
		return result_code;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public String getPage_index() {
		return page_index;
	}

	@Override
	public String getPage_unit() {
		return page_unit;
	}

	@Override
	public String getTotal_count() {
		return total_count;
	}

	/**
	 * Returns rows without copying; if rows is null, the list is null.
	 */
	@Override
	public List<? extends HotClipItem> getList() {
		return  rows;
	}
	

	@Override
	public void setResult_code(String result_code) {
		this.result_code = result_code;	
	}

	@Override
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;	
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	public String getTcode() {
		return t_code;
	}
}
