/*
 * Loads a VAST ad for one player policy row asynchronously. It requests the row's URL (with its
 * backup URL) and parses the returned document. If the ad names a wrapper tag URI, it repeats the
 * request against that URI with a cloned row, the parsed ad and a higher count. Otherwise it
 * converts the ad to a video or overlay format by the row's type and hands it to the listener.
 * Parse errors, conversion errors and an exceeded wrapper count all reach listener.onFailure
 * through the transaction's exception. One parser instance serves every load made by this loader.
 */
package kr.co.ralrorio.ad.model.vast2;

import android.content.Context;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.listener.IVastAdLoadListener;
import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;
import kr.co.ralrorio.ad.model.adformat.OverlayAdFormat;
import kr.co.ralrorio.ad.model.adformat.VideoAdFormat;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientAdWrapper;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientTransaction;
import kr.co.ralrorio.ad.model.communicator.IAsyncHttpResponseListener;
import kr.co.ralrorio.ad.parser.Vast2AdXMLParser;

public class VastAdLoader {
	private AsyncHttpClientAdWrapper httpClient;
	private Vast2AdXMLParser parser = new Vast2AdXMLParser();

	public VastAdLoader(Context context) {
		// Builds its own HTTP wrapper with the shared timeout; the other constructor takes one
		// from the caller.
		httpClient = new AsyncHttpClientAdWrapper(context, Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
	}

	public VastAdLoader(AsyncHttpClientAdWrapper httpClient) {
		this.httpClient = httpClient;
	}

	public void loadVastAd(VastPlayerPolicyBase adPolicyRow, IVastAdLoadListener listener) {
		// Public entry point: there is no previous ad yet, and the wrapper count starts at zero.
		loadVastAd(adPolicyRow, listener, null, 0);
	}

	private void loadVastAd(final VastPlayerPolicyBase adPolicyRow, final IVastAdLoadListener listener, final VastAd preAd, final int wrapperCalledCount) {
		httpClient.requestDocument(new AsyncHttpClientTransaction(adPolicyRow.getUrl(), adPolicyRow.getBackupUrl(),
				new IAsyncHttpResponseListener() {
					@Override public void onSuccess(AsyncHttpClientTransaction transaction) {
						try {
							// The previous wrapper's ad, null on the first request, goes to the
							// parser with the new document.
							VastAd ad = parser.parse(transaction.getDocument(), preAd);
							if (ad.getVastAdTagUri() != null) {

								// http call wrapping limiter (guards against infinite wrapper calls)
								if (wrapperCalledCount > Vast2StaticVariables.WRAPPER_CALL_LIMIT)
								{
									// The check uses '>', so with a limit of 3, responses at
									// counts 0 to 3 may still redirect, and a wrapper at count 4
									// fails here.
									transaction.setException(
											new Exception(
											  "Cannot try to over limited wrapper count. The wrapper request has already called "
											  + Vast2StaticVariables.WRAPPER_CALL_LIMIT + " times")
									);

									// Calls this anonymous listener's own onFailure, which
									// forwards the exception just set; the return stops any
									// further request.
									onFailure(transaction);
									return;
								}

								// try to redirect to wrapper url
								String vastAdTagUrl = ad.getVastAdTagUri().toString();
								VastPlayerPolicyBase newAdPolicyRow = null;
								if (adPolicyRow instanceof VastPlayerPolicyVideo) {
									// A clone is changed instead of the caller's row; a clone
									// exception is caught below and reported as a failure.
									newAdPolicyRow = ((VastPlayerPolicyVideo) adPolicyRow).clone();
								} else if (adPolicyRow instanceof VastPlayerPolicyOverlay) {
									newAdPolicyRow = ((VastPlayerPolicyOverlay) adPolicyRow).clone();
								}
								newAdPolicyRow.setUrl(vastAdTagUrl);
								// The redirected request carries only the wrapper target URL, with
								// no backup.
								newAdPolicyRow.setBackupUrl(null); // clear backup url
								loadVastAd(newAdPolicyRow, listener, ad, wrapperCalledCount + 1);
							} else
							{
								// convert to target ad format
								BaseAdFormat adformat = null;
								if (adPolicyRow instanceof VastPlayerPolicyVideo) {
									adformat = new VideoAdFormat().convert(ad, (VastPlayerPolicyVideo)adPolicyRow);
								}
								else if (adPolicyRow instanceof VastPlayerPolicyOverlay) {
									adformat = new OverlayAdFormat().convert(ad, (VastPlayerPolicyOverlay)adPolicyRow);
								}

								listener.onSuccess(adformat);
							}
						} catch (Exception e) {
							transaction.setException(e);
							onFailure(transaction);
						}
					}

					@Override public void onFailure(AsyncHttpClientTransaction transaction) {
						listener.onFailure(transaction.getException());
					}
				})
		);
	}
}
