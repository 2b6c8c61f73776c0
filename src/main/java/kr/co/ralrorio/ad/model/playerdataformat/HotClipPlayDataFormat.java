/*
 * Holds hot-clip playback fields on top of the base play data and turns them into a query string
 * for a request URL. getPlayDataUrlParams appends each non-null field as key=value.
 * getShortClipThemeCodeParam flattens the theme-code list into one value, with each code prefixed
 * by an underscore.
 */
package kr.co.ralrorio.ad.model.playerdataformat;

import java.util.ArrayList;

public class HotClipPlayDataFormat extends BasePlayDataFormat {
    private String duration_time = null;
    private String episode_id = null;
    private String channel_code = null;
    private String channel_name = null;

    private String shortclip_id = null;
    private ArrayList<String> shortclip_theme_codes = null;

    public String getDuration_time() { return duration_time; }
    public void setDuration_time(String duration_time) { this.duration_time = duration_time; }

    public String getEpisode_id() { return episode_id; }
    public void setEpisode_id(String episode_id) { this.episode_id = episode_id; }
    public String getChannel_code() { return channel_code; }
    public void setChannel_code(String channel_code) { this.channel_code = channel_code; }
    public String getChannel_name() { return channel_name; }
    public void setChannel_name(String channel_name) { this.channel_name = channel_name; }

    public String getShortclip_id() { return shortclip_id; }
    public void setShortclip_id(String shortclip_id) { this.shortclip_id = shortclip_id; }
    public ArrayList<String> getShortclip_theme_codes() { return shortclip_theme_codes; }
    public void setShortclip_theme_codes(ArrayList<String> shortclip_theme_codes) { this.shortclip_theme_codes = shortclip_theme_codes; }

    /**
     * Codes are joined in list order, each with a leading underscore: ["a", "b"] gives "_a_b", a
     * null entry gives "_null", and a null or empty list gives "". Any exception is swallowed, and
     * the text built so far is returned.
     */
    public String getShortClipThemeCodeParam() {
        String params = "";

        try {
            if (shortclip_theme_codes != null) {
                for (int i=0; i<shortclip_theme_codes.size(); i++) {
                    String code = shortclip_theme_codes.get(i);
                    params += String.format("_%s", code);
                }
            }
        } catch (Exception ex) {}

        return params;
    }

    public String getPlayDataUrlParams() {
        // Only vod_cat is added without "&", so when it is null the result starts with "&". For
        // example, channel_code "7" and themes ["a"] give
        // "&channel_code=7&shortclip_theme_codes=_a".
        String params = "";

        // Query pairs without a leading '?' (the caller adds '?' or '&'), values appended unencoded.
        // duration_time is sent under the key durationtime. The theme-code helper never returns
        // null, so shortclip_theme_codes is always appended, empty when there are no codes.
        return params +
                (vod_cat != null?                   "vod_cat="+vod_cat:"")+
                (channel_code != null?              "&channel_code="+channel_code:"")+
                (program_code != null?              "&program_code="+program_code:"")+
                (program_title != null?             "&program_title="+program_title:"")+
                (duration_time != null?             "&durationtime="+duration_time:"")+
                (episode_id != null?                "&episode_id="+episode_id:"")+
                (channel_name != null?              "&channel_name="+channel_name:"")+
                (shortclip_id != null?              "&shortclip_id="+shortclip_id:"")+
                (getShortClipThemeCodeParam()!=null? "&shortclip_theme_codes="+getShortClipThemeCodeParam():"");
    }
}
