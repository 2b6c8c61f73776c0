/*
 * Callbacks that receive the finished transaction, on success or failure.
 */
package kr.co.ralrorio.ad.model.communicator;

public interface IAsyncHttpResponseListener {
	public void onSuccess(AsyncHttpClientTransaction transaction);
	public void onFailure(AsyncHttpClientTransaction transaction);
}
