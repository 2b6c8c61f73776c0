/*
 * Holds the fields of a stream response and serves as its own stream item, returning the service
 * URL, result, message and alert through the LiveStream and IStreamItem getters.
 */
package kr.co.branetor.kplayer.hotclip;

import kr.co.branetor.kplayer.dto.IStreamItem;
import kr.co.branetor.kplayer.dto.LiveStream;

public class HotClipStream implements LiveStream, IStreamItem {

    private static final long serialVersionUID = 1183275802631524238L;

    public String real_service_url;
    String result;
    String result_msg;
    String result_alert;
    String server_datetime;
    String channel_type;
    String conpia;

    @Override
    public IStreamItem getStreamItemWithURL() {
        return this;
    }


    @Override
    public String getResult() {
        return result;
    }


    @Override
    public String getResult_msg() {
        return result_msg;
    }

    @Override
    public String getUrl() {
        return real_service_url;
    }


    @Override
    public boolean isConpia() {
        // A null value gives false; any other value is compared after upper-casing, so "y" and "Y"
        // both give true.
        return conpia == null ? false : conpia.toUpperCase().equals("Y");
    }


    @Override
    public String getResultAlert() {
        return result_alert;
    }
}
