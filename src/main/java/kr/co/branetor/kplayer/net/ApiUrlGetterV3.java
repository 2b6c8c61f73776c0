/*
 * Resolves server endpoint URLs from the client init data handed to the constructor. The
 * constructor indexes each URL list that init provides (CMS, board, SNS, web view, push) by board
 * ID into its own map. Most getters then look up one fixed key and return that entry's URL, so a
 * missing list or key surfaces as a NullPointerException at call time. A few getters read straight
 * from the Config cast of init, and the SNS link getters fill a placeholder in a configured
 * template. getType maps base DTO classes to their V3 subclasses.
 */
package kr.co.branetor.kplayer.net;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ChannelItemV3;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.ChannelsV3;
import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.DeviceUpdateUrls;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.EpisodeListV3;
import kr.co.branetor.kplayer.dto.EpisodeV3;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.LiveStreamV3;
import kr.co.branetor.kplayer.dto.ScheduleList;
import kr.co.branetor.kplayer.dto.ScheduleListV3;
import kr.co.branetor.kplayer.dto.StreamItem;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.dto.UserInfoV3;

public class ApiUrlGetterV3 implements ApiUrlGetter {

    /**
     * CMS entries keyed by board ID, read by getOnDemandLogUrl through getCreateSubscriptionUrl
     * and by getBroadcastGenrePgList; stays null when init returns no CMS list.
     */
    private HashMap<String , IClientInitInfo.ApiUrl> cms_api_map;
    /**
     * Filled from init.getBoardItems(); read by getChannelsUrl through getSimpleVoiceUrl and by
     * getBestZzimUrl.
     */
    private HashMap<String , IClientInitInfo.ApiUrl> k_api_map;
    /**
     * SNS entries, read by the SNS write, logout, login and login-check getters and by
     * getShortenerUrl.
     */
    private HashMap<String , IClientInitInfo.ApiUrl> sns_api_map;
    /**
     * Web view entries; only getEventUrl and getSearchUrl read it.
     */
    private HashMap<String , IClientInitInfo.ApiUrl> web_view_map;
    /**
     * Push entries from init.getPushItems(), returned as a whole by getPushApi.
     */
    private HashMap<String , IClientInitInfo.ApiUrl> push_api_map;
    /**
     * Filled once, at class load, by the static block below with seven PushItem entries, each
     * carrying a push_ code, a display name and a URL.
     */
    private static final List<IClientInitInfo.ApiUrl> PUSH_API = new ArrayList<IClientInitInfo.ApiUrl>();

    AppEnvironment mEnvironment;

    Config mConfig;

    static {
        // Each entry's code becomes its board ID through PushItem.getBoardID, the same key
        // parseMap would index it under.
        PUSH_API.add(new PushItem("push_autho" ,"푸시 권한 받기", "http://push.service.example/server/auth/sendAuthClient"));
        PUSH_API.add(new PushItem("push_device_reg" ,"푸시 장치 등록", "http://push.service.example/server/device/regist"));
        PUSH_API.add(new PushItem("push_noti_item_check" ,"푸시 Notification 읽음 체크", "http://push.service.example/server/noti/check"));
        PUSH_API.add(new PushItem("push_location_sync" ,"푸시 지역 정보 싱크", "http://push.service.example/server/sync/location"));
        PUSH_API.add(new PushItem("push_user_id_reg" ,"푸시 사용자 정보 등록", "http://push.service.example/server/device/userid/update"));
        PUSH_API.add(new PushItem("push_phone_info_reg" ,"푸시 폰 정보 설정", "http://push.service.example/server/push/registerDeviceService.do"));
        PUSH_API.add(new PushItem("push_alarm_agree" ,"푸시 알람 수신동의", "http://push.service.example/server/alarm/regist"));
    }

    /**
     * Keeps init and ae, then builds one map per URL list init returns; a list that is null leaves
     * its map null rather than empty.
     */
    public ApiUrlGetterV3(IClientInitInfo init, AppEnvironment ae) {
        // Throws ClassCastException unless init is a Config; getUpdateUrl, the SNS link getters
        // and getDeviceUpdateUrls rely on this reference.
        mConfig = (Config) init;
        mEnvironment = ae;
        List<? extends IClientInitInfo.ApiUrl> cmsurls = init.getCmsUrls();
        // An empty list still creates the map, so the map exists but every lookup in it returns
        // null.
        if(cmsurls!=null) {
            cms_api_map = new HashMap<String , IClientInitInfo.ApiUrl>();
            parseMap(cms_api_map , cmsurls);
        }

        List<? extends IClientInitInfo.ApiUrl> boardurls = init.getBoardItems();
        if(boardurls!=null) {
            k_api_map = new HashMap<String , IClientInitInfo.ApiUrl>();
            parseMap(k_api_map, boardurls);
        }

        List<? extends IClientInitInfo.ApiUrl> snsurls = init.getSNSItems();
        if(snsurls != null) {
            sns_api_map = new HashMap<String , IClientInitInfo.ApiUrl>();
            parseMap(sns_api_map , snsurls);
        }

        List<? extends IClientInitInfo.ApiUrl> webViewUrls = init.getWebViewItems();
        if(webViewUrls != null) {
            web_view_map = new HashMap<String , IClientInitInfo.ApiUrl>();
            parseMap(web_view_map , webViewUrls);
        }

        List<? extends IClientInitInfo.ApiUrl> pushUrls = init.getPushItems();
        if(pushUrls != null){
            push_api_map = new HashMap<String , IClientInitInfo.ApiUrl>();
            parseMap(push_api_map , pushUrls);
        }
    }

    /**
     * Indexes each entry by getBoardID(); when two entries share an ID the later one replaces the
     * earlier, so list order decides which URL wins.
     */
    private void parseMap(HashMap<String, IClientInitInfo.ApiUrl> map, List<? extends IClientInitInfo.ApiUrl> urls) {
        for(IClientInitInfo.ApiUrl item : urls){
            map.put(item.getBoardID(), item);
        }
    }

    /**
     * Returns the map itself, so changes a caller makes to it are seen by every getter below.
     */
    @Override
    public Map<String , IClientInitInfo.ApiUrl> getCmsApi() {
        return cms_api_map;
    }

    @Override
    public Map<String, IClientInitInfo.ApiUrl > getKApi() { return k_api_map; }

    @Override
    public String getOnDemandLogUrl() {
        // Like every key lookup here, a key absent from the map makes get return null and the
        // getUrl call throw NullPointerException, so the server list must contain this board ID.
        return cms_api_map.get("personal_vod_log_status").getUrl();
    }

    @Override
    public String getReadOnDemandLogUrl() {
        return cms_api_map.get("personal_vod_log_read").getUrl();
    }

    @Override
    public String getOnAirLogUrl() {
        return cms_api_map.get("personal_onair_log_status").getUrl();
    }

    @Override
    public String getDeleteAlarmUrl() {
        return cms_api_map.get("personal_alarm_delete").getUrl();
    }

    @Override
    public String getCreateAlarmUrl() {
        return cms_api_map.get("personal_alarm_create").getUrl();
    }

    @Override
    public String getAlarmListUrl() {
        return cms_api_map.get("personal_alarm_list").getUrl();
    }

    @Override
    public String getPlaylistUrl() {
        return cms_api_map.get("personal_playlist_list").getUrl();
    }

    @Override
    public String getCreatePlaylistUrl() {
        return cms_api_map.get("personal_playlist_create").getUrl();
    }

    @Override
    public String getDeletePlaylistUrl() {
        return cms_api_map.get("personal_playlist_delete").getUrl();
    }

    @Override
    public String getUpdatePlaylistUrl() {
        return cms_api_map.get("personal_playlist_update").getUrl();
    }

    @Override
    public String getDeleteFavoriteUrl() {
        return cms_api_map.get("personal_favorite_episode_delete").getUrl();
    }

    @Override
    public String getUpdateFavoriteUrl() {
        return cms_api_map.get("personal_favorite_episode_update").getUrl();
    }

    @Override
    public String getCreateFavoriteUrl() {
        return cms_api_map.get("personal_favorite_episode_create").getUrl();
    }

    @Override
    public String getCreateCategoryUrl() {
        return cms_api_map.get("personal_playcategory_create").getUrl();
    }

    @Override
    public String getUpdateCategoryUrl() {
        return cms_api_map.get("personal_playcategory_update").getUrl();
    }

    @Override
    public String getEpisodeDetailUrl() {
        return cms_api_map.get("broadcast_episode_read").getUrl();
    }

    @Override
    public String getNowScheduleUrl() {
        return cms_api_map.get("now_schedule").getUrl();
    }

    @Override
    public String getScheduleListUrl() {
        return cms_api_map.get("broadcast_schedule_list").getUrl();
    }

    @Override
    public String getLoginUrl() {
        return cms_api_map.get("security_login").getUrl();
    }

    @Override
    public String getEpisodeList() {
        return cms_api_map.get("broadcast_episode_list").getUrl();
    }

    @Override
    public String getPopularEpisode() {
        return cms_api_map.get("broadcast_popular_ep_list").getUrl();
    }

    @Override
    public String getFavoriteEpisodeListUrl() {
        return cms_api_map.get("personal_favorite_episode_list").getUrl();
    }

    @Override
    public String getFavoriteChannelListUrl() {
        return cms_api_map.get("personal_favorite_channel_list").getUrl();
    }

    @Override
    public String getCategoryListUrl() {
        return cms_api_map.get("personal_playcategory_list").getUrl();
    }

    @Override
    public String createFavoriteChannelListUrl() {
        return cms_api_map.get("personal_favorite_channel_create").getUrl();
    }

    @Override
    public String deleteFavoriteChannelListUrl() {
        return cms_api_map.get("personal_favorite_channel_delete").getUrl();
    }

    @Override
    public String getCategoryDeleteUrl() {
        return cms_api_map.get("personal_playcategory_delete").getUrl();
    }

    @Override
    public String getFavoriteChannelListOrderSetUrl() {
        return cms_api_map.get("personal_favorite_channel_order_set").getUrl();
    }

    @Override
    public String getSubscriptionListUrl() {
        return cms_api_map.get("personal_subscribe_program_list").getUrl();
    }

    @Override
    public String getDeleteSubscriptionUrl() {
        return cms_api_map.get("personal_subscribe_program_delete").getUrl();
    }

    @Override
    public String getCreateSubscriptionUrl() {
        return cms_api_map.get("personal_subscribe_program_create").getUrl();
    }

    /**
     * getUpdateUrl, getAnotherAppUrl and getKDomainUrl read Config directly rather than any map,
     * so they work even when a URL list was null.
     */
    @Override
    public String getUpdateUrl() {
        return mConfig.getUpdateUrl();
    }

    @Override
    public String getAnotherAppUrl() {
        return mConfig.getAnotherAppUrl();
    }

    @Override
    public String getKDomainUrl() {
        return mConfig.getKDomain();
    }

    /**
     * Fills the live link template with the channel code, e.g. a template ending in
     * live/{:channel_code:} with code 11 gives live/11, and live/11/sns when isSNSByUser is true.
     */
    @Override
    public String getLiveLinkUrl(String channelCode, boolean isSNSByUser) {
        String BaseUrl = mConfig.getSNSLink().live.link_url;

        // String.replace swaps every occurrence and throws NullPointerException on a null
        // channelCode; if the template lacks the placeholder, the base URL comes back unchanged.
        String replacedUrl = BaseUrl.replace("{:channel_code:}" , channelCode);
        if(isSNSByUser)
            return replacedUrl + "/sns";
        else
            return replacedUrl;
    }

    /**
     * Same pattern as getLiveLinkUrl, with the review template and the {:episode_id:} placeholder.
     */
    @Override
    public String getReviewLinkUrl(String episodeId, boolean isSNSByUser) {
        String BaseUrl = mConfig.getSNSLink().review.link_url;
        String replacedUrl = BaseUrl.replace("{:episode_id:}" , episodeId);
        if(isSNSByUser)
            return replacedUrl + "/sns";
        else
            return replacedUrl;
    }

    /**
     * Same pattern with the hotclip template and the {:hotclip_id:} placeholder.
     */
    @Override
    public String getHotclipLinkUrl(String hotclipId, boolean isSNSByUser) {
        String BaseUrl = mConfig.getSNSLink().hotclip.link_url;
        String replacedUrl = BaseUrl.replace("{:hotclip_id:}" , hotclipId);
        if(isSNSByUser)
            return replacedUrl + "/sns";
        else
            return replacedUrl;
    }

    /**
     * Board-list lookups from here on read k_api_map, so they need init.getBoardItems() to have
     * been non-null.
     */
    @Override
    public String getChannelsUrl() {
        return k_api_map.get("live_episode_info").getUrl();
    }

    /**
     * Delegates to the two-argument form below with channel and version.
     */
    @Override
    public String getOneTimeUrl(ChannelItem channel, String version, String ottstbId, String epgCode) {
        return getOneTimeUrl(channel, version);
    }

    /**
     * Builds the live_stream URL plus a service_url query taken from the channel's first stream
     * item, e.g. base B and service URL S give B?service_url=S.
     */
    @Override
    public String getOneTimeUrl(ChannelItem channel, String version) {
        StringBuilder sb = new StringBuilder();
        // The live_stream lookup runs before the stream check, so a missing key throws even for a
        // channel without streams.
        String url = k_api_map.get("live_stream").getUrl();
        sb.append(url);
        sb.append("?");
        // Returns null when getStreamItems() is null; an empty list instead throws
        // IndexOutOfBoundsException from get(0), and the first item must be a StreamItem or the
        // cast fails.
        url = (channel.getStreamItems() == null ? null : (sb.append("service_url=").append(((StreamItem) channel.getStreamItems().get(0)).getServiceUrl()).toString()));
        return url;
    }

    @Override
    public String getEpisodelLiveStreamUrl() {
        return k_api_map.get("review_stream").getUrl();
    }

    @Override
    public String getCommentEventURL() {
        return k_api_map.get("line_event").getUrl();
    }

    @Override
    public String getPromotionUrl() {
        return k_api_map.get("promotion").getUrl();
    }

    @Override
    public String getFAQListURL() {
        return k_api_map.get("mobile_faq_list").getUrl();
    }

    @Override
    public String getNoticeListUrl() {
        return k_api_map.get("mobile_notice_list").getUrl();
    }

    @Override
    public String getNoticeDetailUrl() {
        return k_api_map.get("mobile_notice_detail").getUrl();
    }

    @Override
    public String getCommentUrl() {
        return k_api_map.get("kbs_line_board_list").getUrl();
    }

    @Override
    public String getCommentWriteUrl() {
        return k_api_map.get("kbs_line_board_write").getUrl();
    }

    @Override
    public String getSimpleVoiceUrl() {
        return k_api_map.get("voice_req").getUrl();
    }

    /**
     * Maps the platform name to an SNS key; only "facebook" and "twitter" are recognised, and sns
     * must not be null since equals is called on it.
     */
    @Override
    public String getSNSWriteUrl(String sns) {
        String key = "";
        if (sns.equals("facebook"))
            key = "fb_feed_write";
        else if(sns.equals("twitter"))
            key = "twt_feed_write";

        return sns_api_map.get(key).getUrl();
    }

    /**
     * Same facebook/twitter mapping as getSNSWriteUrl, choosing the logout key.
     */
    @Override
    public String getSNSlogoutUrl(String sns) {
        String key = "";
        if (sns.equals("facebook"))
            key = "fb_logout";
        else if(sns.equals("twitter"))
            key = "twt_logout";

        return sns_api_map.get(key).getUrl();
    }

    @Override
    public String getSNSloginCheckUrl() {
        return sns_api_map.get("user_sns_info").getUrl();
    }

    /**
     * Same mapping, choosing the login key; getSNSLoginResultUrl below does the same for the login
     * result key.
     */
    @Override
    public String getSNSLoginUrl(String platform) {
        String key = "";
        if (platform.equals("facebook"))
            key = "fb_login";
        else if(platform.equals("twitter"))
            key = "twt_login";

        return sns_api_map.get(key).getUrl();
    }

    @Override
    public String getSNSLoginResultUrl(String platform) {
        String key = "";
        if (platform.equals("facebook"))
            key = "fb_login_result";
        else if(platform.equals("twitter"))
            key = "twt_login_result";

        return sns_api_map.get(key).getUrl();
    }

    /**
     * Reads web_view_map, which is null unless init.getWebViewItems() returned a list.
     */
    @Override
    public String getEventUrl() {
        return web_view_map.get("event").getUrl();
    }

    @Override
    public String getSearchUrl() {
        return web_view_map.get("web_search").getUrl();
    }

    /**
     * Read from the board map, not from web_view_map.
     */
    @Override
    public String getBestZzimUrl() {
        return k_api_map.get("best_zzim").getUrl();
    }

    /**
     * Built in the constructor from init.getPushItems(); null when that list was null.
     */
    @Override
    public Map<String, IClientInitInfo.ApiUrl> getPushApi() {
        return push_api_map;
    }

    @Override
    public DeviceUpdateUrls getDeviceUpdateUrls() {
        return mConfig.getDeviceUpdateUrl();
    }

    /**
     * Shortener lookup uses the SNS map, so it throws NullPointerException when init had no SNS
     * list.
     */
    @Override
    public String getShortenerUrl() { return sns_api_map.get("shortener_url").getUrl(); }

    @Override
    public String getBroadcastGenrePgList() {
        return cms_api_map.get("broadcast_genre_pg_list").getUrl();
    }

    /**
     * Maps a base DTO class to the V3 class used in its place, e.g. ScheduleList.class gives
     * ScheduleListV3.class; matching is by identity with ==, so any other Type, including the V3
     * classes themselves and parameterized types, returns null.
     */
    @Override
    public <T> Type getType(Type type) {
        Type returnType = null;
        if(type == ScheduleList.class) {
            returnType = ScheduleListV3.class;
        } else if(type == ChannelItem.class) {
            returnType = ChannelItemV3.class;
        } else if(type == Channels.class) {
            returnType = ChannelsV3.class;
        } else if(type == LiveStream.class) {
            returnType = LiveStreamV3.class;
        } else if(type == Episode.class) {
            returnType = EpisodeV3.class;
        } else if(type == UserInfo.class) {
            returnType = UserInfoV3.class;
        } else if(type == EpisodeList.class) {
            returnType = EpisodeListV3.class;
        }
        // Callers must handle null for any type not listed above.
        return returnType;
    }

    /**
     * Minimal ApiUrl used for the static push list: it stores code, name and URL and reports the
     * code as its board ID.
     */
    static class PushItem implements IClientInitInfo.ApiUrl{
        private static final long serialVersionUID = -3500703406041213019L;

        String code;
        String name;
        String url;

        public PushItem(String code, String name, String url) {
            this.code = code;
            this.name = name;
            this.url = url;
        }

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

        /**
         * Fixed for every push entry regardless of URL.
         */
        @Override
        public String getMethod() {
            return "post";
        }

        /**
         * No query parameters are attached; callers reading getQueryMap must handle null.
         */
        @Override
        public Map<String, Object> getQueryMap() {
            return null;
        }

        @Override
        public int getMaxCount() {
            return -1;
        }
    }
}
