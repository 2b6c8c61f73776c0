package kr.co.ralrorio.ad.model.playerdataformat;

/**
 * What is playing, sent with the ad requests: the category ("live", "shortclip") and the programme.
 * The subclasses add their own fields and build the query pairs.
 */
public class BasePlayDataFormat {
    protected String vod_cat = null;
    protected String program_code = null;
    protected String program_title = null;

    public String getVod_cat() { return vod_cat; }
    public void setVod_cat(String vod_cat) { this.vod_cat = vod_cat; }

    public void setProgram_code(String program_code) { this.program_code = program_code; }
    public void setProgram_title(String program_title) { this.program_title = program_title; }
}
