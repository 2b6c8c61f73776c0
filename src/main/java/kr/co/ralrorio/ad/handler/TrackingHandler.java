/*
 * Sends tracking pings to ad tracking servers. pingOnBackgroundThread trims the URL and wraps it
 * in a transaction whose listener logs success or prints the failure's stack trace. It then
 * submits the transaction through a new AsyncHttpClientAdWrapper using the shared timeout. The
 * ping method is static, so it needs no instance. getInstance lazily creates a single stored
 * instance.
 */
package kr.co.ralrorio.ad.handler;

import android.content.Context;
import android.text.TextUtils;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientAdWrapper;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientTransaction;
import kr.co.ralrorio.ad.model.communicator.IAsyncHttpResponseListener;
import kr.co.ralrorio.ad.utils.A1LogUtil;

/**
 * VAST 광고 스펙 중 트래킹 서버에 Ping을 날리는 핸들러.
 * 
 */
public class TrackingHandler {
	private static final String TAG = TrackingHandler.class.getSimpleName();

	private static TrackingHandler instance;

	/**
	 * Tracker의 인스턴스를 return 한다.
	 */
	public static TrackingHandler getInstance() {
		// The instance is created on first call, and every later call returns that one.
		if (instance == null) {
			instance = new TrackingHandler();
		}
		return instance;
	}

	/**
	 * url에 해당하는 서버에 ping을 날린다.
	 * 
	 * @param context
	 * @param trackingUrl
	 *          ping 요청할 Tracking server의 URL
	 */
	public static void pingOnBackgroundThread(Context context, final String trackingUrl) {
		// Null, empty and whitespace-only URLs are skipped, so no request is made.
		if (TextUtils.isEmpty(trackingUrl) == false && !trackingUrl.trim().isEmpty()) {
			AsyncHttpClientTransaction transaction = new AsyncHttpClientTransaction(trackingUrl.trim(), new IAsyncHttpResponseListener() {

				@Override
				public void onSuccess(AsyncHttpClientTransaction transaction) {
					A1LogUtil.d(TAG, "pingOnBackgroundThread url :" + trackingUrl.trim());
					A1LogUtil.d(TAG, "pingOnBackgroundThread onSuccess");
				}

				@Override
				public void onFailure(AsyncHttpClientTransaction transaction) {
					// A failed ping is only printed and never retried.
					transaction.getException().printStackTrace();
				}
			});

			// A fresh client is made for each ping, so pings share no client state.
			AsyncHttpClientAdWrapper mHttpClient = new AsyncHttpClientAdWrapper(context, Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
			mHttpClient.request(transaction);
		}
	}

}
