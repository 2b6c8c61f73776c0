/*
 * Implements the channel-list contract and also acts as its own DefaultChannel provider, because
 * getDefaultChannels returns this. On the first call to getChannelItems or getChannelByCode, the
 * live channels are deduplicated by id through a shared LinkedHashMap. live_episode_items is then
 * rewritten in place, in first-seen order, keeping the last object for a repeated id; for example,
 * [A1, B, A2] becomes [A2, B]. Paging members return fixed values, and the default channel prefers
 * the power channel code.
 */
package kr.co.branetor.kplayer.dto;

import java.util.LinkedHashMap;
import java.util.List;

public class ChannelsV3 implements Channels, Channels.DefaultChannel {

    private static final long serialVersionUID = -4720407610194651413L;
    String result;
    String result_msg;
    String total_count; // String 전체 채널 개수
    String server_datetime; // String 서버 시간
    List<ChannelItemV3> live_episode_items;
    String default_channel_code;//": "5" 기본 채널 코드

    /**
     * Reports "400" whenever live_episode_items is missing, whatever result holds.
     */
    @Override
    public String getResult() {
        return live_episode_items == null ? "400" : result;
    }

    @Override
    public String getResult_msg() {
        return result_msg;
    }

    /**
     * Returns null when there are no live items; otherwise it builds the map and rewrites the list
     * once, and later calls return the same list.
     */
    @Override
    public List<? extends ChannelItem> getChannelItems() {
        if (live_episode_items == null) {
            return null;
        }
        if (null == channels) {
            channels = new LinkedHashMap<String, ChannelItemV3>();
            for (ChannelItemV3 ch : live_episode_items) {
                channels.put(ch.getId(), ch);
            }
            live_episode_items.clear();
            live_episode_items.addAll(channels.values());
        }
        return live_episode_items;
    }

    List<ChannelItemV3> review_channel_items;
    List<ChannelItemV3> reviewChannels;
    String power_channel_code;

    @Override
    public List<? extends ChannelItem> getReviewChannelItems() {
        return review_channel_items;
    }

    @Override
    public DefaultChannel getDefaultChannels() {
        return this;
    }

    /**
     * A null or empty code returns null before any map is built; otherwise this shares the
     * one-time deduplication with getChannelItems.
     */
    @Override
    public ChannelItem getChannelByCode(String code) {
        if (null == code || code.length() == 0) {
            return null;
        }
        if (null == channels) {
            channels = new LinkedHashMap<String, ChannelItemV3>();
            if (live_episode_items == null) return null;
            for (ChannelItemV3 ch : live_episode_items) {
                channels.put(ch.getId(), ch);
            }
            live_episode_items.clear();
            live_episode_items.addAll(channels.values());
        }
        return channels.get(code);
    }

    /**
     * Shared cache for getChannelItems and getChannelByCode; whichever runs first builds it.
     */
    LinkedHashMap<String, ChannelItemV3> channels;

    /**
     * These paging members return 0, 0 and false regardless of total_count.
     */
    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public int getResultCount() {
        return 0;
    }

    @Override
    public boolean hasMore() {
        return false;
    }


    /**
     * Uses power_channel_code when it is non-null and non-empty, otherwise default_channel_code;
     * the radio and TV getters below both return default_channel_code.
     */
    @Override
    public String getDefaultChannel() {
        return power_channel_code != null && !"".equals(power_channel_code) ? power_channel_code : default_channel_code;
    }

    @Override
    public String getRadioDefaultChannel() {
        return default_channel_code;
    }

    @Override
    public String getTVDefaultChannel() {
        return default_channel_code;
    }

    @Override
    public void setMore(boolean more) {

    }

    @Override
    public List<? extends ChannelItem> getList() {
        return getChannelItems();
    }

    @Override
    public String getServerDateTime() {
        return server_datetime;
    }

    /**
     * Returns null when power_channel_code is null or empty, through the guard in
     * getChannelByCode.
     */
    @Override
    public ChannelItem getPowerChannel() {

        return getChannelByCode(power_channel_code);

    }


}
