/*
 * Callbacks through which the ad layer reports pre-roll skip events, overlay and meta ad
 * milestones, and ad player start and completion to its host. Each call passes along the player,
 * bitmap, link or timing that belongs to that event.
 */
package kr.co.ralrorio.ad.listener;

import android.graphics.Bitmap;

import kr.co.ralrorio.ad.oven.AdOvenMediaPlayer;

public interface IAdPlayerListener {

    void onPreRollAdSkipAvaliable();
    void onPreRollAdSkipDestroy();
    void onPreRollAdSkipShown(int destroyAvailableTimeMs);
    void onOverlayAdStart(Bitmap overlayBitmap, String clickLink);
    void onOverlayAdCloseAvailable();
    void onOverlayAdDestroy();

    void onAdPlayerCompletion(AdOvenMediaPlayer adPlayer);
    void onAdPlayerBeforeStart(AdOvenMediaPlayer adPlayer, String title, String adContentUrl, String defaultUnit);

    void onMetaAdFinish();
    void onMetaAdStart(String title, String adContentUrl);

    void onOverlayAdCompletion();
}
