package kr.co.branetor.kplayer.define;

import java.util.List;

import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.DepthControl;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.ApiUrlGetterV3;

/**
 * 앱의 실행 환경.
 * 1. 빌드 상수: 앱 타입, 광고 사용 여부
 * 2. 서버 주소: client init, common init, SSO 로그인/자동 로그인/로그아웃 주소는
 *    시스템 속성 kplayer.server(기본 http://127.0.0.1:8080)를 매번 읽어 만든다.
 * 3. 그 밖의 값은 client init 정보(Config)에서 읽는다. setClientInitInfo 전에는
 *    isLogOn, getCmsApiKey 말고는 NullPointerException이 난다.
 */
public class AppEnvironment {

	public static final String SERVER_PROPERTY = "kplayer.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	/** 태블릿 앱 타입: device_type으로 나간다. */
	private static final String APP_TYPE = "android_tab";
	/** 예전 client init(AppVersionItem)의 숫자 앱 타입 */
	private static final int APP_TYPE_CODE = 4;
	/** 동영상 광고(pre-roll, overlay) 사용 */
	private static final boolean KBS_AD_ON = true;

	private IClientInitInfo mClientInitInfo;
	private ApiUrlGetter mUrlGetter;

	AppEnvironment() {
	}

	/** 서버 주소(끝의 '/' 없이) */
	public static String getServerUrl() {
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}

	public IClientInitInfo getClientInitInfo() {
		return mClientInitInfo;
	}

	/** client init 정보를 저장하고 그 정보로 API 주소 목록을 만든다. */
	public void setClientInitInfo(IClientInitInfo info) {
		mClientInitInfo = info;
		mUrlGetter = info == null ? null : new ApiUrlGetterV3(info, this);
	}

	public ApiUrlGetter getUrlGetter() {
		return mUrlGetter;
	}

	private Config config() {
		return (Config) mClientInitInfo;
	}

	// ------------------------------------------------------------ 서버 주소

	/** versionCode가 %s에 들어가는 client init 주소 */
	public String getClientInitUrl() {
		return getServerUrl() + "/client_init?version=%s";
	}

	public String getKBSCommonUrl() {
		return getServerUrl() + "/common/init";
	}

	public String getLoginUrl() {
		return getServerUrl() + "/sso/login";
	}

	/** 뒤에 ?svccode=... 가 붙는다. */
	public String getAutoLoginUrl() {
		return getServerUrl() + "/sso/autologin";
	}

	/** 뒤에 &token_id=... 가 붙는다. */
	public String getLogoutUrl() {
		return getServerUrl() + "/sso/logout?from=app";
	}

	// ------------------------------------------------------------ 빌드 상수

	public String getAppType2() {
		return APP_TYPE;
	}

	public int getAppType1() {
		return APP_TYPE_CODE;
	}

	public boolean getKBSADOnOff() {
		return KBS_AD_ON;
	}

	// ------------------------------------------------------------ client init 값

	/** 서버가 끄기 전까지는 켜져 있다(init 전 포함). */
	public boolean isLogOn() {
		return mClientInitInfo == null || mClientInitInfo.isLogOn();
	}

	public boolean isDomestic() {
		return mClientInitInfo.isDomestic();
	}

	public String getHistoryCode() {
		return mClientInitInfo.getHistoryCode();
	}

	public String getLikeUnlimit() {
		return mClientInitInfo.getLikeUnlimit();
	}

	public List<? extends IClientInitInfo.SpecialReview> getSpecialReviews() {
		return mClientInitInfo.getSpecialReviews();
	}

	public IClientInitInfo.SpecialReview getSpecialReviewByCode(String code) {
		List<? extends IClientInitInfo.SpecialReview> reviews = getSpecialReviews();
		if (reviews != null) {
			for (IClientInitInfo.SpecialReview review : reviews) {
				if (review.getCode() != null && review.getCode().equals(code)) {
					return review;
				}
			}
		}
		return null;
	}

	public DepthControl getDepthControl() {
		return config().getDepthControl();
	}

	public List<Config.MenuControl> getMenuControl() {
		return config().getMenuControl();
	}

	public IClientInitInfo.OpenUrlInfo getKShopInfo() {
		return config().kshop_info;
	}

	public IClientInitInfo.OpenUrlInfo getMultiMagazineInfo() {
		return config().multi_magazine_info;
	}

	public boolean isAutoLive() {
		return "on".equalsIgnoreCase(config().auto_live_view);
	}

	public int getVodCatchUp() {
		return config().catchup.vod;
	}

	public int getAodCatchUp() {
		return config().catchup.aod;
	}

	public int getVodTimeTableCatchUpAfter() {
		return config().catchup.vod_time_table_after;
	}

	public int getVodTimeTableCatchUpBefore() {
		return config().catchup.vod_time_table_before;
	}

	public int getAodTimeTableCatchUpAfter() {
		return config().catchup.aod_time_table_after;
	}

	public int getAodTimeTableCatchUpBefore() {
		return config().catchup.aod_time_table_before;
	}

	public int getAodRollingSecs() {
		return config().aod_rolling_second;
	}

	public int getAndroid_player_refresh_start_time() {
		return config().android_player_refresh_start_time;
	}

	public int getAndroid_player_refresh_duration_time() {
		return config().android_player_refresh_duration_time;
	}

	public int getAndroid_channel_refresh_limit_time() {
		return config().android_channel_refresh_limit_time;
	}

	/** 초 단위 */
	public int getCmsTimeout() {
		return config().cms_connect_request_timeout;
	}

	/** 초 단위 */
	public int getKTimeout() {
		return config().k_api_connect_request_timeout;
	}

	public int getKRetrial() {
		return config().k_api_connect_request_count;
	}

	/** CMS 요청 서명 키. 없으면(init 전 포함) CMS 요청은 나가지 않는다. */
	public String getCmsApiKey() {
		Config config = config();
		return config == null || config.cms_info == null ? null : config.cms_info.cms_api_key;
	}

	public String getCmsSystemId() {
		return config().cms_info.system_id;
	}

	public String getGoogleStatKey() {
		return config().cms_api_google_key.android_pad;
	}

	public String getSvcCode() {
		return config().svccode;
	}

	public String getPushAppKey() {
		return config().push_api_info.android.app_key;
	}

	public String getGCMSenderId() {
		return config().push_api_info.android.sender_id;
	}
}
