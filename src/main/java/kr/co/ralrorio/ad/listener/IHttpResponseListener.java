package kr.co.ralrorio.ad.listener;

import kr.co.ralrorio.ad.model.communicator.HttpTransaction;

/**
 * Both callbacks receive the HttpTransaction the listener was set on.
 */
public interface IHttpResponseListener {

    public void onSuccess(HttpTransaction transaction);
    public void onFailure(HttpTransaction transaction);

}
