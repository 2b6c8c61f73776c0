package kr.co.ralrorio.ad.listener;

import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;

/**
 * Receives the pre-roll or overlay ad that AdCMSDataHandler loaded, or the error that stopped it.
 */
public interface IAdReceiveListener {

    public void onComplete(BaseAdFormat adformat);
    public void onFailed(Throwable thrown);

}
