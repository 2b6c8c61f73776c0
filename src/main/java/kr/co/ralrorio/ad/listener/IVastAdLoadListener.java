/*
 * Receives the loaded ad format on success, or the failure's Throwable.
 */
package kr.co.ralrorio.ad.listener;

import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;

public interface IVastAdLoadListener {

    public void onSuccess(BaseAdFormat baseAdFormat);
    public void onFailure(Throwable thrown);

}
