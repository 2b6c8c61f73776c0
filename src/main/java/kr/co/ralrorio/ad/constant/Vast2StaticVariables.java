/*
 * Holds ad settings, player event names and pre-roll state as public static fields shared by every
 * caller in the process. loadAdPolicyIfUnLoaded hands back the cached VastPlayerPolicy, or runs
 * AdPolicyLoadTask. On success, that task's callback copies the policy's ad switch, delay limit,
 * denied-channel list and wrapper limit into the static fields before passing the policy on.
 * PreRollAdIndex tracks which pre-roll slot is playing and the click, video-change and skip flags,
 * with init resetting most of them. CookieLogin only stores fixed values and lookup tables.
 */
package kr.co.ralrorio.ad.constant;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import kr.co.ralrorio.ad.listener.IAdPolicyLoadListener;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;
import kr.co.ralrorio.ad.task.AdPolicyLoadTask;

public class Vast2StaticVariables {
	// 광고 정책
	public static final String AD_POLICY_URL = "http://203.0.113.11/ads/Mobile/global_policy_v4.xml";
	/**
	 * Stays null until a policy load succeeds; a non-null value is what lets
	 * loadAdPolicyIfUnLoaded skip loading.
	 */
	public static VastPlayerPolicy VAST_AD_POLICY = null;
	public static boolean IS_AD_ON = false;
	public static boolean IS_EXT_PLAYER_ON = false;
	public static boolean FROM_EXT_PLAYER = false;
	/**
	 * Default used until a successful policy load overwrites it with the policy's delay limit.
	 */
	public static Integer HTTP_TIMEOUT_MILLI_SECS = 500; // millisec
	public static Integer WRAPPER_CALL_LIMIT = 3;
	/**
	 * A successful load replaces this list with the policy's list rather than merging into it, so
	 * references taken earlier still point at the old list.
	 */
	public static List<String> AD_DENIED_CHANNELS = new LinkedList<String>();

	public static String DATE_FORMAT = "HH:MM:SS";
	public static String PLAYER = "MOBILE/ANDRIOD";
	public static String PROTOCOL_BASE_EXP = "/Mobile/*";
	public static String[] ALLOWED_VIDEO_MEDIA_TYPES = { "video/mp4" };
	public static String HTTP_CHARSET = "UTF-8";

	// player event
	public static String EVENT_IMPRESSION = "impression";
	public static String EVENT_CLICK = "click";
	public static String EVENT_START = "start";
	public static String EVENT_FIRSTQUARTILE = "firstQuartile";
	public static String EVENT_MIDPOINT = "midpoint";
	public static String EVENT_THIRDQUARTILE = "thirdQuartile";
	public static String EVENT_COMPLETE = "complete";
	public static String EVENT_SKIP = "skip";
	public static String EVENT_CPV = "cpv";

	public static String EVENT_KEY_DURATION_START = "start";
	public static String EVENT_KEY_DURATION_END = "end";
	public static String EVENT_VIDEO_SKIP_DURATION = "videoSkip";
	public static String EVENT_VIDEO_SKIP_SHOW = "videoSkipShow";
	public static String EVENT_VIDEO_SKIP_AVAILABLE = "videoSkipAvail";
	public static String EVENT_OVERLAY_START = "overlayStart";
	public static String EVENT_OVERLAY_CLOSEBTN = "overlayCloseBtn";
	public static String EVENT_OVERLAY_DESTROY = "overlayDestroy";
	
	// Video ADs 스킵 타이머.
	public static long VIDEO_ADS_SKIP_LIMIT_SEC = 600;
	// Video ADs 재생 시간.
	public static long VIDEO_ADS_COMPLETION_TIME = 0;
	// Video ADs 재생 완료 여부
	public static boolean IS_VIDEO_ADS_COMPLETION = false;
	public static boolean IS_VIDEO_ADS_SKIP_ENABLE = false;
	
	// Overlay ADs 스킵 타이머.
	public static long OVERLAY_ADS_SKIP_LIMIT_SEC = 600;
	// Overlay ADs 재생 시간.
	public static long OVERLAY_ADS_COMPLETION_TIME = 0;
	// Overlay ADs 완료 여부 및 표시 여부
	public static boolean IS_OVERLAY_ADS_COMPLETION = false;
	public static boolean IS_OVERLAY_ADS_VISIBLE = true;
	
	// 광고 정책이 이미 로드되어 있으면 그대로 전달하고, 아니면 새로 로드한다.
	public static void loadAdPolicyIfUnLoaded(Context context, IAdPolicyLoadListener listener) {
		if (VAST_AD_POLICY != null) {
			// With a cached policy the listener is called before this method returns and no new
			// load starts.
			listener.onSuccess(VAST_AD_POLICY);
		} else {
			// Each call made before the first load succeeds starts its own task, because
			// VAST_AD_POLICY is only assigned inside the success callback.
			loadAdPolicy(context, listener);
		}
	}

	// 광고 정책을 로드하여 정적 설정값에 반영한 뒤 listener에 전달한다.
	private static void loadAdPolicy(Context context, final IAdPolicyLoadListener listener) {
		new AdPolicyLoadTask(context, new IAdPolicyLoadListener() {
			@Override
			public void onSuccess(VastPlayerPolicy policy) {
				// The static fields are assigned before listener.onSuccess so that the caller's
				// callback already sees the updated settings.
				VAST_AD_POLICY = policy;
				IS_AD_ON = VAST_AD_POLICY.getIsAdOn();
				HTTP_TIMEOUT_MILLI_SECS = VAST_AD_POLICY.getDelayLimit();
				AD_DENIED_CHANNELS = VAST_AD_POLICY.getLiveChannelADUnAvails();
				WRAPPER_CALL_LIMIT = VAST_AD_POLICY.getWrapperCallLimit();
				listener.onSuccess(VAST_AD_POLICY);
			}

			@Override
			public void onFailure(Throwable e) {
				// On failure no static field changes and VAST_AD_POLICY stays null, so the next
				// loadAdPolicyIfUnLoaded call loads again.
				listener.onFailure(e);
			}
		}).execute();
	}
	
	// Pre-roll Ads 인덱스 관련.
	public static class PreRollAdIndex {
		// Pre-Roll 광고 재생 순서 아이템 위치.
		public static final int Pre_Roll_1st = 0;
		public static final int Pre_Roll_2nd = 1;
		public static final int Pre_Roll_3rd = 2;
		/**
		 * Slot of the pre-roll now playing; the constants above cover 0 to 2, but
		 * setPreRollAdIndexPos stores any int as given.
		 */
		public static int CURRENT_PRE_ROLL_INDEX = Pre_Roll_1st;
		// Pre-Roll 광고 클릭 체크.
		public static boolean CLICKED_PRE_ROLL_AD = false;
		public static boolean IS_VIDEO_CHANGED = false;
		public static boolean changeHotclip = false;
		
		private static boolean enablePreRollSkip = false;
		// preroll, hot-clip 관련
		public static int globalPreRollCount = 0;
		public static boolean isPreRollPause = false;
		
		/**
		 * Resets the slot to 0 and clears the click flag and the outer IS_VIDEO_ADS_SKIP_ENABLE,
		 * but sets IS_VIDEO_CHANGED to true. It leaves changeHotclip, enablePreRollSkip,
		 * globalPreRollCount and isPreRollPause untouched.
		 */
		public static void init() {
			CURRENT_PRE_ROLL_INDEX = 0;
			CLICKED_PRE_ROLL_AD = false;
			IS_VIDEO_CHANGED = true;
			IS_VIDEO_ADS_SKIP_ENABLE = false;
		}

		public static void initPreRollAdIndexPos() {
			CURRENT_PRE_ROLL_INDEX = Pre_Roll_1st;
		}

		public static void setPreRollAdIndexPos(int index) {
			CURRENT_PRE_ROLL_INDEX = index;
		}

		public static int getPreRollAdIndexPos() {
			return CURRENT_PRE_ROLL_INDEX;
		}
		
		public static void enableProRollSkipButton(boolean b) {
			enablePreRollSkip = b;
		}
		
		public static boolean isEnableProllSkip() {
			return enablePreRollSkip;
		}

		public static boolean isClickedPreRollAd() {
			return CLICKED_PRE_ROLL_AD;
		}

		public static void setClickedPreRollAd(boolean isClick) {
			CLICKED_PRE_ROLL_AD = isClick;
		}

		/**
		 * Identical to init, so IS_VIDEO_CHANGED stays true after a video change until
		 * setVideoChanged(false) is called.
		 */
		public static void changeVideo() {
			init();
		}
		
		/**
		 * Only ever sets the flag to true; nothing in this class sets changeHotclip back to false.
		 */
		public static void changehotclip() {
			changeHotclip = true;
		}

		public static boolean isVideoChanged() {
			return IS_VIDEO_CHANGED;
		}

		public static void setVideoChanged(boolean isChange) {
			IS_VIDEO_CHANGED = isChange;
		}
	}

	/**
	 * Fixed values and region, gender and job tables; no method in this class reads them.
	 */
	public static class CookieLogin {
		public static String COOKIE_DOMAIN = "adcookie.example";
		public static String COOKIE_LOGIN_INFO = "RDB";
		// Magic Cookie 파라미터 기준 정보
		public static int COOKIE_FIELD_PUBLISHER_CODE = 45;
		public static int COOKIE_FIELD_VERSION = 3;
		public static int COOKIE_FIELD_ZIPCODE = 0;
		public static int COOKIE_FIELD_ZIPCODE2 = 0;
		public static int COOKIE_FIELD_COUNTRY_CODE = 19282;
		public static int COOKIE_FIELD_STATUS_CODE = 0;
		public static int COOKIE_FIELD_SUBSCRIBER = 0;
		public static int COOKIE_FIELD_PREFERENCE_FLAG = 0;

		// 지역 기준 정보
		public static int[] ZIP_CODE = { 10000, 40000, // 서울, 부산
				30000, 50000, // 대구, 대전
				70000, 60000, // 광주, 인천
				62000, 33900, // 강원도, 경기도
				41000, 20000, // 충청도, 충청남도
				71000, 61000, // 경상북도, 경상남도
				52000, 51000, // 울산, 제주
				32000, 31000, // 전라남도, 전라북도
				63000, 90000  // 교포
		};

		// 성별 기준 정보
		public static int[] GENDER = { 1, 2 };
		// 직업 기준 정보
		public static int[] JOB = { 257, 514, 771, 1028}; //대기업, 자영업, 프리랜서, 보습과외
	}
}
