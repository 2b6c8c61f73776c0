/*
 * Drives ad tracking by polling the player every 500 ms on the player's handler. It fires tracking
 * pings and listener callbacks at set points in playback. initializeAllPipeline starts a sequence
 * of ads and setTrackingAdFormat loads each ad, which builds three maps: events (tracking URLs by
 * event name), callbacks (millisecond offsets from the ad's start) and totalDurationCallbacks (a
 * time window measured from the sequence start). run() then fires and removes entries as their
 * thresholds pass, and stops rescheduling once all three maps are empty. run() needs
 * setTrackingAdFormat to have been called first, because the maps are null until then.
 */
package kr.co.ralrorio.ad.handler;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.listener.IOverlayAdListener;
import kr.co.ralrorio.ad.listener.IPreRollAdListener;
import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;
import kr.co.ralrorio.ad.model.adformat.OverlayAdFormat;
import kr.co.ralrorio.ad.model.adformat.VideoAdFormat;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientAdWrapper;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientTransaction;
import kr.co.ralrorio.ad.model.communicator.IAsyncHttpResponseListener;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;
import kr.co.ralrorio.ad.oven.AdOvenMediaPlayer;
import kr.co.ralrorio.ad.utils.A1LogUtil;

public class VideoTrackingController implements Runnable {

    private static final String TAG = VideoTrackingController.class.getSimpleName();

    /**
     * Set to true by run(); nothing in this class sets it back.
     */
    public boolean isRun = false;

    private Context context;
    private AdOvenMediaPlayer player;
    private IPreRollAdListener preRollAdListener;
    private IOverlayAdListener overlayAdListener;

    /**
     * Each entry is removed once its URLs are pinged, so every event fires at most once per ad.
     */
    private Map<String, List<String>> events;
    /**
     * Each value is a millisecond offset from startTime; the entry's callback fires on the first
     * tick after that offset passes.
     */
    private Map<String, Integer> callbacks;
    /**
     * Reset for each ad by initializeAnAdFormat; callbacks are measured from here.
     */
    private Date startTime;
    /**
     * Set only in initializeAllPipeline, so it spans every ad loaded afterwards; the skip window
     * is measured from here.
     */
    private Date preRollStartTime;
    /**
     * Running sum of video durations, added by mergeTotalDuration and reset to zero by
     * initializeAllPipeline.
     */
    private int totalDuration;

    /**
     * Makes mergeTotalDuration add the current ad's duration only once; cleared for each new ad.
     */
    private boolean isMergedDuration;

    /**
     * Each value holds a start and an end offset under the EVENT_KEY_DURATION_START and
     * EVENT_KEY_DURATION_END keys.
     */
    private Map<String, Map<String, Integer>> totalDurationCallbacks;

    private BaseAdFormat adformat;
    /**
     * Filled in asynchronously by the overlay download, so it stays null until that download
     * succeeds, and onStart receives null if the start offset passes first.
     */
    private Bitmap overlayBitmap = null;

    public VideoTrackingController(Context context, AdOvenMediaPlayer player) {
        this.context = context;
        this.player = player;
    }

    public void setPreRollAdListener(IPreRollAdListener preRollAdListener) {
        this.preRollAdListener = preRollAdListener;
    }

    public void setOverlayAdListener(IOverlayAdListener overlayAdListener) {
        this.overlayAdListener = overlayAdListener;
    }

    // Reschedules itself every 500 ms while anything is left to track.
    @Override
    public void run() {
        isRun = true;
        trackingEvents();
        trackingCallbacks();
        trackingTotalPositionCallbacks();

        // The three tracking steps run first, so an entry removed on this tick can end the loop
        // right away instead of one tick later.
        if (hasTrackingTargets()) {
            player.handler.postDelayed(this, 500);
        } else {
            removeCallbacks();
        }
    }

    public void removeCallbacks() {
        // Drops any pending repost of this runnable, so a loop for the previous ad does not keep
        // running against maps that are being replaced.
        player.handler.removeCallbacks(this);
    }

    public boolean hasTrackingTargets() {
        return events.size() > 0 || callbacks.size() > 0 || totalDurationCallbacks.size() > 0;
    }

    /**
     * Synchronized together with mergeTotalDuration, since both write totalDuration.
     */
    public synchronized void initializeAllPipeline() {
        this.totalDuration = 0;

        totalDurationCallbacks = new HashMap<String, Map<String, Integer>>();
        preRollStartTime = new Date();
    }

    public void initializeAnAdFormat() {
        // Starts each ad with empty maps; setCallbacks keeps this empty callbacks map when the ad
        // is neither a video nor an overlay format.
        this.events = new HashMap<String, List<String>>();
        this.callbacks = new HashMap<String, Integer>();
        this.isMergedDuration = false;
        this.startTime = new Date();
    }

    public void setTrackingAdFormat(BaseAdFormat adformat) {
        // The order matters here: stop the loop, reset the per-ad state, rebuild all three maps,
        // and only then store the ad that the callbacks will check.
        removeCallbacks();
        initializeAnAdFormat();
        setEvents(adformat);
        setCallbacks(adformat);
        // The skip window is rebuilt for every ad but still measured from preRollStartTime, not
        // from this ad's start.
        setTotalDurationCallbacks(Vast2StaticVariables.VAST_AD_POLICY);

        this.adformat = adformat;
        if (adformat instanceof OverlayAdFormat) {
            overlayBitmap = null;
            // The cast makes Java pick the OverlayAdFormat overload, which starts the image
            // download instead of calling this method again.
            setTrackingAdFormat((OverlayAdFormat) adformat);
        }
    }

    public void setTrackingAdFormat(OverlayAdFormat adformat) {
        // On failure the stack trace is printed and overlayBitmap stays null.
        AsyncHttpClientTransaction asyncData = new AsyncHttpClientTransaction(adformat.getResourceUrl(), new IAsyncHttpResponseListener() {

            @Override
            public void onSuccess(AsyncHttpClientTransaction request) {
                overlayBitmap = request.getBitmap();
            }

            @Override
            public void onFailure(AsyncHttpClientTransaction request) {
                request.getException().printStackTrace();
            }
        });
        AsyncHttpClientAdWrapper asyncHttpWrapper = new AsyncHttpClientAdWrapper(context, Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
        asyncHttpWrapper.requestBitmap(asyncData);
    }

    private void setEvents(BaseAdFormat adformat) {
        Map<String, List<String>> events = new HashMap<String, List<String>>();

        // Only non-empty URL lists are added, so an empty list never keeps hasTrackingTargets
        // true.
        if (adformat.getImpressionUrls().size() > 0) {
            events.put(Vast2StaticVariables.EVENT_IMPRESSION, adformat.getImpressionUrls());
        }
        // Click and skip entries are never fired by trackingEvents. They stay until a caller
        // passes them to trackingEvent, and until then the polling loop keeps running.
        if (adformat.getClickUrls().size() > 0) {
            events.put(Vast2StaticVariables.EVENT_CLICK, adformat.getClickUrls());
        }

        if (adformat instanceof VideoAdFormat) {
            VideoAdFormat videoAdFormat = (VideoAdFormat) adformat;

            if (videoAdFormat.getCPVPointUrls().size() > 0) {
                events.put(Vast2StaticVariables.EVENT_CPV, videoAdFormat.getCPVPointUrls());
            }
            if (videoAdFormat.getStartPointUrls().size() > 0) {
                events.put(Vast2StaticVariables.EVENT_START, videoAdFormat.getStartPointUrls());
            }
            if (videoAdFormat.getFirstPointUrls().size() > 0) {
                events.put(Vast2StaticVariables.EVENT_FIRSTQUARTILE, videoAdFormat.getFirstPointUrls());
            }
            if (videoAdFormat.getMidPointUrls().size() > 0) {
                events.put(Vast2StaticVariables.EVENT_MIDPOINT, videoAdFormat.getMidPointUrls());
            }
            if (videoAdFormat.getThirdPointUrls().size() > 0) {
                events.put(Vast2StaticVariables.EVENT_THIRDQUARTILE, videoAdFormat.getThirdPointUrls());
            }
            if (videoAdFormat.getEndPointUrls().size() > 0) {
                events.put(Vast2StaticVariables.EVENT_COMPLETE, videoAdFormat.getEndPointUrls());
            }

            if (videoAdFormat.getSkipPointUrls().size() > 0) {
                events.put(Vast2StaticVariables.EVENT_SKIP, videoAdFormat.getSkipPointUrls());
            }
        }

        this.events = events;
    }

    private void setCallbacks(BaseAdFormat adformat) {
        if (adformat instanceof VideoAdFormat) {
            setCallbacks((VideoAdFormat) adformat);
        } else if (adformat instanceof OverlayAdFormat) {
            setCallbacks((OverlayAdFormat) adformat);
        }
    }

    private void setCallbacks(VideoAdFormat adformat) {
        Map<String, Integer> callbacks = new HashMap<String, Integer>();

        if (adformat.isAvailableAd()) {
            callbacks.put(Vast2StaticVariables.EVENT_VIDEO_SKIP_SHOW, adformat.getSkipBtnShown());
            // The skip becomes available at show time plus the count: a shown offset of 5000 and a
            // count of 3000 give 8000. trackingCallback only notifies listeners for overlay ads,
            // so for a video ad these entries are just removed once their time passes.
            callbacks.put(Vast2StaticVariables.EVENT_VIDEO_SKIP_AVAILABLE, adformat.getSkipBtnCount() + adformat.getSkipBtnShown());
        }

        this.callbacks = callbacks;
    }

    private void setCallbacks(OverlayAdFormat adformat) {
        Map<String, Integer> callbacks = new HashMap<String, Integer>();

        if (adformat.isAvailableAd()) {
            callbacks.put(Vast2StaticVariables.EVENT_OVERLAY_START, adformat.getOverlayShow());
            callbacks.put(Vast2StaticVariables.EVENT_OVERLAY_CLOSEBTN, adformat.getCloseBtnShow());
            callbacks.put(Vast2StaticVariables.EVENT_OVERLAY_DESTROY, adformat.getOverlayHide());
        }

        this.callbacks = callbacks;
    }

    private void setTotalDurationCallbacks(VastPlayerPolicy vastPlayerPolicy) {
        Map<String, Map<String, Integer>> totalDurationCallbacks = new HashMap<String, Map<String, Integer>>();

        Map<String, Integer> skipMessageDuration = new HashMap<String, Integer>();
        skipMessageDuration.put(Vast2StaticVariables.EVENT_KEY_DURATION_START, vastPlayerPolicy.getPreRollWhenSkipMessage());
        // The window runs from the skip message time to that time plus the delay before the button
        // is available: 5000 and 3000 give a window of 5000 to 8000 ms after the sequence start.
        skipMessageDuration.put(Vast2StaticVariables.EVENT_KEY_DURATION_END, vastPlayerPolicy.getPreRollWhenSkipMessage() + vastPlayerPolicy.getPreRollWhenSkipButtonAvailAfterMessageShown());

        totalDurationCallbacks.put(Vast2StaticVariables.EVENT_VIDEO_SKIP_DURATION, skipMessageDuration);

        this.totalDurationCallbacks = totalDurationCallbacks;
    }

    /**
     * The entry is removed after sending, so calling this again for the same event does nothing.
     * Any exception is printed and not rethrown.
     */
    public void trackingEvent(String event) {
        try {
            List<String> trackingUrls = events.get(event);
            if (trackingUrls != null) {
                A1LogUtil.i(TAG, "Send Tracking Event : " + event);
                for (String trackingURL : trackingUrls) {
                    A1LogUtil.i(TAG, "trackingURL : " + trackingURL);
                    pingOnBackgroundThread(trackingURL);
                }

                events.remove(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackingCallback(String event) {
        if (adformat instanceof OverlayAdFormat) {
            OverlayAdFormat overlayAdformat = (OverlayAdFormat) adformat;
            // These == checks compare references, which match here because the map keys are these
            // same constant objects.
            if (event == Vast2StaticVariables.EVENT_OVERLAY_START) {
                if (overlayAdListener != null) {
                    overlayAdListener.onStart(overlayAdformat, overlayBitmap);
                }
            } else if (event == Vast2StaticVariables.EVENT_OVERLAY_CLOSEBTN) {
                if (overlayAdListener != null) overlayAdListener.onCloseAvailable(overlayAdformat);
            } else if (event == Vast2StaticVariables.EVENT_OVERLAY_DESTROY) {
                if (overlayAdListener != null) overlayAdListener.onDestroy(overlayAdformat);
            }
        }

        // The entry is removed whether or not a listener is set, so each callback gets only one
        // chance to fire.
        callbacks.remove(event);
    }

    private void trackingTotalDurationCallback(String event, int remainingTime) {
        if (adformat instanceof VideoAdFormat) {
            VideoAdFormat videoAdFormat = (VideoAdFormat) adformat;
            if (event == Vast2StaticVariables.EVENT_VIDEO_SKIP_DURATION) {
                // While time remains and skipping is not yet enabled, this reports the countdown
                // on every tick and keeps the entry. Otherwise it enables skip, removes the entry
                // and reports that skip is available. A remainingTime of 0 also takes the else
                // branch.
                if (remainingTime > 0 && !Vast2StaticVariables.IS_VIDEO_ADS_SKIP_ENABLE && !Vast2StaticVariables.PreRollAdIndex.isEnableProllSkip()) {
                    if (preRollAdListener != null)
                        preRollAdListener.onSkipShown(videoAdFormat, remainingTime);
                } else {
                    Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(true);
                    totalDurationCallbacks.remove(event);
                    if (preRollAdListener != null)
                        preRollAdListener.onSkipAvailable(videoAdFormat);
                }
            }
        }
    }

    private void pingOnBackgroundThread(String trackingURL) {
        // A null or blank URL is ignored; every ping uses its own wrapper instance.
        if (trackingURL == null || trackingURL.trim().isEmpty()) return;
        AsyncHttpClientTransaction asyncData = new AsyncHttpClientTransaction(trackingURL, new IAsyncHttpResponseListener() {

            @Override
            public void onSuccess(AsyncHttpClientTransaction request) {
                A1LogUtil.i(TAG, "Tracking Send Success");
            }

            @Override
            public void onFailure(AsyncHttpClientTransaction request) {
                request.getException().printStackTrace();
                A1LogUtil.e(TAG, "Tracking Send Fail");
            }
        });
        AsyncHttpClientAdWrapper asyncHttpWrapper = new AsyncHttpClientAdWrapper(context, Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
        asyncHttpWrapper.request(asyncData);
    }

    private Integer getCurrentMilliSeconds() {
        Date currentTime = new Date();
        // The cast to int holds for offsets up to about 24 days.
        return (int) (currentTime.getTime() - startTime.getTime());
    }

    private Integer getPreRollMilliSeconds() {
        Date currentTime = new Date();
        return (int) (currentTime.getTime() - preRollStartTime.getTime());
    }

    private void trackingEvents() {
        int videoLength = player.getDuration();
        // A duration of zero or less, such as before the media is ready, skips this tick.
        if (videoLength > 0) {
            int videoCurrentPosition = player.getCurrentPosition();

            double currentPercentage = (double) videoCurrentPosition / videoLength;

            float startPoint = 0F;
            float firstPoint = 0.25F;
            float secondPoint = 0.5F;
            float thirdPoint = 0.75F;
            // CPV is counted once playback passes 10 seconds
            float cpvPoint = 10000F;

            // This compares a position in milliseconds, so CPV fires on the first tick past 10
            // seconds whatever the video's length.
            if (videoCurrentPosition > cpvPoint) {
                trackingEvent(Vast2StaticVariables.EVENT_CPV);
            }
            // Each tick fires at most one of these, the one for the highest threshold passed. With
            // a duration of 20000 and a position of 11000, the ratio is 0.55, so the midpoint
            // fires, and CPV fires too since 11000 is past 10000.
            if (currentPercentage > thirdPoint) {
                trackingEvent(Vast2StaticVariables.EVENT_THIRDQUARTILE);
            } else if (currentPercentage > secondPoint) {
                trackingEvent(Vast2StaticVariables.EVENT_MIDPOINT);
            } else if (currentPercentage > firstPoint) {
                trackingEvent(Vast2StaticVariables.EVENT_FIRSTQUARTILE);
            } else if (currentPercentage > startPoint) {
                trackingEvent(Vast2StaticVariables.EVENT_START);
            }
        }
    }

    private void trackingCallbacks() {
        if (this.callbacks != null) {
            // The loop iterates over a copy because trackingCallback removes entries from
            // this.callbacks during the loop.
            Map<String, Integer> hashMap = new HashMap<String, Integer>(this.callbacks);
            Set<String> keys = hashMap.keySet();
            for (String event : keys) {
                Integer milliSeconds = hashMap.get(event);
                // The elapsed time is read again for each key; a callback fires only once its
                // offset has been strictly passed.
                Integer currentMilliSeconds = getCurrentMilliSeconds();
                if (currentMilliSeconds > milliSeconds) {
                    trackingCallback(event);
                }
            }
        }
    }

    private void trackingTotalPositionCallbacks() {
        int videoLength = player.getDuration();
        if (videoLength > 0) {

            // A copy again, since trackingTotalDurationCallback can remove the entry being
            // visited.
            Map<String, Map<String, Integer>> hashMap = new HashMap<String, Map<String, Integer>>(this.totalDurationCallbacks);
            Set<String> keys = hashMap.keySet();
            for (String event : keys) {
                int currentMilliSeconds = getPreRollMilliSeconds();
                Map<String, Integer> durationContainer = hashMap.get(event);
                int startTime = durationContainer.get(Vast2StaticVariables.EVENT_KEY_DURATION_START);
                int endTime = durationContainer.get(Vast2StaticVariables.EVENT_KEY_DURATION_END);
                if (startTime < currentMilliSeconds && endTime > currentMilliSeconds) {
                    // Integer division rounds down. With an end of 8000 and an elapsed time of
                    // 7300 this gives 0, so skip is made available up to one second before the end
                    // time.
                    Integer remainingTime = Integer.valueOf((endTime - currentMilliSeconds) / 1000);
                    trackingTotalDurationCallback(event, remainingTime);
                } else if (endTime <= currentMilliSeconds) {
                    // Once the window has ended, -1 forces the skip-available branch.
                    trackingTotalDurationCallback(event, -1);
                }
            }
        }
    }

    private synchronized void mergeTotalDuration() {
        if (adformat instanceof VideoAdFormat) {
            int videoLength = player.getDuration();
            // A duration of zero or less means the length is not known yet, so a later call can
            // still add it.
            if (videoLength > 0 && !this.isMergedDuration) {
                this.totalDuration += videoLength;
                this.isMergedDuration = true;
            }
        }
    }

    /**
     * Splits the metadata on '^' and takes the first segment that contains adImpressionUrl. It
     * strips that prefix and the brackets, then pings each comma-separated URL:
     * "x=1^adImpressionUrl=[u1,u2]" sends u1 and u2. If no segment matches, no non-blank URL is
     * left, so nothing is sent.
     */
    public void haldleMetaData(String metaData) {
        try {
            String metaDataTrim = metaData.trim();
            String[] metas = metaDataTrim.split("\\^");

            String impressionString = "";
            for (String meta : metas) {
                if (meta.contains("adImpressionUrl")) {
                    meta = meta.replaceFirst("adImpressionUrl=", "");
                    impressionString = meta;
                    // Only the first matching segment is used.
                    break;
                }
            }
            String[] adImpressions = impressionString.replaceAll("\\[", "").replaceAll("\\]", "").split(",");
            for (String impression : adImpressions) {
                // The blank check uses a trimmed copy, but each URL is sent exactly as split.
                if (impression.trim().isEmpty()) continue;
                A1LogUtil.i(TAG, "META Impression URL : " + impression);
                AsyncHttpClientTransaction asyncData = new AsyncHttpClientTransaction(impression, new IAsyncHttpResponseListener() {

                    @Override
                    public void onSuccess(AsyncHttpClientTransaction request) {
                        A1LogUtil.i(TAG, "Send Impression Success");
                    }

                    @Override
                    public void onFailure(AsyncHttpClientTransaction request) {
                        request.getException().printStackTrace();
                    }
                });
                AsyncHttpClientAdWrapper asyncHttpWrapper = new AsyncHttpClientAdWrapper(context, Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
                asyncHttpWrapper.request(asyncData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
