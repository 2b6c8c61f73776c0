/*
 * Holds a favorite-channel response and serves it through FavoriteChannelList, with getList
 * returning the stored entry list directly. Paging is not modelled: the total count is fixed at 0,
 * hasMore is always false and setMore has no effect. Only getResultCount reflects the data.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

@SuppressWarnings({"unused"})
public class FavoriteChannelListV3 implements FavoriteChannelList {
    private static final long serialVersionUID = 6641037275575259138L;
    public String result;
    public String result_msg;
    public List<FavoriteChannelInfoV3> favorite_channel_items;

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getResult_msg() {
        return result_msg;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    // Size of the entry list, or 0 when there is no list.
    @Override
    public int getResultCount() {
        return favorite_channel_items == null ? 0 : favorite_channel_items.size();
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void setMore(boolean isMore) {

    }

    @Override
    public List<? extends FavoriteChannelInfo> getList() {
        return favorite_channel_items;
    }

    public static class FavoriteChannelInfoV3 implements FavoriteChannelInfo {
        private static final long serialVersionUID = -6534205990788961189L;

        /**
         * Returned by getId, so the channel code serves as the entry's id.
         */
        public String channel_code;
        public String channel_name;
        public String channel_image;
        public String share_yn;
        public int order_no;
        public String created;
        public String changed;

        @Override
        public String getId() {
            return channel_code;
        }

        @Override
        public String getChannelName() {
            return channel_name;
        }

        @Override
        public String getChannelImage() {
            return channel_image;
        }

        /**
         * True only for "Y" or "y"; null or any other value, such as "N" or "YES", gives false.
         */
        @Override
        public boolean isShare() {
            boolean share = false;
            if (share_yn != null) {
                if (share_yn.equals("Y") || share_yn.equals("y")) {
                    share = true;
                }
            }
            return share;
        }

        @Override
        public int getOrderNo() {
            return order_no;
        }

        @Override
        public String getCreated() {
            return created;
        }

        @Override
        public String getChanged() {
            return changed;
        }

        /**
         * Entries hold no result status of their own, so both result getters return null.
         */
        @Override
        public String getResult() {
            return null;
        }

        @Override
        public String getResult_msg() {
            return null;
        }


    }
}
