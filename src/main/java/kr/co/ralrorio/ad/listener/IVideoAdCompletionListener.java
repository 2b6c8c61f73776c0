package kr.co.ralrorio.ad.listener;

import kr.co.ralrorio.ad.oven.AdOvenMediaPlayer;

/**
 * Told when the pre-roll ads are over (played, skipped or not available), so the content can start.
 * The host may throw; AdOvenMediaPlayer catches and logs it.
 */
public interface IVideoAdCompletionListener {

    public void onVideoAdCompletion(AdOvenMediaPlayer player) throws Exception;

}
