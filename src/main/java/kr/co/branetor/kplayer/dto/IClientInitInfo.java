/*
 * Read-only view of the app's startup settings. It covers version requirements, login and region
 * flags, the update URL, board settings, and several lists of API URLs grouped by use, such as
 * boards, CMS, push, SNS, web views and hot clips. getVersionStatus takes an Android Context and
 * is paired with the three VERSION_ constants declared here. The interface and its nested ApiUrl,
 * OpenUrlInfo and SpecialReview types extend Serializable, so an instance can be serialized whole.
 */
package kr.co.branetor.kplayer.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IClientInitInfo extends Serializable, IBaseData {

	public static final int VERSION_MIN_REQUIRED = 0;
	public static final int VERSION_REQUIRED = 1;
	public static final int VERSION_SAME = 2;

	public String getHistoryCode();

	public String getMinReqAppVersion();
	public String getLastVersion();

	public boolean isLogOn();
	public boolean isDomestic();
	public boolean isBlockMobileAOD();

	public int getVersionStatus(Context context);

	public String getUpdateUrl();

	public UserKListImpl getUserKItems();

	public BbsInfo getBbsInfo();

	public List<? extends ApiUrl> getBoardItems();

	public List<? extends ApiUrl> getCmsUrls();

	public String getCcCode();

	public String getKDomain();

	public String getSNSFeedMsg();

	public Config.SnsLink getSNSLink();

	public java.util.List<? extends LauncherItem> getLauncherItems();
	public java.util.List<? extends ApiUrl> getPushItems();
	public java.util.List<? extends ApiUrl> getSNSItems();
	public List<? extends HotClipApiItem> getHotClipApiItems();
	/**
	 * Looks up a single hot clip API entry by id, alongside the full list from getHotClipApiItems.
	 */
	public Config.HotClipApiItemImpl getHotClipApiItem(String id);
	public java.util.List<? extends ApiUrl> getWebViewItems();
	public Config.DeviceUpdateUrlsV3 getDeviceUpdateUrl();
	public String getLikeUnlimit();
	public List<? extends NoticeMessage> getNoticeMessageList();

	public String getIntroPopupUrl();
	public List<? extends SpecialReview> getSpecialReviews();
	public String getOpenEvent();
	public String getAnotherAppUrl();
	public String getAppTitle();

	public interface OpenUrlInfo extends Serializable {
		/**
		 * Values for getTarget.
		 */
		public final static String TARGET_IN = "in";
		public final static String TARGET_OUT = "out";

		public String getName();
		public String getUrl();
		public String getTarget();
		public String getPopup();
		public boolean isUseDeviceType();

	}

	public interface SpecialReview extends Serializable {
		public String getName();
		public String getCode();
	}

	public interface ApiUrl extends Serializable {
		public String getMethod();
		public String getBoardID();
		public String getUrl();
		public String getBoardName();
		public int getMaxCount();
		public Map<String, Object> getQueryMap();
	}


}
