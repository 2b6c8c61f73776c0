/*
 * Keeps queues of pre-roll and overlay ad policies, copied from VAST_AD_POLICY by initializeAds.
 * Each load call takes the head entry and clones it. For live channels or short clips it adds the
 * play data's query parameters to the clone's URL and backup URL, then hands the clone to
 * VastAdLoader, which reports back through IAdReceiveListener. The head entry is removed after
 * every attempt. The static PreRollAdIndex is shared state that this class advances, resets and
 * reads to skip pre-rolls played before a click or pause. Loads before initializeAds find null
 * queues and report failure.
 */
package kr.co.ralrorio.ad.handler;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.listener.IAdReceiveListener;
import kr.co.ralrorio.ad.listener.IVastAdLoadListener;
import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientAdWrapper;
import kr.co.ralrorio.ad.model.playerdataformat.BasePlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.ChannelPlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.HotClipPlayDataFormat;
import kr.co.ralrorio.ad.model.vast2.VastAdLoader;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyOverlay;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicyVideo;

/**
 * VAST 광고 정보를 담당하는 Handler.
 */
public class AdCMSDataHandler {
	/**
	 * One client, created in the constructor and shared with mVastAdLoader.
	 */
	private AsyncHttpClientAdWrapper mHttpClient;
	private VastAdLoader mVastAdLoader;
	/**
	 * Queue whose head is the next pre-roll to load; null until initializeAds, and null again
	 * after removePreRollAds.
	 */
	private List<VastPlayerPolicyVideo> mPreRolls;
	private List<VastPlayerPolicyOverlay> mOverlays;

	public AdCMSDataHandler(Context context) {
		mHttpClient = new AsyncHttpClientAdWrapper(context, Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
		mVastAdLoader = new VastAdLoader(mHttpClient);
	}

	public void initializeAds() {
		if (Vast2StaticVariables.IS_AD_ON) {
			// Copying into new LinkedLists means removing played entries leaves the global policy
			// lists intact, so calling this again refills both queues.
			mPreRolls = new LinkedList<VastPlayerPolicyVideo>(Vast2StaticVariables.VAST_AD_POLICY.getPreRolls());
			mOverlays = new LinkedList<VastPlayerPolicyOverlay>(Vast2StaticVariables.VAST_AD_POLICY.getOverlays());
		} else {
			mPreRolls = new LinkedList<VastPlayerPolicyVideo>();
			mOverlays = new LinkedList<VastPlayerPolicyOverlay>();
		}

		// Publishes how many pre-rolls this session will try into the shared index state.
		Vast2StaticVariables.PreRollAdIndex.globalPreRollCount = mPreRolls.size();
	}

	public boolean hasNextPreRollAd() {
		return mPreRolls != null && mPreRolls.size() > 0;
	}

	public void loadPreRollAd(final BasePlayDataFormat playDataFormat, final IAdReceiveListener listener) {
		if (hasNextPreRollAd() == false) {
			listener.onFailed(new Exception("It doens't have next Pre-Roll ad."));
			return;
		}

		VastPlayerPolicyVideo preRoll = null;
		try {
			// Skip the pre-rolls already played before a click or pause
			if (Vast2StaticVariables.PreRollAdIndex.isClickedPreRollAd() || Vast2StaticVariables.PreRollAdIndex.isPreRollPause) {
				// The index counts pre-rolls already played, so that many heads are dropped. For
				// example, index 2 with three queued leaves only the third.
				int index = Vast2StaticVariables.PreRollAdIndex.getPreRollAdIndexPos();
				for (int i = 0; i < index; i++) {
					mPreRolls.remove(0);
					if (hasNextPreRollAd() == false) {
						listener.onFailed(new Exception("It doens't have next Pre-Roll ad."));
						// Running out while skipping also clears the shared position and click
						// flag. Because preRoll is still null, the finally block neither removes
						// nor counts anything.
						Vast2StaticVariables.PreRollAdIndex.initPreRollAdIndexPos();
						Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(false);
						return;
					}
				}
				// Clearing both flags makes the skip happen only once per click or pause.
				Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(false);
				Vast2StaticVariables.PreRollAdIndex.isPreRollPause = false;
			}

			preRoll = mPreRolls.get(0);
			// URL changes go to a clone so the queued policy entry keeps its base URLs.
			VastPlayerPolicyVideo copyPreRoll = preRoll.clone();

			String preRollUrl = copyPreRoll.getUrl();
			// Keeps the clone's backup URL unless the category and type match below, and it then
			// replaces the clone's backup URL.
			String preRollBackupUrl = copyPreRoll.getBackupUrl();
			// Parameters are added only for category "live" with a ChannelPlayDataFormat or
			// "shortclip" with a HotClipPlayDataFormat. Otherwise both URLs pass through
			// unchanged.
			if (playDataFormat != null) {
				String vodCategory = playDataFormat.getVod_cat();
				if (TextUtils.equals(vodCategory, "live") && playDataFormat instanceof ChannelPlayDataFormat) {
					if (copyPreRoll.getBackupUrl().contains("?")) {
						preRollBackupUrl = copyPreRoll.getBackupUrl() + '&' + ((ChannelPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					} else {
						preRollBackupUrl = copyPreRoll.getBackupUrl() + '?' + ((ChannelPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					}

					if (preRollUrl.contains("?")) {
						preRollUrl += '&' + ((ChannelPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					} else {
						preRollUrl += '?' + ((ChannelPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					}
				} else if (TextUtils.equals(vodCategory, "shortclip") && playDataFormat instanceof HotClipPlayDataFormat) {
					if (copyPreRoll.getBackupUrl().contains("?")) {
						preRollBackupUrl = copyPreRoll.getBackupUrl() + '&' + ((HotClipPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					} else {
						preRollBackupUrl = copyPreRoll.getBackupUrl() + '?' + ((HotClipPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					}

					if (preRollUrl.contains("?")) {
						preRollUrl += '&' + ((HotClipPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					} else {
						preRollUrl += '?' + ((HotClipPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					}
				}
			}
			copyPreRoll.setUrl(preRollUrl);
			copyPreRoll.setBackupUrl(preRollBackupUrl);

			// The load is asynchronous. On success the play data is attached to the ad format
			// before the caller is told.
			mVastAdLoader.loadVastAd(copyPreRoll, new IVastAdLoadListener() {
				@Override
				public void onSuccess(BaseAdFormat adformat) {
					adformat.setPlayDataParamUrl(playDataFormat);
					listener.onComplete(adformat);
				}

				@Override
				public void onFailure(Throwable e) {
					listener.onFailed(e);
				}
			});
		} catch (Exception e) {
			// Any exception thrown while cloning or building URLs reaches the caller as onFailed.
			listener.onFailed(e);
		} finally {
			// Runs as soon as the request is issued, before its result arrives. The head is
			// consumed and the shared position advanced whether the load later succeeds or fails.
			if (preRoll != null) {
				mPreRolls.remove(preRoll);
				int currIndex = Vast2StaticVariables.PreRollAdIndex.getPreRollAdIndexPos();
				Vast2StaticVariables.PreRollAdIndex.setPreRollAdIndexPos(currIndex + 1);
			}
		}
	}

	/**
	 * Nulls the queue so hasNextPreRollAd stays false until initializeAds runs again, and resets
	 * the shared position and click flag.
	 */
	public void removePreRollAds() {
		if (mPreRolls != null) {
			mPreRolls.clear();
			mPreRolls = null;
		}
		Vast2StaticVariables.PreRollAdIndex.initPreRollAdIndexPos();
		Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(false);
	}

	/**
	 * Overlay 광고를 Load 하는 메소드.
	 */
	public void loadOverlayAd(final BasePlayDataFormat playDataFormat, final IAdReceiveListener listener) {
		// Works like loadPreRollAd, but with no skip step and no shared position.
		if (hasNextOverlayAd() == false) {
			listener.onFailed(new Exception("It doens't have next Overlay ad."));
			return;
		}

		// Read outside the try, so the finally block can always remove this same entry.
		VastPlayerPolicyOverlay overlay = mOverlays.get(0);
		try {
			VastPlayerPolicyOverlay copyOverlay = overlay.clone();

			String overlayUrl = copyOverlay.getUrl();
			String overlayBackupUrl = copyOverlay.getBackupUrl();
			if (playDataFormat != null) {
				String vodCategory = playDataFormat.getVod_cat();
				if (TextUtils.equals(vodCategory, "live") && playDataFormat instanceof ChannelPlayDataFormat) {
					// The ternary picks "&" when the URL already has a query and "?" otherwise.
					overlayBackupUrl = copyOverlay.getBackupUrl() + (copyOverlay.getBackupUrl().contains("?") ? '&' : '?') + ((ChannelPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					overlayUrl += (overlayUrl.contains("?") ? '&' : '?') + ((ChannelPlayDataFormat) playDataFormat).getPlayDataUrlParams();
				} else if (TextUtils.equals(vodCategory, "shortclip") && playDataFormat instanceof HotClipPlayDataFormat) {
					overlayBackupUrl = copyOverlay.getBackupUrl() + (copyOverlay.getBackupUrl().contains("?") ? '&' : '?') + ((HotClipPlayDataFormat) playDataFormat).getPlayDataUrlParams();
					overlayUrl += (overlayUrl.contains("?") ? '&' : '?') + ((HotClipPlayDataFormat) playDataFormat).getPlayDataUrlParams();
				}
			}
			copyOverlay.setUrl(overlayUrl);
			copyOverlay.setBackupUrl(overlayBackupUrl);

			mVastAdLoader.loadVastAd(copyOverlay, new IVastAdLoadListener() {
				@Override
				public void onSuccess(BaseAdFormat adformat) {
					adformat.setPlayDataParamUrl(playDataFormat);
					listener.onComplete(adformat);
				}

				@Override
				public void onFailure(Throwable e) {
					listener.onFailed(e);
				}
			});
		} catch (Exception e) {
			listener.onFailed(e);
		} finally {
			// The overlay is dropped from the queue whatever the outcome, so each entry is tried
			// once.
			mOverlays.remove(overlay);
		}
	}

	public boolean hasNextOverlayAd() {
		return mOverlays != null && mOverlays.size() > 0;
	}
}
