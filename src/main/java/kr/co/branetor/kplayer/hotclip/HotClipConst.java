/*
 * Shared string keys for the hot-clip Bundle arguments, each value equal to its name.
 * HotClipDetailFragment implements this interface so it can read the title, T_CODE, ISSUB and ID
 * keys without qualifying them.
 */
package kr.co.branetor.kplayer.hotclip;

public interface HotClipConst {

    String HOT_CLIP_DEFAULT_API = "HOT_CLIP_DEFAULT_API";
    String HOT_CLIP_TITLE = "HOT_CLIP_TITLE";
    String HOT_CLIP_T_CODE = "HOT_CLIP_T_CODE";
    String HOT_CLIP_ISSUB = "HOT_CLIP_ISSUB";
    String HOT_CLIP_ID = "HOT_CLIP_ID";

    String HOT_CLIP_SUBTITLE_MORE = "HOT_CLIP_SUBTITLE_MORE";

    String HOT_CLIP_PROGRAM_SEQ = "HOT_CLIP_PROGRAM_SEQ";
    String HOT_CLIP_PROGRAM_CODE = "HOT_CLIP_PROGRAM_CODE";
    String HOT_CLIP_EPISODE_CODE = "HOT_CLIP_EPISODE_CODE";

    String HOT_CLIP_BACK = "HOT_CLIP_BACK";

}
