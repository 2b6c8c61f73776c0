/*
 * Holds one episode record and presents it through the Episode interface. Most getters read a
 * single field, and some fill in a fallback where the interface expects a value the record may
 * lack. A few getters choose among several fields (story text, board code, group code), and others
 * derive a value (end time, image lists, deduplicated essences). Two fields, serviceEndTime and
 * imageUrls, are lazily filled caches, so the first call fixes their value for the life of the
 * object. Equality and hashing rest on episode_id alone, so sets and maps treat two records with
 * the same id as one episode.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EpisodeV3 implements Episode {

    private static final long serialVersionUID = -2928379022302243048L;
    List<Main_imageItem> main_image;
    List<Relation_imageItem> relation_image;
    String homepage_url;
    String result;
    /**
     * Cache for getImageUrls: null means not built yet, and once built the list is returned as is,
     * even if relation_image changes later.
     */
    List<String> imageUrls = null;
    String program_title;
    String program_planned_start_time;
    String result_msg;
    /**
     * Cache for getServiceEndTime, which treats any non-null value here as final, including
     * "0000".
     */
    String serviceEndTime;
    String program_code;
    /**
     * Code/label pair: getChannelCode returns its value and getChannelName returns its label.
     */
    Channel_code channel_code;
    String deliberation_grade_code;
    String episode_sequence_number;
    String episode_id;
    String comment_code;
    Media_code media_code;
    String program_planned_duration_minute;
    Program_genre_code program_genre_code;
    String service_category_group_code;
    String poll_code;
    String segment_count;
    String podcast_url;
    String group_code;
    String international_live_online_right_yn;
    String program_part_number;
    String service_category_code;

    public String getResult() {
        return result;
    }

    public String getResult_msg() {
        return result_msg;
    }

    @Override
    public String getChannelCode() {
        return channel_code.value;
    }

    String board_code;
    Episode_id_status_code episode_id_status_code;
    String domestic_live_online_right_yn;
    String program_planned_week;
    String subtitle;
    String ranking;
    String podcast_yn;
    String program_planned_date;
    String realtime_join_url;
    String program_objective_short;
    String storyline_short;
    String program_objective;
    Collect_type collect_type;
    String domestic_vod_aod_right_yn;
    String international_vod_aod_right_yn;
    List<PersonV3> broadcast_person;
    List<EssenceItem> essence;
    String storyline;
    String nid;

    @Override
    public String getProgramTitle() {
        return program_title;
    }

    /**
     * Returns the program title, the same as getProgramTitle, getTitle and getSubTitle; no other
     * title field is consulted.
     */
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
        return episode_sequence_number;
    }

    @Override
    public String getServiceStartTime() {
        return program_planned_start_time;
    }

    // End time "HHmm" computed from start time plus duration; "0000" when unknown. Cached after first call.
    @Override
    public String getServiceEndTime() {
        if (serviceEndTime != null) {
            return serviceEndTime;
        }
        // Any parse failure, including a null or non-numeric duration, falls to the catch below
        // and yields "0000".
        try {
            String sTime = getServiceStartTime();
            // Only the first four characters are read, as HH and mm; a null or shorter start time
            // skips parsing and gives "0000".
            if (sTime != null && sTime.length() >= 4) {
                int sHour = Integer.parseInt(sTime.substring(0, 2));
                int sMin = Integer.parseInt(sTime.substring(2, 4));
                int sDur = Integer.parseInt(getServiceDurationMins());

                int eMin = sMin + sDur;
                int eHour = sHour;
                // Minutes carry into hours, but hours are not wrapped at 24: start "2350" with
                // duration "30" gives eMin 80, so eHour becomes 24 and eMin 20, returned as
                // "2420".
                if (eMin >= 60) {
                    eHour += (eMin / 60);
                    eMin = eMin % 60;
                }
                // Each part is padded to two digits, so 9 hours and 5 minutes becomes "0905".
                serviceEndTime = String.format("%02d%02d", eHour, eMin);
            } else {
                serviceEndTime = "0000";
            }
        } catch (Exception e) {
            serviceEndTime = "0000";
        }
        return serviceEndTime;
    }

    @Override
    public String getProgramCode() {
        return program_code;
    }

    /**
     * Returns the stored PersonV3 list itself, which may be null.
     */
    @Override
    public List<? extends Person> getBroadcastPeople() {
        return broadcast_person;
    }

    @Override
    public String getChannelName() {
        return channel_code.label;
    }

    /**
     * Returns the URL of the first relation image whose ktype is exactly "B" (case-sensitive), or
     * null when no image matches or there is no image list.
     */
    @Override
    public String getImageUrl() {
        if (relation_image != null) {
            for (Relation_imageItem img : relation_image) {
                if ("B".equals(img.ktype)) {
                    return img.image_url;
                }
            }
        }
        return null;
    }

    /**
     * An EpisodeV3 is its own current episode.
     */
    @Override
    public Episode getCurrentEpisode() {
        return this;
    }

    /**
     * Decided only by whether program_code contains "R": "ABC" gives true and "R123" gives false.
     */
    @Override
    public boolean isVideo() {
        return !program_code.contains("R");
    }

    @Override
    public String getTitle() {
        return program_title;
    }

    @Override
    public String getSubTitle() {
        return program_title;
    }

    @Override
    public String getServiceDurationMins() {
        return program_planned_duration_minute;
    }

    @Override
    public String getMediaCode() {
        return media_code.value;
    }

    @Override
    public String getProgrammingDate() {
        return program_planned_date;
    }

    /**
     * Returns the first non-empty text in the order storyline_short, storyline,
     * program_objective_short, program_objective, and the empty string rather than null when all
     * four are null or empty.
     */
    @Override
    public String getStory() {
        return (storyline_short != null && storyline_short.length() > 0) ? storyline_short :
                (storyline != null && storyline.length() > 0) ? storyline :
                        (program_objective_short != null && program_objective_short.length() > 0) ? program_objective_short :
                                (program_objective != null && program_objective.length() > 0) ? program_objective : "";
    }

    /**
     * Prefers comment_code; a null or empty comment_code falls back to board_code, which may
     * itself be null.
     */
    @Override
    public String getBoardCode() {
        return (comment_code != null && !"".equals(comment_code)) ? comment_code : board_code;
    }

    /**
     * Fixed answers: every episode is free, has no playlist id and has an empty programming-table
     * title.
     */
    @Override
    public boolean isFree() {
        return true;
    }

    /**
     * Counts raw entries, so a list holding only null items still gives true, while getEssense
     * drops those nulls.
     */
    @Override
    public boolean hasEssense() {
        return essence != null && essence.size() > 0;
    }

    @Override
    public String getPlaylistId() {
        return null;
    }

    /**
     * Falls back to program_code when group_code is null or empty, so callers get one grouping key
     * either way.
     */
    @Override
    public String getGroupCode() {
        return (group_code == null || group_code.length() == 0) ? program_code : group_code;
    }


    /**
     * Builds the list once, holding the URLs of every relation image whose ktype upper-cases to
     * "A" (so "a" also matches), in list order; it never returns null, only an empty list when
     * nothing matches.
     */
    @Override
    public List<String> getImageUrls() {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
            if (relation_image != null) {
                for (Relation_imageItem img : relation_image) {
                    if (img.ktype != null && img.ktype.toUpperCase().equals("A")) {
                        imageUrls.add(img.image_url);
                    }
                }
            }
        }

        return imageUrls;
    }

    /**
     * Turns a missing homepage into the empty string so callers need no null check;
     * getRealTimeJoinUrl below does the same.
     */
    @Override
    public String getHomePageUrl() {
        return (homepage_url == null || homepage_url.length() == 0) ? "" : homepage_url;
    }

    @Override
    public String getLike_count() {
        return null;
    }

    /**
     * Ignores its argument; getLike_count keeps returning null.
     */
    @Override
    public void setCurrnetLikeCount(String likeCount) {

    }

    @Override
    public String getRealTimeJoinUrl() {
        return (realtime_join_url == null || realtime_join_url.length() == 0) ? "" : realtime_join_url;
    }

    // One essence per bitrate; the first one seen wins. Null when the response had no essence list.
    @Override
    public List<EssenceItem> getEssense() {
        if (essence == null) {
            return null;
        }
        // A HashMap keyed by bitrate does the dedup: bitrates "1000", "1000", "2000" leave two
        // items, and the first "1000" item is the one kept. A null bitrate is a valid key, so all
        // null-bitrate items collapse into one.
        HashMap<String, EssenceItem> map = new HashMap<>();
        for (EssenceItem item : essence) {
            if (item != null) {
                EssenceItem equalItem = map.get(item.getBitrate());
                if (equalItem == null) {
                    map.put(item.getBitrate(), item);
                }
            }
        }

        // The result follows HashMap iteration order, not response order, and is a new list on
        // every call.
        ArrayList<EssenceItem> result = new ArrayList<>(map.values());
        return result;
    }


    /**
     * Only another EpisodeV3 with the same non-null episode_id counts as equal, so records without
     * an id never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof EpisodeV3) {
            EpisodeV3 episodeV3 = (EpisodeV3) o;
            if (episode_id != null && episode_id.equals(episodeV3.getId())) return true;
        }

        return false;
    }

    /**
     * Matches equals by hashing episode_id, with 0 for a null id.
     */
    @Override
    public int hashCode() {
        return episode_id != null ? episode_id.hashCode() : 0;
    }

    @Override
    public String getProgrammingTableTitle() {
        return "";
    }

    /**
     * Code/label pair read by getMediaCode, which returns its value.
     */
    static class Media_code implements Serializable {
        private static final long serialVersionUID = -7344867712413631558L;
        String value;
        String label;

    }

    static class Episode_id_status_code implements Serializable {

        private static final long serialVersionUID = 7462915968895147734L;
        String value;
        String label;

    }

    /**
     * One related image, chosen by its ktype: "B" for getImageUrl, and "A" in any case for
     * getImageUrls.
     */
    static class Relation_imageItem implements Serializable {

        private static final long serialVersionUID = -5119542987347837293L;
        String image_url;
        String ktype;
        String changed;
        String created;

    }

    static class Main_imageItem implements Serializable {

        private static final long serialVersionUID = 6420268813848578150L;
        String main_image_url;

    }

    static class Channel_code implements Serializable {

        private static final long serialVersionUID = 8823105121195710268L;
        String value;
        String label;

    }

    /**
     * One playable media variant; getEssense uses getBitrate, which returns video_bitrate, as its
     * dedup key.
     */
    public static class EssenceItem implements Serializable {

        private static final long serialVersionUID = 8781975354996382329L;
        String service_alias;
        String video_bitrate;
        String essence_id;
        String media_url;
        Media_code media_code;
        Clip_type_code clip_type_code;
        Broadcast_status_code broadcast_status_code;

        public String getBitrate() {
            return video_bitrate;
        }


        static class Broadcast_status_code implements Serializable {

            private static final long serialVersionUID = -246310106729749048L;
            String value;
            String label;

        }

        static class Clip_type_code implements Serializable {

            private static final long serialVersionUID = -2533871342229702467L;
            String value;
            String label;

        }

        /**
         * Separate from the outer Media_code even though it has the same shape; it is the
         * essence's own code/label pair.
         */
        static class Media_code implements Serializable {
            private static final long serialVersionUID = 8271866570593629059L;
            String value;
            String label;

        }
    }

    static class Program_genre_code implements Serializable {

        private static final long serialVersionUID = 1858270511303118849L;
        String value;
        String label;

    }

    static class Collect_type implements Serializable {
        private static final long serialVersionUID = -7803804675236477097L;
        String value;
        String label;

    }

}
