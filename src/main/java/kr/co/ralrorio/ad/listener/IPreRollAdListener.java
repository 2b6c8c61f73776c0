/*
 * Signals that a pre-roll's skip control has appeared, with a seconds count, and that skipping is
 * available.
 */
package kr.co.ralrorio.ad.listener;

import kr.co.ralrorio.ad.model.adformat.VideoAdFormat;

public interface IPreRollAdListener {

    public void onSkipShown(VideoAdFormat videoAdFormat, int skipAvaliableSec);
    public void onSkipAvailable(VideoAdFormat videoAdFormat);

}
