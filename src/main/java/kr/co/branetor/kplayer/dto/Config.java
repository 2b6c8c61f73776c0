/*
 * Holds the client start-up settings behind IClientInitInfo, with nested types for endpoint lists,
 * SNS settings, menus, promotions and per-screen on/off switches. Most getters hand back a stored
 * field unchanged, so they can return null. A few getters substitute defaults. getMenuControl and
 * getDepthControl build empty objects when their field is missing, isLogOn stores "on" when its
 * flag is absent, and isDomestic ignores case. Some interface methods ignore stored data entirely:
 * getResult gives "S", getResult_msg an empty string, getVersionStatus 2, isBlockMobileAOD false,
 * and getMinReqAppVersion and getAppTitle null.
 */
package kr.co.branetor.kplayer.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config implements IClientInitInfo{
	private static final long serialVersionUID = -7534569953309435569L;
	
	public long tstamp; 
	public String svccode;
	String power_channel_code;
	public String admin_email;
	public String cc_code;
	String like_unlimit;
	String overload_mode;
	String continue_view_delay_time;
	UserKListImpl UserK;
	
	String is_domestic;
	String client_ip;
	public CmsInfo cms_info;
	public GoogleApiKey cms_api_google_key;
	String cms_api_domain;
	
	public int aod_rolling_second;
	
	String server_date;
	
	String another_app_url;
	
	String img_info_domain;
	
	List<Img_info_listItem> img_info_list;
	
	String last_version_code;
	
	String last_version_text;
	
	String app_update_url;
	
	public String app_auto_login_url;
	public String app_login_url;
	public String app_logout_url;
	
	List<App_info_listItem> app_info_list;	
	App_info_listItem app_info_listItem;
	DeviceUpdateUrlsV3 device_update_url;
	String intro_popup_url;
	
	String mobile_error_log_is_active;
	
	public CatchUp catchup;
	
	List<Faq_category_listItem> faq_category_list;
	
	List<MenuControl> menu_control;
	/**
	 * Never returns null. A missing menu_control yields a new empty list on each call, so items
	 * added to that list are not kept on this object.
	 */
	public List<MenuControl> getMenuControl(){
		return menu_control == null ? new ArrayList<MenuControl>() : ( menu_control );
	}
	DepthControlV3 depth_control;
	/**
	 * A missing depth_control yields a new DepthControlV3 whose fields are all null, so every one
	 * of its switches reads false.
	 */
	public DepthControlV3 getDepthControl(){
		return depth_control == null ? new DepthControlV3() : (depth_control);
	}
	String open_event;
	String vod_history_code;
	List<HotClipApiItemImpl> hotclip_api_list;
	String default_channel_code;
	List<LauncherItemImpl> launcher_app_list;
	public List<PromotionV3.ReviewPromotionV3> radio_review_promotion_items;
	public List<PromotionV3.ReviewPromotionV3> channels_review_promotion_items;
	public List<PromotionV3.ReviewPromotionV3> review_promotion_items;
	public List<PromotionV3.LnbPromotionV3> lnb_promotions;
	public PromotionV3.LnbPromotionV3 lnb_promotion;
	List<ApiItem> k_api_list;
	List<ApiItem> push_api_list;
	List<ApiItem> cms_api_lists;
	public PushKey push_api_info;
	
	String video_promotion_use;
	
	String cms_log_is_active;
	
	/**
	 * Plain int settings stay at 0 when never assigned, and no getter here applies another
	 * default.
	 */
	public int cms_connect_request_timeout;
	public int cms_connect_request_count;
	
	
	public int k_api_connect_request_count;
	public int k_api_connect_request_timeout;
	public int push_api_connect_request_count;
	public int push_api_connect_request_timeout;
	
	public String auto_live_view;
	
	public int android_channel_refresh_limit_time;
	public int android_player_refresh_duration_time;
	public int android_player_refresh_start_time;
	
	@Override
	public DeviceUpdateUrlsV3 getDeviceUpdateUrl() {
		return device_update_url;
	}
	@Override
	public String getMinReqAppVersion(){
		return null;
	}

	@Override
	public String getAppTitle() {
		return null;
	}
	
	
	// Error logging is on unless the server says otherwise
	@Override
	public boolean isLogOn() {
		// A missing flag is written back as "on", so later calls take the same path. The
		// comparison is exact: null or "on" give true, while "off" or "ON" give false.
		if(mobile_error_log_is_active == null){
			mobile_error_log_is_active = "on";
		}
		return mobile_error_log_is_active.equals("on");
	}

	
	/**
	 * Plain int settings; any that are not supplied stay at 0.
	 */
	public static class CatchUp implements Serializable{
		private static final long serialVersionUID = -6446821343394511514L;
		public int aod_time_table_after;
		public int aod_time_table_before;
		public int vod_time_table_after;
		public int vod_time_table_before;
		public int aod;
		public int playvod;
		public int vod;
		public int playaod;
	}
	/**
	 * Launcher entry whose getIndex returns no. pad_pakage_name has no getter here, so
	 * getPackageName always gives pakage_name.
	 */
	public static class LauncherItemImpl implements LauncherItem{
		private static final long serialVersionUID = -4500703406041465010L;
		public int no;
		public String title;
		public String code;
		public String pakage_name;
		public String pad_pakage_name;
		public String image_url;		
		public String url;
		
		@Override
		public int getIndex() {
			return no;
		}

		@Override
		public String getCode() {
			return code;
		}

		@Override
		public String getTitle() {
			return title;
		}
		
		@Override
		public String getPackageName(){
			return pakage_name;
		}
		
		@Override
		public String getImageUrl(){
			return image_url;
		}

		@Override
		public String getUrl() {
			return url;
		}
	}
	 
	/**
	 * One hot clip endpoint, looked up by its code through getHotClipApiItem.
	 */
	public static class HotClipApiItemImpl implements HotClipApiItem{
		private static final long serialVersionUID = -3500703406051465010L;
		
		public String code;
		public String name;
		public String url;
		public String method;
		public String api_key;
		
		@Override
		public String getCode() {
			return code;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getMethod() {
			// Upper-cases the stored method, so "post" comes back as "POST". method must be set
			// before this is called.
			return method.toUpperCase();
		}
		
		@Override
		public String getApiKey() {
			return api_key;
		}
	}
	/**
	 * Returns the stored list itself, possibly null. getHotClipApiItem searches this same list.
	 */
	@Override
	public List<? extends HotClipApiItem> getHotClipApiItems() {
		return hotclip_api_list;
	}
	
	

	/**
	 * Linear scan in list order. When codes repeat, the first matching item wins, and null comes
	 * back when none match. Both code and hotclip_api_list must be non-null.
	 */
	@Override
	public HotClipApiItemImpl getHotClipApiItem(String code){
		for(HotClipApiItemImpl item : hotclip_api_list){
			if(code.equals(item.getCode())){
				return item;
			}
		}
		return null; 
	}
	@Override
	public List<? extends LauncherItem> getLauncherItems() {
		return launcher_app_list;
	}
	/**
	 * push_api_list, k_api_list, cms_api_lists, web_view_list and sns_api_list all hold ApiItem
	 * entries and are returned unchanged, possibly null.
	 */
	@Override
	public List<? extends IClientInitInfo.ApiUrl> getPushItems() {
		return push_api_list;
	}
	
	
	
	List<SpecialReviewV3> special_review_info;
	@Override
	public List<? extends IClientInitInfo.SpecialReview> getSpecialReviews() {
		return special_review_info;
	}
	
	String player_k_mobile_web;
	@Override
	public String getKDomain() {
		return player_k_mobile_web;
	}
	
	@Override
	public List<? extends ApiUrl> getBoardItems() {
		return k_api_list;
	}
	@Override
	public boolean isBlockMobileAOD() {
		return false;
	}
	@Override
	public String getUpdateUrl() {
		return app_update_url;
	}
	/**
	 * The version comes back exactly as the stored string; last_version_code is not parsed or
	 * compared here.
	 */
	@Override
	public String getLastVersion() {
		return last_version_code;
	}
	@Override
	public String getAnotherAppUrl() {
		return another_app_url;
	}
	@Override
	public List<? extends ApiUrl> getCmsUrls() {
		return cms_api_lists;
	}
	@Override
	public List<? extends ApiUrl> getWebViewItems() {
		return web_view_list;
	}
	@Override
	public boolean isDomestic() {
		// Case-insensitive match: "ON", "on" and "On" all give true, while null or any other text
		// gives false.
		return is_domestic != null && is_domestic.toUpperCase().equals("ON");
	}
	@Override
	public String getIntroPopupUrl() {
		return intro_popup_url;
	}
	@Override
	public UserKListImpl getUserKItems() {
		return UserK;
	}
	@Override
	public String getHistoryCode() {
		return vod_history_code;
	}
	@Override
	public String getOpenEvent() {
		return open_event;
	}
	@Override
	public String getLikeUnlimit() {
		return like_unlimit;
	}
	@Override
	public String getCcCode() {
		return cc_code;
	}
	
	public Sns_info getSNSInfo() {
		return sns_info;
	}
	@Override
	public SnsLink getSNSLink() {
		return sns_feed_link;
	}
	@Override
	public String getSNSFeedMsg() {
		return sns_feed_msg;
	}
	@Override
	public List<? extends ApiUrl> getSNSItems() {
		return sns_api_list;
	}
	List<ApiItem> sns_api_list;
	SnsLink sns_feed_link;
	String sns_feed_msg;
	Sns_info sns_info;
	String is_active_vod;
	String is_active_aod;
	
	@Override
	public int getVersionStatus(Context context) {
		// The context argument is not read.
		int version = 2;
		return version;
	}

	/**
	 * This object holds no result or message fields of its own, so success is reported whatever
	 * was loaded.
	 */
	@Override
	public String getResult() {
		return "S";
	}
	@Override
	public String getResult_msg() {
		return "";
	}

	/**
	 * Returns system_notice as stored; the list is held as NoticeMessageV3 but exposed as
	 * NoticeMessage.
	 */
	@Override
	public List<? extends NoticeMessage> getNoticeMessageList() {
		return system_notice;
	}

	@Override
	public BbsInfo getBbsInfo() {
		return nbbs_info;
	}
	String k_main_title;
	
	public OpenUrlInfoV3 multi_magazine_info;
	public OpenUrlInfoV3 kshop_info;	
	List<ApiItem> web_view_list; 
	List<NoticeMessageV3> system_notice;
	
	/**
	 * One key/value query parameter; getQueryMap copies these pairs into a map.
	 */
	static class ApiQuery implements Serializable{
		private static final long serialVersionUID = -8575735933712451391L;
		String key;
		String value;
	}
	/**
	 * Describes one API endpoint. The board-named getters return code and name, and query
	 * parameters reach callers only through getQueryMap.
	 */
	public static class ApiItem implements ApiUrl{
		private static final long serialVersionUID = -3500703406041213019L;
		String code;
		String name;
		public String url;
		String method;
		String max_count;
		List<ApiQuery> query;
		/**
		 * Cache built on the first getQueryMap call and reused afterwards.
		 */
		Map<String, Object> queryMap;
		
		@Override
		public String getBoardID() {
			return code;
		}

		@Override
		public String getBoardName() {
			return name;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getMethod() {
			return method;
		}
		
		@Override
		public Map<String, Object> getQueryMap() {
			// Built only once, so later changes to query are not reflected and every caller shares
			// the same mutable map.
			if(queryMap == null){
				queryMap = new HashMap<String,Object>();
				if(query != null && query.size() > 0){
					for(int i=0; i< query.size();i++){
						ApiQuery item = query.get(i);
						String key = item.key;
						String value = item.value;
						// Pairs with a null key or null value are skipped, and a repeated key
						// keeps the later value. For example, [a=1, b=null, a=2] gives {a=2}.
						if(key != null && value != null){
							queryMap.put(key, value);
						}
					}
				}
			}
			return queryMap;
		}
		
		// -1 when max_count is missing or not a number
		@Override
		public int getMaxCount() {
			int max = -1;
			if(max_count != null){
				try{
				// parseInt does no trimming, so "10" gives 10, while " 10" or "ten" throw and
				// leave max at -1.
				max = Integer.parseInt(max_count);
				}catch(Exception e ){
					
				}
			}
			return max;
		}
	}
	
	/**
	 * Two keys read directly through public fields, one each under android_pad and android_phone.
	 */
	public static class GoogleApiKey implements Serializable{
		private static final long serialVersionUID = 2301758441146150851L;
		public String android_pad;
		public String android_phone;
		
	}
	public static class PushKeyItem implements Serializable{
		private static final long serialVersionUID = -6305975076355956884L;
		public String sender_id;
		public String app_key;
		public String api_key;
	}
	
	/**
	 * Push settings wrap the Android entry (sender id, app key, api key) in one more object, so
	 * callers read push_api_info.android.
	 */
	public static class PushKey implements Serializable{
		private static final long serialVersionUID = -5076079574329124648L;
		public PushKeyItem android;		
	}
	
	/**
	 * Three link targets, each wrapped in LinkUrl, so a URL is read as live.link_url,
	 * review.link_url or hotclip.link_url.
	 */
	public static class SnsLink implements Serializable{
		private static final long serialVersionUID = -596731852281004453L;
		public static class LinkUrl implements Serializable{
			private static final long serialVersionUID = -229690912975659676L;
			public String link_url;
		}
		public LinkUrl live;
		public LinkUrl review;
		public LinkUrl hotclip;
	}
	public static class CmsInfo implements Serializable{
		private static final long serialVersionUID = -724905442378875520L;
		public String system_id;
		public String cms_api_key;
		public String domain;
	}
	
	public static class Sns_info implements IsnsInfo,Serializable{
		private static final long serialVersionUID = 6617083745297433103L;
				/**
				 * One SNS provider entry. getSecurityKey returns app_secret, and callback_api_url
				 * has no getter here.
				 */
				public static class Info_listItem implements SNS,Serializable{
					private static final long serialVersionUID = -5306715800551721524L;
					String name;
					String app_key;
					String app_secret;
					String login_api_url;
					String login_success_api_url;
					String callback_api_url;
					String feed_write_api_url;
					
					
					@Override
					public String getName() {
						return name;
					}

					@Override
					public String getAppKey() {
						return app_key;
					}

					@Override
					public String getSecurityKey() {
						return app_secret;
					}

					@Override
					public String getLoginSuccessURL() {
						return login_success_api_url;
					}

					@Override
					public String getLoginURL() {
						return login_api_url;
					}

					@Override
					public String getWriteURL() {
						return feed_write_api_url;
					}
					
				}
		Info_listItem info_listItem;
		
		List<Info_listItem> info_list;
		
		String caption;
		String description;
		String picture;
		String redirect_uri;
		String name;

		@Override
		public String getRedirectURI() {
			return redirect_uri;
		}

		@Override
		public List<? extends SNS> getSNSList() {
			return info_list;
		}
		
		@Override
		public SNS getSNS(String snsName) {
			// Exact, case-sensitive name match that returns the first hit, or null when none
			// match. info_list and every scanned item name must be non-null.
			for(SNS item : info_list){
				if(item.getName().equals(snsName)){
					return item;
				}
			}
			return null;
		}
	}
	static class Faq_category_listItem implements Serializable{
		private static final long serialVersionUID = -8056411073897611755L;
		String code;
		String name;
	}
	static class Img_info_listItem implements Serializable{
		private static final long serialVersionUID = 5905900064458702639L;
		String code;
		String name;
		String url;
	}
	
	static class App_info_listItem implements Serializable{
		private static final long serialVersionUID = 8416824557371492731L;
		String device;
		String version;
		String app_version_min_required;
		
	}
	
	BbsInfo nbbs_info;
	public static class DeviceUpdateUrlsV3 implements DeviceUpdateUrls,Serializable{
		private static final long serialVersionUID = -7996905358179298532L;
		String iphone;
		String ipad;
		String android_phone;
		String android_pad;
		/**
		 * Package-private constructor, so instances can be created only by code in this package.
		 */
		DeviceUpdateUrlsV3(){}
		@Override
		public String getiPhoneUrl() {
			return iphone;
		}
		@Override
		public String getiPadUrl() {
			return ipad;
		}
		@Override
		public String getAndroidPhoneUrl() {
			return android_phone;
		}
		@Override
		public String getAndroidPadUrl() {
			return android_pad;
		}
		
	}
	
	public static class SpecialReviewV3 implements IClientInitInfo.SpecialReview{
		private static final long serialVersionUID = -1078797418036157133L;
		String code;
		String name;
		@Override
		public String getCode() {
			return code;
		}
		@Override
		public String getName() {
			return name;
		}
		
	}
	/**
	 * Menu entry with mutable fields. order is a boxed Integer, so an unset order is null rather
	 * than 0.
	 */
	public static class MenuControl implements Serializable{
		private String url;
		private String target;
		private String name;
		private String code;
		private String use;
		private Integer order;
		/**
		 * Starts as an empty list rather than null, though setSubmenu can replace it with any
		 * value, including null.
		 */
		private List<Submenu> submenu = new ArrayList<Submenu>();
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getTarget() {
			return target;
		}
		public void setTarget(String target) {
			this.target = target;
		}
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public Integer getOrder() {
			return order;
		}
		public void setOrder(Integer order) {
			this.order = order;
		}
		public String getUse() {
			return use;
		}
		public void setUse(String use) {
			this.use = use;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public List<Submenu> getSubmenu() {
			return submenu;
		}
		public void setSubmenu(List<Submenu> submenu) {
			this.submenu = submenu;
		}
	}
	/**
	 * Same shape as a menu entry minus url and target; order is likewise null when unset.
	 */
	public static class Submenu implements Serializable{
		private String code;
		private Integer order;
		private String use;
		private String name;
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public Integer getOrder() {
			return order;
		}
		public void setOrder(Integer order) {
			this.order = order;
		}
		public String getUse() {
			return use;
		}
		public void setUse(String use) {
			this.use = use;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	/**
	 * Each switch is true only for the exact lowercase text "on". null, "ON" or "off" all read
	 * false, which is also the state of the default instance that getDepthControl builds.
	 */
	public static class DepthControlV3 implements DepthControl{
		private static final long serialVersionUID = 4229176479601993625L;
		private static final String ON = "on";
		String main_live;
		String main_review;
		String main_time_table;
		String main_personal;
		String main_kshop;
		String main_multi_magazine;
		String live_tv;
		String live_radio;
		String live_country;
		String live_theme;
		String live_segment;
		String review_tv;
		String review_radio;
		String review_channels;
		String review_zzim;
		String review_conpia;
		String review_horizontal;
		String review_worldcup;
		String review_vividvod;
		String total_search;
		String yettie;
		String history_menu;
		String hotclip_menu;
		String quality;
		DepthControlV3(){}
		@Override
		public boolean isMainLive() {
			return ON.equals(main_live);
		}
		@Override
		public boolean isMainReview() {
			return ON.equals(main_review);
		}
		@Override
		public boolean isMainTimeTable() {
			return ON.equals(main_time_table);
		}
		@Override
		public boolean isMainPersonal() {
			return ON.equals(main_personal);
		}
		@Override
		public boolean isMainKshop() {
			return ON.equals(main_kshop);
		}
		@Override
		public boolean isMainMultiMagazine() {
			return ON.equals(main_multi_magazine);
		}
		@Override
		public boolean isLiveTv() {
			return ON.equals(live_tv);
		}
		@Override
		public boolean isLiveRadio() {
			return ON.equals(live_radio);
		}
		@Override
		public boolean isLiveCountry() {
			return ON.equals(live_country);
		}
		@Override
		public boolean isLiveTheme() {
			return ON.equals(live_theme);
		}
		@Override
		public boolean isLiveSegment() {
			return ON.equals(live_segment);
		}
		@Override
		public boolean isReviewTv() {
			return ON.equals(review_tv);
		}
		@Override
		public boolean isReviewRadio() {
			return ON.equals(review_radio);
		}
		@Override
		public boolean isReviewChannels() {
			return ON.equals(review_channels);
		}
		@Override
		public boolean isReviewZzim() {
			return ON.equals(review_zzim);
		}
		@Override
		public boolean isReviewConpia() {
			return ON.equals(review_conpia);
		}
		@Override
		public boolean isTotalSearch() {
			return ON.equals(total_search);
		}
		@Override
		public boolean isReviewWorldCup(){
			return ON.equals(review_worldcup);
		}
		@Override
		public boolean isYettieMenu(){
			return ON.equals(yettie);
		}
		@Override
		public boolean isReviewVividVod() {
			return ON.equals(review_vividvod);
			
		}
		@Override
		public boolean isReviewHorizontal() {
			return ON.equals(review_horizontal);
			
		}
		@Override
		public boolean isHistoryMenu() {
			return ON.equals(history_menu);
		}
		@Override
		public boolean isHotClip() {
			return ON.equals(hotclip_menu);
		}
		@Override
		public boolean isQualitButton() {
			return ON.equals(quality);
		}
	}
	
	/**
	 * Link settings for sections such as multi_magazine_info and kshop_info, exposed through
	 * OpenUrlInfo.
	 */
	public static class OpenUrlInfoV3 implements OpenUrlInfo{
		private static final long serialVersionUID = -1436012744097719003L;
		public String label;
		public String open_url;
		public String open_target;
		public String use_device_type;
		public String popup;
		@Override
		public String getName() {
			return label;
		}

		@Override
		public String getUrl() {
			// Falls back to a fixed default URL when open_url is null or empty. Any other value,
			// even blank spaces, is returned as is.
			return open_url != null && open_url.length() != 0 ? (open_url) : "http://www.naver.com";
			
		}
		
		@Override
		public String getTarget() {
			return open_target;
		}

		@Override
		public boolean isUseDeviceType() {
			// Only an exact uppercase "Y" counts; "y", "N" or null give false.
			return (use_device_type != null && use_device_type.equals("Y"));
		}

		@Override
		public String getPopup() {
			return popup;
		}
	}

}
