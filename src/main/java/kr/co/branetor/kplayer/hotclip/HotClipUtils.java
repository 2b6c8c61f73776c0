/*
 * Holds shared hot clip constants and static state: the API names the list screens request, the
 * success result code, two theme codes and maps keyed by title or clip type. The non-final fields
 * are static and mutable, so every screen reads and writes the same clipType, tCode and
 * currentThemeCode.
 */
package kr.co.branetor.kplayer.hotclip;

import java.util.HashMap;

public final class HotClipUtils {

	public enum CLIP_TYPE{BSET, REAL, YESTERDAY, THEMA, ALL};

	public static final String API_HOT_CLIP_BSET = "playbest_list";
	public static final String API_HOT_CLIP_REAL = "list_of_realtime";
	/**
	 * Same API name as the real-time list; the detail fragment tells them apart only by the from
	 * and to parameters it adds for t-code 1003.
	 */
	public static final String API_HOT_CLIP_YESTERDAY = "list_of_realtime";
	public static final String API_HOT_CLIP_THEME = "list_of_theme";
	public static final String API_HOT_CLIP_ALL = "mobile_main_list";
	public static final String API_HOT_CLIP_THEME_CODE = "code_theme_list";
	public static final String API_HOT_CLIP_LIKE = "add_like_count";
	public static final String API_HOT_CLIP_PROGRAM = "program_list";
	public static final String API_HOT_CLIP_PROGRAM_EPISODE = "list_of_episode";
	public static final String API_HOT_CLIP_GENRE_LIST = "list_of_genre";
	public static final String API_HOT_CLIP_CP_PROGRAM = "list_of_program";
	public static final String API_HOT_CLIP_PROGRAM_COUNT_CHECK = "shotclip_cnt_of_program";
	public static final String API_HOT_CLIP_AUTH = "cdn_play_crtf";
	
	/**
	 * A response counts as successful only when its result code equals this value.
	 */
	public static final String RESULT_OK = "E0001";
	
	public static CLIP_TYPE clipType;
	public static String tCode;
	
	public static final String PRODUCER_THEME_CODE = "11";
	public static final String MARMALADE_THEME_CODE = "12";
	
	
	public static final HashMap<String, String> titleMap = new HashMap<String, String>();
	
	/**
	 * Starts empty here; getClipApi returns null for any type that has not been put into it.
	 */
	public static final HashMap<CLIP_TYPE, String> apiMap = new HashMap<CLIP_TYPE, String>();
	public static final HashMap<CLIP_TYPE, String> typeMap = new HashMap<CLIP_TYPE, String>();
	
	public static String currentThemeCode = null;
	
	
	public static String getClipApi(CLIP_TYPE clip) {
		return apiMap.get(clip);
	}
	
	
}
