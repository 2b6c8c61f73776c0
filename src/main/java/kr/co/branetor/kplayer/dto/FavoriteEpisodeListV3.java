/*
 * Holds a favorite-episode response and exposes it as an EpisodeList whose entries are lightweight
 * Episode implementations. The list has no paging: both counts equal the entry list size (0 when
 * absent), hasMore returns false and setMore does nothing. Each entry fills the Episode getters
 * from the few fields it has and returns fixed defaults for the rest. It derives the image URLs
 * and group code the same way EpisodeV3 does. Entries use their own nested Channel_code and
 * Relation_imageItem types, separate from EpisodeV3's.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused"})
public class FavoriteEpisodeListV3 implements EpisodeList{

    private static final long serialVersionUID = 2648829204025270012L;
    String result;
    String result_msg;
    List<Favorite_episode_itemsItem> favorite_episode_items;

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getResult_msg() {
        return result_msg;
    }

    // No total field is held, so the loaded size is reported as the total too.
    @Override
    public int getTotalCount() {
        return favorite_episode_items == null ? 0 : favorite_episode_items.size();
    }

    @Override
    public int getResultCount() {
        return favorite_episode_items == null ? 0 : favorite_episode_items.size();
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void setMore(boolean isMore) {

    }

    // Returns the stored list itself; Favorite_episode_itemsItem implements Episode, so no
    // conversion is needed.
    @Override
    public List<? extends Episode> getList() {

        return favorite_episode_items;
    }

    public static class Favorite_episode_itemsItem implements Episode {

        private static final long serialVersionUID = 7993085915827056337L;
        String program_title;
        String program_planned_start_time;
        String program_code;
        Channel_code channel_code;
        String group_code;
        String episode_sequence_number;
        String episode_id;
        String program_planned_duration_minute;
        String share_yn;
        String homepage_url;
        String created;
        String program_planned_date;
        String changed;
        List<Relation_imageItem> relation_image;
        /**
         * Cache for getImageUrls, built on the first call and reused afterwards.
         */
        List<String> imageUrls = null;

        /**
         * Fixed status values, since an entry carries no result of its own.
         */
        @Override
        public String getResult() {
            return "200";
        }

        @Override
        public String getResult_msg() {
            return "";
        }

        @Override
        public Episode getCurrentEpisode() {
            return this;
        }

        /**
         * Always false here, unlike EpisodeV3, which decides from the program code.
         */
        @Override
        public boolean isVideo() {
            return false;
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
        public String getTitle() {
            return getProgramTitle();
        }

        /**
         * Uses the planned date as the subtitle, where EpisodeV3 repeats the program title.
         */
        @Override
        public String getSubTitle() {
            return program_planned_date;
        }


        /**
         * Reads the value of the nested code/label pair; getChannelName reads its label.
         */
        @Override
        public String getChannelCode() {
            return channel_code.value;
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

        @Override
        public String getServiceEndTime() {
            // "HHmm" start plus the planned minutes, hours not wrapped at 24; "0000" when either is
            // unknown, as EpisodeV3 gives it.
            try {
                // Works in total minutes: start "2350" plus duration "30" is 23*60 + 50 + 30 =
                // 1460, and 1460/60 = 24 with 1460%60 = 20 gives "2420". A null or short start, or
                // a non-numeric part, throws and lands in the catch. Nothing is cached, so the
                // value is recomputed on every call.
                int end = Integer.parseInt(program_planned_start_time.substring(0, 2)) * 60
                        + Integer.parseInt(program_planned_start_time.substring(2, 4))
                        + Integer.parseInt(program_planned_duration_minute);
                return String.format("%02d%02d", end / 60, end % 60);
            } catch (Exception e) {
                return "0000";
            }
        }

        @Override
        public String getProgramCode() {
            return program_code;
        }

        /**
         * This entry type holds no cast, media, story, board or essence data, so those getters
         * return null, "" or false.
         */
        @Override
        public List<? extends Person> getBroadcastPeople() {
            return null;
        }

        @Override
        public String getChannelName() {
            return channel_code.label;
        }

        /**
         * Returns the first relation image with ktype exactly "B", or null.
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
         * URLs of relation images whose ktype upper-cases to "A", in list order; the list is built
         * once and then returned as cached, even if relation_image changes.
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

        @Override
        public String getMediaCode() {
            return null;
        }

        @Override
        public String getServiceDurationMins() {
            return program_planned_duration_minute;
        }

        @Override
        public String getProgrammingDate() {
            return program_planned_date;
        }

        @Override
        public String getStory() {
            return "";
        }

        @Override
        public String getBoardCode() {
            return null;
        }

        /**
         * Every entry reports itself as free.
         */
        @Override
        public boolean isFree() {
            return true;
        }

        @Override
        public boolean hasEssense() {
            return false;
        }

        @Override
        public String getPlaylistId() {
            return null;
        }

        /**
         * Falls back to program_code when group_code is null or empty.
         */
        @Override
        public String getGroupCode() {
            return (group_code == null || group_code.length() == 0) ? program_code : group_code;
        }

        /**
         * Returns the field as is, possibly null, whereas EpisodeV3 turns a missing homepage into
         * the empty string.
         */
        @Override
        public String getHomePageUrl() {
            return homepage_url;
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
            return null;
        }

        @Override
        public List<EpisodeV3.EssenceItem> getEssense() {
            return null;
        }

        @Override
        public String getProgrammingTableTitle() {
            return "";
        }

        static class Channel_code implements Serializable {

            private static final long serialVersionUID = -3997693261975553927L;
            String value;
            String label;

        }

        static class Relation_imageItem implements Serializable {

            private static final long serialVersionUID = 6452880155903408281L;
            String image_url;
            String ktype;
            String changed;
            String created;

        }
    }
}
