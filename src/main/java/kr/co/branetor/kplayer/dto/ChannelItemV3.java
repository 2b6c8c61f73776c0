/*
 * Holds one channel from a live-channel response: its code and name, artwork URLs, the schedule
 * item now on air, and several alternative stream descriptions (normal, bora, caption and multi).
 * The player sets selection state on the object through setters: the multi-stream index, the
 * subtitle flag and position, the bora flag and the favourite flag. getStreamItems reads that
 * state to pick exactly one stream. The nested stream classes carry the raw string values and
 * parse them on read. Current_schedule_items supplies the Episode view of the current programme,
 * normalising its HHMM times and deriving a duration from them.
 */
package kr.co.branetor.kplayer.dto;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.KTextUtils;

public class ChannelItemV3 implements ChannelItem {

    private static final long serialVersionUID = -3541237449082118797L;
    String channel_type;
    /**
     * Source of getCurrentEpisode, getSubTitle, hasBora, existEpisode and the board code lookup;
     * several of those catch the exception raised when it is null.
     */
    Current_schedule_items now_schedule_item;
    /**
     * value is the channel id used by getId and by equals; label is the display name used by
     * getChannelName and getChannelTitle.
     */
    public Channel_code channel_code;
    ChannelImage channel_image;
    String rank;
    /**
     * Gatekeeper for playback: while this is null, getStreamItems returns null even if bora,
     * caption or multi streams are present; isVideo also reads its hasvideo flag.
     */
    Normal_stream_info normal_stream_info;
    /**
     * Returned by getStreamItems only when isBoraEnabled holds, meaning the flag is set and
     * hasBora confirms the current schedule allows it.
     */
    Normal_stream_info bora_stream_info;
    List<CaptionStreamInfoItem> caption_stream_info_list;
    List<Multi_stream_info> multi_stream_info_list;
    String event;
    String homepage_url;
    String realtime_join_url;

    /**
     * -1 means no multi stream is chosen; any value outside the list bounds has the same effect,
     * because isMultiStreamChoosen range-checks it before use.
     */
    int mMultiItemIndex = -1;
    /**
     * Fallback returned by getBoardCode when the current schedule item gives no board code.
     */
    String board_name;

    /**
     * Two ChannelItems are equal when the other one's id is non-null and equals this one's id;
     * otherwise the result falls back to object identity. Because getId turns a missing
     * channel_code into "", two items that both lack a code compare equal ("" equals "").
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if(o instanceof ChannelItem) {
            String t = ((ChannelItem) o).getId();
            if(t == null) {
                return false;
            }
            return t.equals(getId()) ? true : super.equals(o);
        }
        return false;
    }

    /**
     * Image URLs in several sizes: getChannelImageUrl maps size 1, 2 and 3 to mobile_s, mobile_m
     * and mobile_l, and getChannelEEImageUrl reads mobile_ee; pc and mobile are not read in this
     * class.
     */
    static class ChannelImage implements Serializable {
        private static final long serialVersionUID = -5619816072014172611L;
        String mobile_s;
        String mobile_m;
        String mobile_l;
        String mobile_ee;
        String pc;
        String mobile;
    }

    public static class Channel_code implements Serializable {

        private static final long serialVersionUID = -7638365733638270912L;
        public String value;
        String label;

    }

    /**
     * The catch turns the NullPointerException from a missing channel_code into ""; when
     * channel_code is present but its label is null, null is returned.
     */
    @Override
    public String getChannelName() {
        try {
            return channel_code.label;
        } catch (Exception e1) {
        }
        return "";
    }

    /**
     * Returns "" rather than null when channel_code is missing, which is the value equals and the
     * id-keyed maps then see.
     */
    @Override
    public String getId() {
        try {
            return channel_code.value;
        } catch (Exception e1) {
        }
        return "";
    }

    @Override
    public Episode getCurrentEpisode() {
        return now_schedule_item;
    }

    /**
     * Returns a one-element list, chosen in a fixed priority: a valid multi-stream index, then the
     * bora stream when enabled, then the selected caption stream when subtitles are on, otherwise
     * the normal stream. For example, with three multi entries and mMultiItemIndex = 1, the result
     * is [multi entry 1], whatever the bora and subtitle settings are. With bora and subtitles
     * both enabled, bora wins.
     */
    @Override
    public List<? extends StreamItem> getStreamItems() {
        List<StreamItem> result = null;
        // Callers get null here, not an empty list.
        if (normal_stream_info == null) {
        } else {
            result = new ArrayList<StreamItem>();
            if(isMultiStreamChoosen()) {
                StreamItem item = (StreamItem) multi_stream_info_list.get(mMultiItemIndex);
                result.add(item);
            } else {
                if (isBoraEnabled()) {
                    result.add(bora_stream_info);
                } else if (subtitleEnable && selSubTitlePos >= 0) {
                    result.add((CaptionStreamInfoItem) caption_stream_info_list.get(selSubTitlePos));
                } else {
                    result.add(normal_stream_info);
                }
            }

        }
        return result;
    }

    /**
     * True only when the list is non-empty and 0 <= index < size; for example, size 2 with index 2
     * gives false, so the non-multi branches are used.
     */
    private boolean isMultiStreamChoosen() {
        if (multi_stream_info_list != null && multi_stream_info_list.size() > 0 &&
                mMultiItemIndex >= 0 && mMultiItemIndex < multi_stream_info_list.size()) {
            return true;
        }
        return false;
    }

    @Override
    public String getChannelTitle() {
        return channel_code.label;
    }

    /**
     * Case-insensitive check for "Y" in the normal stream's hasvideo flag; a missing stream or a
     * missing flag yields false instead of throwing.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public boolean isVideo() {
        return normal_stream_info == null ? false
                : (normal_stream_info.hasvideo == null ? false
                : normal_stream_info.hasvideo.toUpperCase().equals("Y"));
    }

    boolean mFavorite = false;
    @Override
    public void setFavorite(boolean fav) {
        mFavorite = fav;
    }

    @Override
    public boolean isFavorite() {
        return mFavorite;
    }

    @Override
    public String getChannelType() {
        return channel_type;
    }

    @Override
    public boolean isEvent() {
        return event.equals("Y");
    }

    @Override
    public String toString() {
        return getChannelName();
    }

    @Override
    public String getTitle() {
        return getChannelName();
    }

    /**
     * Takes the current programme's title; the catch gives "" when now_schedule_item is null,
     * while a null title passes through as null.
     */
    @Override
    public String getSubTitle() {
        String subTitle = "";
        try {
            subTitle = now_schedule_item.getProgramTitle();
        } catch (Exception e) {
        }
        return subTitle;
    }

    @Override
    public String getChannelEEImageUrl() {
        return channel_image == null ? null : channel_image.mobile_ee;
    }

    @Override
    public String getChannelImageUrl() {
        return getChannelImageUrl(1);
    }

    /**
     * Sizes 1 to 3 select small, medium and large; any other size, or a missing image block,
     * yields null. The no-argument overload asks for size 1.
     */
    @Override
    public String getChannelImageUrl(int size) {
        if (channel_image == null) {
            return null;
        }
        switch (size) {
            case 1:
                return channel_image.mobile_s;
            case 2:
                return channel_image.mobile_m;
            case 3:
                return channel_image.mobile_l;

            default:
                break;
        }
        return null;
    }

    /**
     * Caption variant of a stream: the playback properties delegate to caption_stream_info, with
     * fallbacks when it is absent (bitrate 128, no video, null strings); the other fields are the
     * label, type, image and alert texts shown for the caption choice.
     */
    static class CaptionStreamInfoItem implements StreamItem.CaptionStreamItem {

        private static final long serialVersionUID = -9191658371268223403L;

        String caption_stream_label;
        String caption_stream_type;
        String caption_img_url;
        String caption_alert;
        String caption_alert_enable;
        String caption_noshow_btn;
        String caption_close_btn;
        Normal_stream_info caption_stream_info;


        @Override
        public String toString() {
            return caption_stream_label;

        }

        @Override
        public int getBitrate() {
            return caption_stream_info != null ? caption_stream_info.getBitrate() : 128;
        }

        @Override
        public boolean isHasVideo() {
            return caption_stream_info != null ? caption_stream_info.isHasVideo() : false;
        }

        @Override
        public String getScreenType() {
            return caption_stream_info != null ? caption_stream_info.getScreenType() : null;
        }

        @Override
        public String getStreamProtocol() {
            return caption_stream_info != null ? caption_stream_info.getStreamProtocol() : null;
        }

        @Override
        public String getServiceUrl() {
            return caption_stream_info != null ? caption_stream_info.getServiceUrl() : null;
        }

        @Override
        public String getCaptionLabel() {
            return caption_stream_label;
        }

        @Override
        public String getCaptionType() {
            return caption_stream_type;
        }

        @Override
        public String getImageUrl() {
            return caption_img_url;
        }

        /**
         * Only the exact lowercase string "on" enables the alert; null, "ON" or "Y" all give
         * false.
         */
        @Override
        public boolean isAlertEnabled() {
            return "on".equals(caption_alert_enable);
        }

        @Override
        public String getAlertText() {
            return caption_alert;
        }

        @Override
        public String getAlertNoShowButtonText() {
            return caption_noshow_btn;
        }

        @Override
        public String getAlertCloseButtonText() {
            return caption_close_btn;
        }
    }

    /**
     * Multi-stream choice: every playback property delegates to multi_stream_info with no
     * fallback, so that field must be set before any of these getters is called.
     */
    static class Multi_stream_info implements StreamItem.MultiStreamInfo {
        private static final long serialVersionUID = -6733202120133134619L;

        String multi_stream_label;
        String multi_stream_type;
        String multi_img_url;
        String multi_img_hit_url;
        Normal_stream_info multi_stream_info;

        @Override
        public int getBitrate() {
            return multi_stream_info.getBitrate();
        }

        @Override
        public boolean isHasVideo() {
            return multi_stream_info.isHasVideo();
        }

        @Override
        public String getScreenType() {
            return multi_stream_info.getScreenType();
        }

        @Override
        public String getStreamProtocol() {
            return multi_stream_info.getStreamProtocol();
        }

        @Override
        public String getServiceUrl() {
            return multi_stream_info.getServiceUrl();
        }


        @Override
        public String getLabel() {
            return multi_stream_label;
        }

        @Override
        public String getType() {
            return multi_stream_type;
        }

        @Override
        public String getImageUrl() {
            return multi_img_url;
        }

        @Override
        public String getImageHitUrl() {
            return multi_img_hit_url;
        }
    }

    /**
     * All values are kept as strings from the response and are converted only when a getter is
     * called.
     */
    static class Normal_stream_info implements StreamItem {

        private static final long serialVersionUID = 8304351167618689561L;
        String bitrate;
        String screentype;
        String streamprotocol;
        String hasvideo;
        String service_url;

        /**
         * Parses the result of KTextUtils.onlyNum(bitrate); any exception from either call,
         * including a parse failure, yields 128.
         */
        @Override
        public int getBitrate() {
            try {
                return Integer.parseInt(KTextUtils.onlyNum(bitrate));
            } catch (Exception ignore) {
            }
            return 128;
        }

        /**
         * Case-insensitive "Y" test; unlike ChannelItemV3.isVideo, this needs hasvideo to be
         * non-null.
         */
        @Override
        public boolean isHasVideo() {
            return hasvideo.toUpperCase().equals("Y");
        }

        @Override
        public String getScreenType() {
            return screentype;
        }

        @Override
        public String getStreamProtocol() {
            return streamprotocol;
        }

        @Override
        public String getServiceUrl() {
            return service_url;
        }

    }

    /**
     * Episode view of the programme currently airing on the channel. Start and end times are
     * normalised to four characters on read, and the duration is derived from them. Several
     * Episode members are fixed answers here (free, no essence, no story, no playlist, no like
     * count).
     */
    public static class Current_schedule_items implements Episode, Serializable {

        private static final long serialVersionUID = -6530352159210652785L;

        String double_programming;//": "N", 2개 채널 동시 편성 유,무(Y or N)
        String double_programming_code;// 2개 채널 동시 편성 채널
        String programming_date;//": "20151128", 프로그램 방송일자
        String onair_day_code;//": "N", 요일 세부 코드
        String onair_day;//": "상시", 방영요일
        String programming_start_time;//": "0600", 방송 시작시간
        String programming_end_time;//": "0605", 방송 종료시간
        String service_end_time;//": "0605", 서비스 보정 방송 종료시간
        String group_code;//": [//프로그램 그룹코드 - 편성 상이하지만 채널, 프로그램코드가 동일한 프로그램을 그룹화시키는 코드( String 프로그램코드 + String
        // 회차코드 )
        String programming_table_title;//": "[1TV] 주거지", 편성표제목
        String programming_duration_minute;//": "5", 방송시간(분단위)
        String exist_episode;//": "Y", 노출여부 (Y or N)
        String content_id;//": "67839", 리듬면 콘텐츠 아이디
        String episode_id;//": "101783", string 프로그램 고유 아이디

        String program_sequence_number;//": "0115", string	회차 정보(ex: 1001)
        String program_title;//": "[1TV] 주거지", string	회차 제목(편성표제목과 동일)
        String radio_open_studio_yn;//: "N",	라디오 오픈 스튜디오 여부 (Y or N)
        String poll_code;//": "Y",	프로그램 공감 Yes/No 여부 (Y or N)
        String comment_code;//": "Y",	프로그램 댓글 Yes/No 여부 (Y or N)
        String board_code;//": "프로그램 게시판 코드",
        String program_code;//": "1772",			프로그램코드
        String homepage_url;
        List<PersonV3> broadcast_person;
        Channel_code channel_code;
        Media_code media_code;
        Rerun_code rerun_code;
        List<Relation_imageItem> relation_image;

        /**
         * A schedule item is always reported as free.
         */
        @Override
        public boolean isFree() {
            return true;
        }

        /**
         * Cache for getImageUrls, built on the first call; later changes to relation_image are not
         * reflected.
         */
        List<String> imageUrls = null;

        /**
         * Tries three matches in order: both ids non-empty and equal, then equal episode titles,
         * then equal normalised start times; if none of them match, it falls back to identity. So
         * two items with different ids but the same program_title still compare equal, because the
         * title check runs after an id mismatch. Both getServiceStartTime calls also rewrite the
         * stored start time.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof Episode) {
                Episode episode = (Episode) o;
                String t = episode.getId();
                if (t != null && t.length() > 0) {
                    t = getId();
                    if (t != null && t.length() > 0) {
                        t = episode.getId();
                        if (t != null && t.equals(getId())) {
                            return true;
                        }
                    }
                }
                t = episode.getEpisodeTitle();
                if (t != null && t.equals(getEpisodeTitle())) {
                    return true;
                }
                t = episode.getServiceStartTime();
                if (t != null && t.equals(getServiceStartTime())) {
                    return true;
                }
                return super.equals(o);
            }
            return false;
        }

        /**
         * Falls back to program_code when group_code is null or empty.
         */
        @Override
        public String getGroupCode() {
            return group_code != null && group_code.length() != 0 ? group_code : program_code;
        }

        @Override
        public String getProgramTitle() {
            return program_title;
        }

        @Override
        public String getEpisodeTitle() {
            return program_title;
        }

        @Override
        public String getId() {
            return episode_id;
        }

        @Override
        public String getEpisodeSequenceNumber() {
            return program_sequence_number;
        }

        /**
         * For example, " 060000 " trims to "060000" and becomes "0600", "600" becomes "0000", and
         * null becomes "0000".
         */
        private String timeCorrect(String start) {
            // keep only the leading HHMM; anything shorter becomes 0000
            if (start != null) {
                start = start.trim();
                if (start.length() > 4)
                    start = start.substring(0, 4);
                else if (start.length() != 4)
                    start = "0000";
            } else {
                start = "0000";
            }
            return start;
        }

        /**
         * Writes the normalised value back into programming_start_time, so the raw value is
         * replaced on the first call; later calls return the same four characters, because a
         * 4-character string passes timeCorrect unchanged.
         */
        @Override
        public String getServiceStartTime() {
            try {
                programming_start_time = timeCorrect(programming_start_time);
            } catch (Exception e) {
                return null;
            }
            return programming_start_time;
        }

        /**
         * Same write-back normalisation as getServiceStartTime, applied to programming_end_time.
         */
        @Override
        public String getServiceEndTime() {
            try {
                programming_end_time = timeCorrect(programming_end_time);
            } catch (Exception e) {
                return null;
            }
            return programming_end_time;
        }

        @Override
        public String getProgramCode() {

            return program_code;
        }

        @Override
        public String getResult() {
            return null;
        }

        @Override
        public String getResult_msg() {
            return null;
        }

        @Override
        public List<? extends Person> getBroadcastPeople() {
            return broadcast_person;
        }

        /**
         * Returns the URL of the first relation image whose ktype is exactly "B" (case-sensitive),
         * or null when there is none.
         */
        @Override
        public String getImageUrl() {
            if (relation_image != null) {
                for (Relation_imageItem r : relation_image) {
                    if ("B".equals(r.ktype)) {
                        return r.image_url;
                    }
                }
            }
            return null;
        }

        @Override
        public String getSubTitle() {
            return getProgramTitle();
        }

        /**
         * Converts both normalised times to minutes since midnight and returns the difference as a
         * string. For example, 0600 to 0605 gives 360 and 365, so the result is "5". If either
         * time has non-numeric characters, the parse throws and the preset "0" is returned.
         */
        @Override
        public String getServiceDurationMins() {
            String duration = null;
            if (duration == null) {
                duration = "0";
                try {
                    String sStartTime = getServiceStartTime();
                    String sEndTime = getServiceEndTime();
                    int sh = Integer.parseInt(sStartTime.substring(0, 2));
                    int sm = Integer.parseInt(sStartTime.substring(2, 4));
                    int eh = Integer.parseInt(sEndTime.substring(0, 2));
                    int em = Integer.parseInt(sEndTime.substring(2, 4));
                    sm += sh * 60;
                    em += eh * 60;
                    duration = String.format("%d", em - sm);
                } catch (Exception e) {
                }
            }
            return duration;
        }

        @Override
        public String getMediaCode() {
            return media_code != null ? media_code.value : null;
        }

        @Override
        public Episode getCurrentEpisode() {
            return this;
        }

        /**
         * Any media code other than "02" counts as video; media_code must be non-null here.
         */
        @Override
        public boolean isVideo() {
            return !"02".equals(media_code.value);
        }

        @Override
        public String getTitle() {
            return getProgramTitle();
        }

        @Override
        public String getChannelCode() {
            return channel_code.value;
        }

        @Override
        public String getChannelName() {
            return channel_code.label;
        }

        @Override
        public String getProgrammingDate() {
            return programming_date;
        }

        @Override
        public String getStory() {
            return null;
        }

        @Override
        public String getBoardCode() {
            return board_code;
        }

        @Override
        public boolean hasEssense() {
            return false;
        }

        @Override
        public String getPlaylistId() {
            return null;
        }

        @Override
        public void setCurrnetLikeCount(String cnt) {

        }

        @Override
        public List<EpisodeV3.EssenceItem> getEssense() {
            return null;
        }

        /**
         * Collects, in list order, the URLs whose ktype equals "A" ignoring case; an absent
         * relation_image gives an empty list, and the result is cached in imageUrls.
         */
        @Override
        public List<String> getImageUrls() {
            if (imageUrls == null) {
                imageUrls = new ArrayList<String>();
                if (relation_image != null) {
                    for (Relation_imageItem r : relation_image) {
                        if (r.ktype != null && r.ktype.toUpperCase().equals("A")) {
                            imageUrls.add(r.image_url);
                        }
                    }
                }
            }
            return imageUrls;
        }

        @Override
        public String getLike_count() {
            return null;
        }

        @Override
        public String getHomePageUrl() {
            return homepage_url;
        }

        @Override
        public String getRealTimeJoinUrl() {
            return null;
        }

        @Override
        public String getProgrammingTableTitle() {
            return programming_table_title;
        }

        /**
         * ktype selects how an image is used: "B" for the single getImageUrl result, "A" for the
         * getImageUrls list.
         */
        static class Relation_imageItem implements Serializable {
            private static final long serialVersionUID = -7087359199705290685L;
            String ktype;
            String image_url;
        }

        /**
         * A separate type from the outer ChannelItemV3.Channel_code; getChannelCode and
         * getChannelName of the schedule item read it and need it to be non-null.
         */
        static class Channel_code implements Serializable {

            private static final long serialVersionUID = -3741723576424346580L;

            /**
             * 채널 코드
             */
            String value;
            /**
             * 채널명
             */
            String label;

        }

        static class Programming_local_station_code implements Serializable {
            /*
             * "programming_local_station_code": { "value": "BN",
             * 방영지역코드 "label": "부산" 방영지역 }
             */
            private static final long serialVersionUID = -5218335615315129073L;
            String value;
            String label;

        }

        static class Rerun_code implements Serializable {
            /*
             * "rerun_code": { "value": "N", 재방송정보 "label": "본방" }
             */
            private static final long serialVersionUID = 4468294516023559569L;
            String value;
            String label;

        }

        /**
         * value is read by getMediaCode (null-guarded) and by isVideo (not guarded).
         */
        static class Media_code implements Serializable {
            /*
             * "media_code": { "value": "02", 미디어코드 "label": "라디오 및 SNG라이브" }
             */
            private static final long serialVersionUID = -6916209828335528331L;
            String value;
            String label;

        }
    }

    /**
     * True only for a non-null, non-empty caption list.
     */
    @Override
    public boolean hasSubtitle() {
        return caption_stream_info_list != null && caption_stream_info_list.size() > 0;
    }

    /**
     * Paired with selSubTitlePos: getStreamItems uses a caption stream only when this flag is set
     * and the position is at least 0.
     */
    boolean subtitleEnable = false;

    /**
     * A valid idx whose caption type is "exit" switches subtitles off whatever enable says, and
     * disabling always resets the position to -1. For example, with captions [ko, exit],
     * setSubtitleEnable(true, 1) leaves subtitleEnable false and position -1. When idx >= 0,
     * caption_stream_info_list must be non-null for the size check.
     */
    @Override
    public void setSubtitleEnable(boolean enable,int idx) {
        if (idx >= 0 && idx < caption_stream_info_list.size()) {
            StreamItem.CaptionStreamItem titem = caption_stream_info_list.get(idx);
            if (titem != null) {
                if ("exit".equals(titem.getCaptionType())) {
                    enable = false;
                    idx = -1;
                }
            }
        }
        subtitleEnable = enable;
        if (enable) {
            selSubTitlePos = idx;
        } else {
            selSubTitlePos = -1;
        }
    }

    @Override
    public boolean isSubtitleEnabled() {
        return subtitleEnable && selSubTitlePos >= 0;
    }

    /**
     * -1 means no caption stream is selected.
     */
    int selSubTitlePos = -1;

    @Override
    public int getSubTitleIndex() {
        return selSubTitlePos;
    }

    @Override
    public List<? extends StreamItem.CaptionStreamItem> getSubtitleStreams() {
        return caption_stream_info_list;
    }

    /**
     * Requested setting only; it takes effect through isBoraEnabled when hasBora also holds.
     */
    boolean boraEnable = false;

    @Override
    public void setBoraEnable(boolean enable) {
        boraEnable = enable;
    }

    @Override
    public boolean isBoraEnabled() {
        return boraEnable && hasBora();
    }

    /**
     * Requires a bora stream and a current schedule item whose radio_open_studio_yn is "Y",
     * ignoring case.
     */
    @Override
    public boolean hasBora() {
        return bora_stream_info != null && now_schedule_item != null && now_schedule_item.radio_open_studio_yn != null
                && now_schedule_item.radio_open_studio_yn.toUpperCase().equals("Y");
    }

    /**
     * Exact, case-sensitive "Y" match on the current schedule's exist_episode; a missing schedule
     * or flag is caught and gives false.
     */
    @Override
    public boolean existEpisode() {
        try {
            return now_schedule_item.exist_episode.equals("Y");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Prefers the board code of the current schedule item and falls back to board_name when that
     * is missing or null.
     */
    @Override
    public String getBoardCode() {
        String code = null;
        if(getCurrentEpisode() != null) {
             code = getCurrentEpisode().getBoardCode();
        }
        return code != null ? code : board_name;
    }

    @Override
    public String getResult() {
        return null;
    }

    @Override
    public String getResult_msg() {
        return null;
    }

    @Override
    public String getBoardName() {
        return board_name;
    }

    @Override
    public List<? extends StreamItem.MultiStreamInfo> getMultiStreamItems() {
        return multi_stream_info_list;
    }

    @Override
    public int getMultiStreamIndex() {
        return mMultiItemIndex;
    }

    /**
     * No range check; an out-of-range value, such as -1, makes getStreamItems skip the multi
     * branch.
     */
    @Override
    public void setMultiStreamIndex(int idx) {
        mMultiItemIndex = idx;
    }

    @Override
    public String getHomepageUrl() {
        return homepage_url;
    }

    /**
     * Normalises null or empty to "", so callers never receive null from this getter.
     */
    @Override
    public String getRealTimeJoinUrl() {
        return realtime_join_url != null && realtime_join_url.length() != 0 ? realtime_join_url : "" ;
    }


}
