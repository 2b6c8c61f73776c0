/*
 * Builds query pairs from the inherited vod_cat, program_code and program_title plus channel_code,
 * skipping nulls and leaving values unencoded. vod_cat "1" and channel_code "7" give
 * "vod_cat=1&channel_code=7"; a null vod_cat leaves a leading "&".
 */
package kr.co.ralrorio.ad.model.playerdataformat;

public class ChannelPlayDataFormat extends BasePlayDataFormat {
    private String channel_code = null;

    public String getChannel_code() { return channel_code; }
    public void setChannel_code(String channel_code) { this.channel_code = channel_code; }

    public String getPlayDataUrlParams() {
        String params = "";

        return params +
                (vod_cat != null?                   "vod_cat="+vod_cat:"")+
                (channel_code != null?              "&channel_code="+channel_code:"")+
                (program_code != null?              "&program_code="+program_code:"")+
                (program_title != null?             "&program_title="+program_title:"");
    }

}
