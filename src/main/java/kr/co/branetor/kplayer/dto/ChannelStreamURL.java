/*
 * Holds a stream-URL response: a return code, the server date and name, an authorised stream URL
 * paired with its stream item, and a list of channel items. Everything is supplied through the
 * constructor or the setters. getCurSchedule looks channels up by id through a map that is built
 * from channelListItems on its first call and then reused. getResult reports the return code, and
 * getResult_msg always returns "".
 */
package kr.co.branetor.kplayer.dto;

import java.util.HashMap;
import java.util.List;

public class ChannelStreamURL implements LiveStream {


    private static final long serialVersionUID = -4308458996501683196L;

    /**
     * Stores the given references directly, including the caller's channel list.
     */
    public ChannelStreamURL(String returnCd, String serverDate, String serverName, StreamItemWithURLItem streamItemWithURL, int totalCount, List<ChannelItem> channelListItems) {
        super();
        ReturnCd = returnCd;
        ServerDate = serverDate;
        ServerName = serverName;
        StreamItemWithURL = streamItemWithURL;
        TotalCount = totalCount;
        this.channelListItems = channelListItems;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return TotalCount;
    }

    /**
     * @param totalCount the totalCount to set
     */
    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    /**
     * @return the channelListItems
     */
    public List<ChannelItem> getChannelListItems() {
        return channelListItems;
    }

    /**
     * @param channelListItems the channelListItems to set
     */
    public void setChannelListItems(List<ChannelItem> channelListItems) {
        this.channelListItems = channelListItems;
    }

    /**
     * @return the returnCd
     */
    public String getReturnCd() {
        return ReturnCd;
    }

    /**
     * @param returnCd the returnCd to set
     */
    public void setReturnCd(String returnCd) {
        ReturnCd = returnCd;
    }

    /**
     * @return the serverDate
     */
    public String getServerDate() {
        return ServerDate;
    }

    /**
     * @param serverDate the serverDate to set
     */
    public void setServerDate(String serverDate) {
        ServerDate = serverDate;
    }

    /**
     * @return the serverName
     */
    public String getServerName() {
        return ServerName;
    }

    /**
     * @param serverName the serverName to set
     */
    public void setServerName(String serverName) {
        ServerName = serverName;
    }

    /**
     * @return the streamItemWithURL
     */
    @Override
    public StreamItemWithURLItem getStreamItemWithURL() {
        return StreamItemWithURL;
    }

    /**
     * @param streamItemWithURL the streamItemWithURL to set
     */
    public void setStreamItemWithURL(StreamItemWithURLItem streamItemWithURL) {
        StreamItemWithURL = streamItemWithURL;
    }

    private String ReturnCd;
    private String ServerDate;
    private String ServerName;
    private StreamItemWithURLItem StreamItemWithURL;
    private int TotalCount;
    private List<ChannelItem> channelListItems;
    /**
     * Pairs the authorised URL with its StreamItemV2; getSTREAMITEM exposes the item only through
     * the StreamItem interface.
     */
    public static class StreamItemWithURLItem implements IStreamItem {

        private static final long serialVersionUID = 5699598618885439995L;

        public StreamItemWithURLItem(String aUTHSTREAMURL, StreamItemV2 sTREAMITEM) {
            super();
            AUTHSTREAMURL = aUTHSTREAMURL;
            STREAMITEM = sTREAMITEM;
        }

        @Override
        public String getUrl() {
            return AUTHSTREAMURL;
        }

        /**
         * @param aUTHSTREAMURL the aUTHSTREAMURL to set
         */
        public void setAUTHSTREAMURL(String aUTHSTREAMURL) {
            AUTHSTREAMURL = aUTHSTREAMURL;
        }

        /**
         * @return the sTREAMITEM
         */
        public StreamItem getSTREAMITEM() {
            return STREAMITEM;
        }

        /**
         * @param sTREAMITEM the sTREAMITEM to set
         */
        public void setSTREAMITEM(StreamItemV2 sTREAMITEM) {
            STREAMITEM = sTREAMITEM;
        }

        private String AUTHSTREAMURL;
        private StreamItemV2 STREAMITEM;
    }

    /**
     * Reads the nested URL field directly, so StreamItemWithURL must be non-null.
     */
    public String getUrl() {
        return StreamItemWithURL.AUTHSTREAMURL;
    }

    /**
     * Lazily built index from channel id to item; null until getCurSchedule first runs.
     */
    private HashMap<String, ChannelItem> xChannelItems;

    /**
     * Returns null for an unknown code; on the first call channelListItems must be non-null to
     * build the map.
     */
    public ChannelItem getCurSchedule(String channel_code) {

        if (null == xChannelItems) {
            xChannelItems = makeHashFromItems(channelListItems);
        }
        return xChannelItems.get(channel_code);

    }

    /**
     * Keys each item by getId, so a later item with the same id replaces an earlier one.
     */
    private HashMap<String, ChannelItem> makeHashFromItems(List<ChannelItem> channelListItems) {
        HashMap<String, ChannelItem> result = new HashMap<String, ChannelItem>();
        for (ChannelItem chitem : channelListItems) {
            result.put(chitem.getId(), chitem);
        }
        return result;
    }

    @Override
    public String getResult() {
        return ReturnCd;
    }

    @Override
    public String getResult_msg() {
        return "";
    }

    @Override
    public boolean isConpia() {
        return false;
    }

    @Override
    public String getResultAlert() {
        return null;
    }

}
