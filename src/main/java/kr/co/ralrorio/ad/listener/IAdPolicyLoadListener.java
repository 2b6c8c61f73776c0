/*
 * Receives the loaded VastPlayerPolicy on success, or the failure's Throwable.
 */
package kr.co.ralrorio.ad.listener;

import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;

public interface IAdPolicyLoadListener {

    public void onSuccess(VastPlayerPolicy vastPlayerPolicy);
    public void onFailure(Throwable thrown);

}
