package kr.co.branetor.pref;

import android.content.Context;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.comm.PrefControl;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.time.KCalendarGetter;

/**
 * 환경 설정 값들을 관리하는 Control class
 * SharedPreference에 관련된 항목을 처리한다.
 */
public class Setting extends PrefControl {
	/** SharedPreference 명 */
	private static final String NAME = "kplayerdata";
	private static final String PREF_V2_NAME = "K-Player Preference";

	/** 자동 로그인 여부 저장값 키 */
	private static final String PARAM_AUTO_LOGIN = "autoLogin";

	/** 사용자 아이디 저장값 키 */
	public static final String PARAM_USER_ID = "user_id";
	
	/** 사용자 이름 저장값 키 */
	public static final String PARAM_KBS_LOGIN_NAME = "kbs_login_name";
	
	/** 사용자 암호화정보 저장값 키 */
	public static final String PARAM_KBS_LOGIN_ENCSTR = "kbs_login_encstr";

	/** 사용자 토큰 저장값 키 */
	public static final String PARAM_KBS_LOGIN_TOKEN = "kbs_login_token";

	/** 사용자 sns 로그인여부 저장값 키 */
	public static final String PARAM_KBS_LOGIN_SNS_FLAG = "kbs_login_sns_flag";

	/** 사용자 암호 저장값 키 */
	public static final String PARAM_USER_PW = "user_pw";


	/** K메뉴 항목 키 -> DEFAULT_MY_K_MENUS 와 연결됨*/
	static public final int MY_K_MENU_FAVORITE = 0 ; // 즐겨찾기
	static public final int MY_K_MENU_SUBSCRIPTION = 1 ; // 구독
	static public final int MY_K_MENU_RESERVATION = 2 ; // 예약녹화
	static public final int MY_K_MENU_CHANNELLIKES = 3 ; // 채널 좋아요
	static public final int MY_K_MENU_PLAYLIST = 4 ; // 재생목록
	
	/** K메뉴 사용 여부 저장 키 prefix */
	static public final String PARAM_MY_K_MENU_USE = "my_k_menu_use_" ;
	static public final int[] DEFAULT_MY_K_MENUS = new int[] {
		MY_K_MENU_FAVORITE,
		MY_K_MENU_SUBSCRIPTION,
		MY_K_MENU_RESERVATION,
		MY_K_MENU_CHANNELLIKES,
		MY_K_MENU_PLAYLIST
	} ;
	
	/** K메뉴 화면 ORDER 저장 키 */
	public static final String PARAM_MY_K_MENU = "my_k_menu" ;
	final String myKDefaultMenu = 
			MY_K_MENU_FAVORITE + "," +
			MY_K_MENU_SUBSCRIPTION + "," +
			MY_K_MENU_RESERVATION + "," +
			MY_K_MENU_CHANNELLIKES + "," +
			MY_K_MENU_PLAYLIST ;


	/** 백그라운드 재생 저장값 키 */
	public static final String PARAM_BG_PLAY = "bg_play";
	/** 백그라운드 재생 기본값 */
	public static final boolean PARAM_BG_PLAY_DEFAULT = true;


	/** 자동 재생 저장값 키 */
	public static final String PARAM_AUTO_PLAY = "auto_play";

	/** 시작 시 재생 여부 저장값 키 */
	public static final String PARAM_PLAY_ON_INIT = "play_on_init";


	/** 데이터 통화 안내 팝업 미노출 저장값 키 */
	private static final String PARAM_STOP_SHOWING_3G_WARN_POPUP = "3g_warn_popup";
	
	public static final String PARAM_DLNA_ENABLED = "dlna_enabled";



	/** 프로그램 알림 닫기(오늘만) 저장값 키 prefix */
	public static final String PARAM_CAPTION_NOTI = "caption_noti_";
	
	/** 푸시 등록 여부 저장값 키 */
	public static final String PARAM_PUSH_REGISTERED = "push_registered" ;
	
	/** 푸시 앱 키 **/
	public static final String PARAM_PUSH_APP_KEY = "push_app_key" ;

	/** 런쳐 사용여부 */
	public static final String PARAM_LAUNCHER_USE = "launcher_use";

	/** 단말 정보 수집 허용여부 */
	public static final String PARAM_INFO_COLLECT = "info_collect";
	
	/** 런쳐 scheme URL */
	public static final String PARAMS_LAUNCHER_URL = "launcher_url";

	/** 인트로 팝업 URL */
	public static final String PARAM_INTRO_POPUP_URL = "intro_popup_url";

	/** 마지막 시청 channel Id */
	public static final String PARAM_LAST_CHANNEL = "last_channel";

	/** 관리자 이메일 */
	public static final String PARAM_ADMIN_EMAIL = "admin_email";
	
	/** 앱 업데이트 URL */
	public static final String PARAM_APP_UPDATE_URL = "app_update_url";

	/** 공통매니저 앱 업데이트 URL */
	public static final String PARAM_COMMON_MANAGER_APP_UPDATE_URL = "app_update_url";

	/** 마지막 버전 업데이트 날짜 */
	public static final String PARAM_LAST_VERSION_DATE = "last_version_date";

	/** 마지막 버전 코드 */
	public static final String PARAM_LAST_VERSION_CODE = "last_version_code";
	
	/** 푸시 마지막 로컬 싱크 시간 */
	public static final String PARAM_PUSH_LAST_LOCAL_SYNC = "last_local_sync";

	/** 푸시 최대 로컬 저장 개수 */
	public static final String PARAM_PUSH_LOCAL_MAX_COUNT = "push_local_max";
	
	/** 예약 녹화 알림 시간 저장값 키 */
	public static final String PARAM_RESERVATION_NOTI_BEFORE = "reservation_noti_before";

	/** 자동 종료 시간 */
	public static final String PARAM_SHUTDOWN_TIME = "shutdown_time";

	public static final String PARAM_KBS_LOGIN_USERID = "user_id";

	/** 화면 방향 */
	public static final String PARAM_ORIENTATION = "orientation";

	/** 접근성 설정 */
	public static final String PARAM_ACCESSIBILITY = "accessibility";
	
	/** 푸시설정 */
	public static final String PARAM_PUSH_SETTING = "push_setting";
	
	/** 일반푸시설정 */
	public static final String PARAM_NORMAL_PUSH_SETTING = "normal_push_setting";

	/** 데이터 통화 재생 허용 */
	public static final String PARAM_3G_VIEW = "3g_view";
	
	/**
	 * 기본 생성자
	 * 
	 * @param ctx
	 * 		Context 정보
	 */
	public Setting(Context ctx) {
		super(NAME, ctx);
	}

	/**
	 * 해당 방송에 대해 오늘만 알림 닫기 등록
	 * 
	 * @param serviceID
	 * 		방송 구분용 service id
	 */
	public void setCaptionNotiCloseToday(String serviceID) {
		String now = KTextUtils.parseDate("yyyyMMdd", KCalendarGetter.getInstance());
		input(PARAM_CAPTION_NOTI + serviceID, now);
	}

	/**
	 * 해당 방송의 알림 닫기가 오늘 등록되었는지 여부 확인
	 * @param serviceID
	 * 		방송 구분용 service id
	 * @return
	 * 		닫기 등록 여부
	 */
	public boolean isCaptionNotiCloseToday(String serviceID) {
		String value = getString(PARAM_CAPTION_NOTI + serviceID, null);
		
		boolean ret = false;
		
		if (value != null && !value.equals("")) {
			// 저장된 값과 오늘 날짜값 비교
			String now = KTextUtils.parseDate("yyyyMMdd", KCalendarGetter.getInstance());
			ret = value.equals(now);
		}
		
		return ret;
	}

	public boolean[] getMyKMenuUse() {
		boolean[] ret = new boolean[DEFAULT_MY_K_MENUS.length];
		
		ret[0] = getBoolean(PARAM_MY_K_MENU_USE + 0, true);
		ret[1] = getBoolean(PARAM_MY_K_MENU_USE + 1, true);
		ret[2] = getBoolean(PARAM_MY_K_MENU_USE + 2, true);
		ret[3] = getBoolean(PARAM_MY_K_MENU_USE + 3, true);
		ret[4] = getBoolean(PARAM_MY_K_MENU_USE + 4, true);
		
		return ret;
	}
	
	public void setMyKMenuUse(int key, boolean use) {
		input(PARAM_MY_K_MENU_USE + key, use);
	}

	public int[] getMyKMenusOrders() {
		String tmp = getString(PARAM_MY_K_MENU, myKDefaultMenu) ;
		if(tmp == null || tmp.equals("")) {
			
		}
		else {
			try {
				String[] tmps = tmp.split(",") ;
				
				int[] ret = new int[tmps.length] ;
				for(int i=0; i < tmps.length; i++) {
					ret[i] = Integer.parseInt(tmps[i]) ;
				}
				
				return ret ;
			}
			catch(Exception e) {}
		}
		
		return DEFAULT_MY_K_MENUS ;
	}

	public void setMyKMenusOrders(Integer[] values) {
		if(values == null || values.length != DEFAULT_MY_K_MENUS.length) {
			setMyKMenusOrders(DEFAULT_MY_K_MENUS) ;
			return ;
		}

		StringBuilder sb = new StringBuilder() ;
		sb.append(values[0]) ;
		for(int i=1; i < values.length; i++) {
			sb.append(",").append(values[i]) ;
		}
		
		input(PARAM_MY_K_MENU, sb.toString()) ;
	}
	
	public void setMyKMenusOrders(int[] values) {
		if(values == null || values.length != DEFAULT_MY_K_MENUS.length) {
			setMyKMenusOrders(DEFAULT_MY_K_MENUS) ;
			return ;
		}

		StringBuilder sb = new StringBuilder() ;
		sb.append(values[0]) ;
		for(int i=1; i < values.length; i++) {
			sb.append(",").append(values[i]) ;
		}
		
		input(PARAM_MY_K_MENU, sb.toString()) ;
	}

	public boolean isDLNAEnbaled(){
		return getBoolean(Setting.PARAM_DLNA_ENABLED, true);
	}

	public boolean isPlayOnInit() {
		return getBoolean(PARAM_PLAY_ON_INIT, false);
	}

	public void setPlayOnInit(boolean play) {
		input(PARAM_PLAY_ON_INIT, play);
	}

	public boolean isStopShowing3G() {
		return getBoolean(PARAM_STOP_SHOWING_3G_WARN_POPUP, false);
	}

	public void setStop3GPopup(boolean stop) {
		input(PARAM_STOP_SHOWING_3G_WARN_POPUP, stop);
	}

	public boolean isAutoLogin() {
		return getBoolean(PARAM_AUTO_LOGIN, false);
	}

	public void setAutoLogin(boolean autoLogin) {
		input(PARAM_AUTO_LOGIN, autoLogin);
		if(!autoLogin) {
			input(PARAM_USER_PW, null) ;
		}
	}

	public String getUserID() {
		return getString(PARAM_USER_ID, null);
	}
	
	public String getUserName() {
		return getString(PARAM_KBS_LOGIN_NAME, null);
	}
	
	public String getSFlag() {
		return getString(PARAM_KBS_LOGIN_SNS_FLAG, null);
	}

	public String getUserPW() {
		return getString(PARAM_USER_PW, null);
	}
	
	public String getSSOUserID() {
		return getString(PARAM_USER_ID, null);
	}

	public void setLoginInfo(boolean autoLogin, String id, String pw) {
		input(PARAM_AUTO_LOGIN, autoLogin);
		input(PARAM_USER_ID, id);
		input(PARAM_USER_PW, pw);
	}

	public void setLoginInfo(String id, String pw) {
		setLoginInfo(isAutoLogin(), id, pw); 
	}
	
	public boolean isPushRegistered() {
		return getBoolean(PARAM_PUSH_REGISTERED, false) ;
	}
	
	public void setPushRegistered(boolean registered) {
		input(PARAM_PUSH_REGISTERED, registered) ;
	}
	
	public void setLauncherUse(boolean use) {
		input(PARAM_LAUNCHER_USE, use);
	}

	public boolean getLauncherUse() {
		return getBoolean(PARAM_LAUNCHER_USE, false);
	}

	public void setInfoCollect(boolean use) {
		input(PARAM_INFO_COLLECT, use);
	}

	public boolean getInfoCollect() {
		return getBoolean(PARAM_INFO_COLLECT, false);
	}

	
	public void setLauncherAngle(float angle) {
		MainApp.launcherAngle = angle;
	}

	public float getLauncherAngle() {
		return MainApp.launcherAngle;
	}
}
