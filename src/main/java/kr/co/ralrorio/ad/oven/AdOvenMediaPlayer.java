/*
 * Wraps the Oven media player so that pre-roll video ads play before content, overlay ads are
 * shown during it, and timed stream metadata can announce in-stream ads. playPreRollAds loads the
 * ad policy. playVideoAdIfHasNext then fetches each pre-roll ad from the CMS handler and plays it
 * on this same player, chaining to the next ad through a swapped completion listener. When no ads
 * remain, onVideoAdsCompletion restores the caller's completion listener and notifies the video ad
 * completion listener. The tracker sends impression, progress, skip and click events and reports
 * skip and overlay states back to the IAdPlayerListener. Static flags in Vast2StaticVariables
 * record when ads last completed, so they are not repeated within a time limit.
 */
package kr.co.ralrorio.ad.oven;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelbedex.android.ovenmediaplayer.OvenCompletionListener;
import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.pelbedex.android.ovenmediaplayer.OvenTimedMetadataUpdatedListener;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.handler.AdCMSDataHandler;
import kr.co.ralrorio.ad.handler.VideoTrackingController;
import kr.co.ralrorio.ad.listener.IAdPlayerListener;
import kr.co.ralrorio.ad.listener.IAdPolicyLoadListener;
import kr.co.ralrorio.ad.listener.IAdReceiveListener;
import kr.co.ralrorio.ad.listener.IOverlayAdListener;
import kr.co.ralrorio.ad.listener.IPreRollAdListener;
import kr.co.ralrorio.ad.listener.IVideoAdCompletionListener;
import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;
import kr.co.ralrorio.ad.model.adformat.OverlayAdFormat;
import kr.co.ralrorio.ad.model.adformat.VideoAdFormat;
import kr.co.ralrorio.ad.model.playerdataformat.BasePlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.ChannelPlayDataFormat;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;
import kr.co.ralrorio.ad.utils.A1LogUtil;

public class AdOvenMediaPlayer extends OvenMediaPlayer {
	public static final String TAG = "AdOvenMediaPlayer";

	/**
	 * Key of the timed metadata frame whose value carries in-stream ad fields; frames with other
	 * keys are only logged.
	 */
	private final String TIMED_META_KEY = "TIT2";
	/**
	 * Current play data
	 */
	private BasePlayDataFormat mCurrentPlayData;
	/**
	 * Ads
	 */
	private AdCMSDataHandler adCmsDataHandler = null;
	/**
	 * AD Tracker
	 */
	private VideoTrackingController tracker = null;
	/**
	 * Handler
	 */
	public Handler handler = null;
	/**
	 * MediaPlayer Event Listener
	 */
	private OvenCompletionListener completionListener = null;

	/**
	 * Notified once when the pre-roll phase ends, whether the ads played, were skipped or failed
	 * to load.
	 */
	private IVideoAdCompletionListener videoAdCompletionListener = null;
	private IAdPlayerListener adPlayerListener = null;
	/**
	 * Use in case Hotclip
	 */
	private boolean mIsHotClipItem = false;

	/**
	 * Set by playPreRollAds and cleared by onVideoAdsCompletion; decides whether completion and
	 * error events belong to an ad or to the content.
	 */
	private boolean mIsAdPlaying = false;
	/**
	 * Context
	 */
	private Context context;

	/**
	 * The no-argument Handler binds to the constructing thread's looper. The tracker is given this
	 * player so it can follow ad playback.
	 */
	public AdOvenMediaPlayer(Context context) {
		super(context);
		this.context = context;
		adCmsDataHandler = new AdCMSDataHandler(this.context);
		this.handler = new Handler();
		this.tracker = new VideoTrackingController(this.context, this);

		setOnTimedMetadataUpdateListener(mTimedMetaDataListener);
	}

	@Override
	public boolean prepare() {
		return super.prepare();
	}

	@Override
	public boolean start() {
		return super.start();
	}

	@Override
	public void onDestroy() {
		// Drops any pending meta ad finish message so onMetaAdFinish cannot fire after teardown.
		if (metaAdDisableHandler != null) {
			metaAdDisableHandler.removeMessages(0);
			metaAdDisableHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops the tracker callbacks and asks the listener to remove ad views; exceptions are
	 * swallowed so any teardown path can call this.
	 */
	public void destroy() {
		try {
			stopTracker();
			disableAdViews();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCompletion() {
		stopTracker();
		stop();
		// Only an ad playback reports completion and the VAST complete event; content completion
		// goes straight to the superclass.
		if (mIsAdPlaying) {
			A1LogUtil.i(TAG, "Preroll Ad onCompletion");
			if (adPlayerListener != null) {
				adPlayerListener.onAdPlayerCompletion(this);
			}
			tracker.trackingEvent(Vast2StaticVariables.EVENT_COMPLETE);
		}
		super.onCompletion();
	}

	@Override
	public void onError(int code) {
		// During the ad phase a playback error moves on to the next queued ad instead of
		// surfacing; otherwise the ad state is torn down and the error is passed up.
		if (mIsAdPlaying) {
			playVideoAdIfHasNext();
		} else {
			mIsAdPlaying = false;
			destroy();
			super.onError(code);
		}
	}

	private void onVideoAdsCompletion() {
		destroy();
		// Calls super directly so the saved content listener is restored without being
		// overwritten; the catch also covers an unset videoAdCompletionListener.
		super.setOnCompletionListener(completionListener);
		try {
			videoAdCompletionListener.onVideoAdCompletion(this);
		} catch (Exception e) {
			A1LogUtil.e(TAG, e.getMessage());
		} finally {
			mIsAdPlaying = false;
		}
	}

	public void initializeAds() {
		try {
			adCmsDataHandler.initializeAds();
			tracker.initializeAllPipeline();
		} catch (Exception e) {
			A1LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * The ad phase is flagged before the policy loads, and every failure path ends in
	 * onVideoAdsCompletion, so the caller still gets a completion. The ads are skipped only when
	 * FROM_EXT_PLAYER is true and IS_EXT_PLAYER_ON is false.
	 */
	public void playPreRollAds(boolean isHotClipItem) {

		this.mIsHotClipItem = isHotClipItem;
		mIsAdPlaying = true;
		try {
			Vast2StaticVariables.loadAdPolicyIfUnLoaded(context,
					new IAdPolicyLoadListener() {
						@Override
						public void onSuccess(VastPlayerPolicy policy) {
							if (isFromExtPlayer()
									&& !(isFromExtPlayer() && isExtPlayerOn())) {
								onVideoAdsCompletion();
							} else {
								initializeAds();
								playVideoAdIfHasNext();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							A1LogUtil.e(TAG, e.getMessage());
							onVideoAdsCompletion();
						}
					});
		} catch (Exception e) {
			A1LogUtil.e(TAG, e.getMessage());
			onVideoAdsCompletion();
		}
	}

	public boolean isExtPlayerOn() {
		return Vast2StaticVariables.IS_EXT_PLAYER_ON;
	}

	public boolean isFromExtPlayer() {
		return Vast2StaticVariables.FROM_EXT_PLAYER;
	}

	/**
	 * Times are in seconds. For example, with a skip limit of 300 and ads completed at 1000: at
	 * 1200 the gap is 200, below the limit, so the ads are skipped; at 1400 the gap is 400, so the
	 * flag is reset and the ads play. Hot clip items ignore this window.
	 */
	private void playVideoAdIfHasNext() {
		if (adCmsDataHandler.hasNextPreRollAd() && isAllowedAd()) {
			long currTime = System.currentTimeMillis() / 1000;
			long computingTime = currTime
					- Vast2StaticVariables.VIDEO_ADS_COMPLETION_TIME;

			if (!mIsHotClipItem && Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION) {
				if (computingTime < Vast2StaticVariables.VIDEO_ADS_SKIP_LIMIT_SEC) {
					onVideoAdsCompletion();
					return;
				} else {
					Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION = false;
					Vast2StaticVariables.VIDEO_ADS_COMPLETION_TIME = 0;
				}
			}

			// A failed load recurses to try the next queued ad; a successful load starts playback.
			adCmsDataHandler.loadPreRollAd(mCurrentPlayData,
					new IAdReceiveListener() {
						@Override
						public void onComplete(BaseAdFormat adformat) {
							A1LogUtil.d(TAG, "Load Preroll onComplete");
							playVideoAd((VideoAdFormat) adformat);
						}

						@Override
						public void onFailed(Throwable e) {
							A1LogUtil.e(TAG, e.getMessage());
							playVideoAdIfHasNext();
						}
					});
		} else {
			// should save ads completion status
			if (!mIsHotClipItem && !adCmsDataHandler.hasNextPreRollAd()
					&& isAllowedAd()) {
				// Records completion only when the queue ran out while ads were allowed, so a
				// denied channel or a hot clip does not start the skip window.
				Vast2StaticVariables.VIDEO_ADS_COMPLETION_TIME = System
						.currentTimeMillis() / 1000;
				Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION = true;
			}
			onVideoAdsCompletion();
		}
	}

	private void playVideoAd(VideoAdFormat adformat) {
		// Swaps in the chaining listener so that the end of an ad calls playVideoAdIfHasNext
		// rather than the content listener.
		super.setOnCompletionListener(currentAdOvenPlayerCompletionListener);

		if (isPlaying()) {
			stop();
		}

		tracker.setTrackingAdFormat(adformat);

		// Reuses this player for the ad: reset, then load the ad URL from position zero before the
		// listener is told the ad's name and click targets.
		reset();
		setDataSource(adformat.getResourceUrl());
		setStartPosition(0);
		prepare();

		if (adPlayerListener != null) {
			adPlayerListener.onAdPlayerBeforeStart(this, adformat.getName(),
					adformat.getClickLink(), adformat.getClickCall());
		}
		tracker.trackingEvent(Vast2StaticVariables.EVENT_IMPRESSION);
		startProgressTracking();
	}

	private OvenCompletionListener currentAdOvenPlayerCompletionListener = new OvenCompletionListener() {
		@Override
		public void onCompletion(OvenMediaPlayer player) {
			playVideoAdIfHasNext();
		}
	};

	/**
	 * Removing the remaining pre-roll ads keeps later calls from finding one; the finally block
	 * makes sure the completion path runs even if stopping throws.
	 */
	public void skipVideoAds() {

		A1LogUtil.i(TAG, "skipVideoAds");
		try {
			stopTracker();
			stop();
			adCmsDataHandler.removePreRollAds();
			tracker.trackingEvent(Vast2StaticVariables.EVENT_SKIP);
		} catch (Exception e) {
			A1LogUtil.e(TAG, e.getMessage());
		} finally {
			onVideoAdsCompletion();
		}
	}

	/**
	 * Returns true whatever happens; the overlay loads asynchronously once the ad policy is
	 * available.
	 */
	public boolean startWithOverlayAd() {
		try {
			Vast2StaticVariables.loadAdPolicyIfUnLoaded(context,
					new IAdPolicyLoadListener() {
						@Override
						public void onSuccess(VastPlayerPolicy policy) {
							initializeAds();
							startWithOverlayAdIfReady();
						}

						@Override
						public void onFailure(Throwable e) {
						}
					});
		} catch (Exception e) {
			A1LogUtil.e(TAG, "onFailure Load Ad Policy :" + e.getMessage());
		}
		return true;
	}

	private void startWithOverlayAdIfReady() {
		if (adCmsDataHandler.hasNextOverlayAd() && isAllowedAd()) {
			adCmsDataHandler.loadOverlayAd(mCurrentPlayData,
					new IAdReceiveListener() {
						@Override
						public void onComplete(BaseAdFormat adformat) {
							// Clears the current ad views, then hands the overlay to the tracker,
							// whose IOverlayAdListener callbacks drive its display.
							disableAdViews();
							tracker.setTrackingAdFormat(adformat);
							startProgressTracking();
						}

						@Override
						public void onFailed(Throwable e) {
						}
					});
		}
	}

	/**
	 * Ads need the global IS_AD_ON flag. For channel data with a code, an exact match in
	 * AD_DENIED_CHANNELS also blocks them; a null or non-channel play data is judged by the flag
	 * alone.
	 */
	private boolean isAllowedAd() {
		boolean isAllowedAd = Vast2StaticVariables.IS_AD_ON;

		if (isAllowedAd
				&& mCurrentPlayData instanceof ChannelPlayDataFormat
				&& ((ChannelPlayDataFormat) mCurrentPlayData).getChannel_code() != null) {

			for (String liveChannelADUnAvail : Vast2StaticVariables.AD_DENIED_CHANNELS) {
				if (liveChannelADUnAvail
						.equals(((ChannelPlayDataFormat) mCurrentPlayData)
								.getChannel_code())) {
					isAllowedAd = false;
					break;
				}
			}
		}
		return isAllowedAd;
	}

	/**
	 * Message 0, sent after the parsed ad duration, marks the end of an in-stream metadata ad.
	 */
	Handler metaAdDisableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			A1LogUtil.i(TAG, "onMetaAdFinish");
			if (adPlayerListener != null) {
				adPlayerListener.onMetaAdFinish();
			}
		}
	};

	OvenTimedMetadataUpdatedListener mTimedMetaDataListener = new OvenTimedMetadataUpdatedListener() {
		@Override
		public void onTimedMetadataUpdate(OvenMediaPlayer player, String key,
				String val) {
			super.onTimedMetadataUpdate(player, key, val);
			A1LogUtil.i(TAG, "onTimedMetadataUpdate key: " + key);
			A1LogUtil.i(TAG, "onTimedMetadataUpdate value: " + val);
			if (TextUtils.equals(key, TIMED_META_KEY)) {
				sendTimeMetaData(val);
				parseMetaData(val);
			}
		}
	};

	/**
	 * The value is a list of fields separated by '^'. For example,
	 * "adClickUrl=u^adDuration=00:00:30" gives click URL u and a delay of 29000 ms. Fields are
	 * matched with contains, so their order does not matter, and each new frame replaces any
	 * finish message still pending.
	 */
	private void parseMetaData(String meta) {
		try {
			String[] splitMeta = meta.trim().split("\\^");
			String adClickUrl = "";
			String adClicktoCall = "";
			long mmAdDuration = 0;
			for (int i = 0; i < splitMeta.length; i++) {
				String metaString = splitMeta[i];
				if (metaString.contains("adClickUrl")) {
					adClickUrl = metaString.replaceFirst("adClickUrl=", "");
					adClicktoCall = getMetaAdClickToCallUrl(adClickUrl);
				} else if (metaString.contains("adDuration")) {
					mmAdDuration = getMetaAdDuration(metaString);
				}
			}

			if (adPlayerListener != null) {
				adPlayerListener.onMetaAdStart(adClickUrl, adClicktoCall);
			}

			if (metaAdDisableHandler != null) {
				metaAdDisableHandler.removeMessages(0);
				metaAdDisableHandler.sendEmptyMessageDelayed(0, mmAdDuration);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns the clicktocall query parameter of the click URL, or an empty string when it is
	 * absent or parsing fails.
	 */
	private String getMetaAdClickToCallUrl(String clickUrl) throws Exception {
		String adClicktoCall = "";
		try {
			if (clickUrl.contains("clicktocall")) {
				adClicktoCall = Uri.parse(clickUrl).getQueryParameter(
						"clicktocall");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adClicktoCall;
	}

	/**
	 * Colons are stripped and the first six digits are read as hhmmss. For example, "00:01:30"
	 * becomes "000130", which is 90 s, and the result is 89000 ms after one second is subtracted.
	 * A value shorter than six digits leaves the seconds at zero.
	 */
	private long getMetaAdDuration(String metaString) throws Exception {
		String adDuration = metaString.replaceFirst("adDuration=", "");
		int adDurSec = 0;
		adDuration = adDuration.replace(":", "");
		if (adDuration.length() > 5) {
			int hh = Integer.valueOf(adDuration.substring(0, 2));
			int mm = Integer.valueOf(adDuration.substring(2, 4));
			int ss = Integer.valueOf(adDuration.substring(4, 6));
			adDurSec = hh * 60 * 60 + mm * 60 + ss;
		}
		return adDurSec * 1000 - 1000;
	}

	public void trackingEventClick() {
		try {
			tracker.trackingEvent(Vast2StaticVariables.EVENT_CLICK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startProgressTracking() {
		if (tracker != null) {
			if (!tracker.isRun) {
			}
			// Runs the tracker whenever one exists, whatever the state of isRun.
			tracker.run();
		}
	}

	private void stopTracker() {
		tracker.removeCallbacks();
	}

	private void disableAdViews() {
		if (adPlayerListener != null) {
			// Removes the pre-roll skip UI and the overlay, then reports ad player completion so
			// the host can restore its views.
			adPlayerListener.onPreRollAdSkipDestroy();
			adPlayerListener.onOverlayAdDestroy();
			adPlayerListener.onAdPlayerCompletion(this);
		}
	}

	@Override
	public void setOnCompletionListener(OvenCompletionListener completionListener) {
		// Saved so that onVideoAdsCompletion can reinstate this listener after ad playback has
		// replaced it.
		this.completionListener = completionListener;
		super.setOnCompletionListener(completionListener);
	}

	public void setOnVideoAdCompletionListener(IVideoAdCompletionListener videoAdCompletionListener) {
		this.videoAdCompletionListener = videoAdCompletionListener;
	}

	/**
	 * Adapts tracker callbacks to the host listener. The tracker is created in the constructor, so
	 * it exists before this runs. A skip becoming available also sets the global skip flag.
	 */
	public void setAdPlayerListener(IAdPlayerListener adPlayerListener) {
		this.adPlayerListener = adPlayerListener;
		IPreRollAdListener preRollAdListener = new IPreRollAdListener() {
			@Override
			public void onSkipShown(VideoAdFormat adformat, int remainingSeconds) {
				if (adPlayerListener != null) {
					adPlayerListener.onPreRollAdSkipShown(remainingSeconds);
				}
			}

			@Override
			public void onSkipAvailable(VideoAdFormat adformat) {
				Vast2StaticVariables.IS_VIDEO_ADS_SKIP_ENABLE = true;
				if (adPlayerListener != null) {
					adPlayerListener.onPreRollAdSkipAvaliable();
				}
			}
		};

		IOverlayAdListener overlayAdListener = new IOverlayAdListener() {
			@Override
			public void onStart(OverlayAdFormat adformat, Bitmap resource) {
				long currTime = System.currentTimeMillis() / 1000;
				long computingTime = currTime
						- Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME;

				// Same skip window as for pre-roll ads: an overlay finished fewer than
				// OVERLAY_ADS_SKIP_LIMIT_SEC seconds ago is dismissed at once; otherwise the flag
				// and time are reset.
				if (Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION) {
					if (computingTime < Vast2StaticVariables.OVERLAY_ADS_SKIP_LIMIT_SEC
							&& adPlayerListener != null) {
						adPlayerListener.onOverlayAdDestroy();
						adPlayerListener.onOverlayAdCompletion();
						return;
					} else {
						Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION = false;
						Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME = 0;
					}
				}

				if (adPlayerListener != null) {
					adPlayerListener.onOverlayAdStart(resource, adformat.getClickLink());
				}
			}

			@Override
			public void onCloseAvailable(OverlayAdFormat adformat) {
				if (adPlayerListener != null) {
					adPlayerListener.onOverlayAdCloseAvailable();
				}
			}

			@Override
			public void onDestroy(OverlayAdFormat adformat) {
				if (adPlayerListener != null) {
					adPlayerListener.onOverlayAdDestroy();
					adPlayerListener.onOverlayAdCompletion();
				}

				// should save ads completion status
				if (Vast2StaticVariables.IS_OVERLAY_ADS_VISIBLE) {
					Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME =
							System.currentTimeMillis() / 1000;
					Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION = true;
				}
			}
		};
		tracker.setPreRollAdListener(preRollAdListener);
		tracker.setOverlayAdListener(overlayAdListener);
	}

	public void setAdCmsDataHandler(AdCMSDataHandler adCMSDataHandler) {
		adCmsDataHandler = adCMSDataHandler;
	}

	/**
	 * Must be set before ads load, since it is both passed to the CMS handler and checked against
	 * the denied channels.
	 */
	public void setChannelData(BasePlayDataFormat playerDataFormat) {
		mCurrentPlayData = playerDataFormat;
	}

	public void sendTimeMetaData(String data) {
		// Passes the raw metadata value to the tracker before it is parsed locally.
		tracker.haldleMetaData(data);
	}

	public AdCMSDataHandler getAdCmsDataHandler() {
		return adCmsDataHandler;
	}
}
