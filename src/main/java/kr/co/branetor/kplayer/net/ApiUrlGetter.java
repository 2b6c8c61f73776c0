/*
 * Declares the lookups that give the rest of the app its server endpoints: whole maps of API
 * entries keyed by board ID, one getter per named endpoint returning a URL string, a few builders
 * that take an ID or channel and return a finished link, and a getType hook that lets an
 * implementation swap a requested DTO type for its own. ApiUrlGetterV3 implements it from client
 * init data.
 */
package kr.co.branetor.kplayer.net;

import java.lang.reflect.Type;
import java.util.Map;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.DeviceUpdateUrls;
import kr.co.branetor.kplayer.dto.IClientInitInfo;

public interface ApiUrlGetter {

    /**
     * Returns the whole CMS entry map rather than one URL; ApiUrlGetterV3 returns its internal map
     * itself, which is null if init gave no CMS list.
     */
    Map<String , IClientInitInfo.ApiUrl> getCmsApi();

    Map<String, IClientInitInfo.ApiUrl > getKApi();

    String getOnDemandLogUrl();

    String getReadOnDemandLogUrl();

    String getOnAirLogUrl();

    String getDeleteAlarmUrl();

    String getCreateAlarmUrl();

    String getAlarmListUrl();

    String getPlaylistUrl();

    String getCreatePlaylistUrl();

    String getDeletePlaylistUrl();

    String getUpdatePlaylistUrl();

    String getDeleteFavoriteUrl();

    String getUpdateFavoriteUrl();

    String getCreateFavoriteUrl();

    String getCreateCategoryUrl();

    String getUpdateCategoryUrl();

    String getEpisodeDetailUrl();

    String getNowScheduleUrl();

    String getScheduleListUrl();

    String getLoginUrl();

    String getEpisodeList();

    String getPopularEpisode();

    String getFavoriteEpisodeListUrl();

    String getFavoriteChannelListUrl();

    String getCategoryListUrl();

    String createFavoriteChannelListUrl();

    String deleteFavoriteChannelListUrl();

    String getCategoryDeleteUrl();

    String getFavoriteChannelListOrderSetUrl();

    String getSubscriptionListUrl();

    String getDeleteSubscriptionUrl();

    String getCreateSubscriptionUrl();

    String getUpdateUrl();

    String getAnotherAppUrl();

    String getKDomainUrl();

    /**
     * In ApiUrlGetterV3 the boolean appends a trailing /sns segment when true; the review and
     * hotclip link getters below do the same.
     */
    String getLiveLinkUrl(String code, boolean b);

    String getReviewLinkUrl(String playListId, boolean b);

    String getHotclipLinkUrl(String clipId, boolean b);

    String getChannelsUrl();

    /**
     * ApiUrlGetterV3 forwards this four-argument form to the two-argument one, which may return
     * null when the channel has no stream items.
     */
    String getOneTimeUrl(ChannelItem channelItemV3, String selectedQuality, String ottstbId, String epgCode);

    String getOneTimeUrl(ChannelItem channelItemV3, String selectedQuality);

    String getEpisodelLiveStreamUrl();

    String getCommentEventURL();

    String getPromotionUrl();

    String getFAQListURL();

    String getNoticeListUrl();

    String getNoticeDetailUrl();

    String getCommentUrl();

    String getCommentWriteUrl();

    String getSimpleVoiceUrl();

    String getSNSWriteUrl(String sns);

    String getSNSlogoutUrl(String sns);

    String getSNSloginCheckUrl();

    String getSNSLoginUrl(String platform);

    String getSNSLoginResultUrl(String sns);

    String getEventUrl();

    String getSearchUrl();

    String getBestZzimUrl();

    Map<String, IClientInitInfo.ApiUrl> getPushApi();

    DeviceUpdateUrls getDeviceUpdateUrls();

    String getShortenerUrl();

    String getBroadcastGenrePgList();

    <T> Type getType(Type currenttype);
}
