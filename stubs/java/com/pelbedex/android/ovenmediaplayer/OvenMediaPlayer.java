/*
 * Stand-in for the video renderer library com.pelbedex.android.ovenmediaplayer, which no package
 * registry serves: written for this project from the calls the app makes. It fetches and decodes
 * nothing and shows no picture; it keeps a player's state and time and reports it through the
 * listeners, on the main looper, as the renderer would.
 */
package com.pelbedex.android.ovenmediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * A media player without media. setDisplay sets it up (init complete); prepare opens the data
 * source (an address with a scheme, else an open error) and reports the display size and
 * "prepared"; start runs the clock (buffering 100) until the end of the source, then reports
 * completion. All times are in milliseconds. The length of a source is its query parameter
 * duration, in seconds (0: a live stream, which never ends), else DEFAULT_DURATION_MS. Timed
 * metadata is never reported, since no stream is read.
 */
public class OvenMediaPlayer {
	private static final String TAG = "OvenMediaPlayer";

	public static final int DEFAULT_DURATION_MS = 30000;
	public static final int VIDEO_WIDTH = 1280, VIDEO_HEIGHT = 720;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;

	private OvenInitCompleteListener initCompleteListener;
	private OvenPreparedListener preparedListener;
	private OvenErrorListener errorListener;
	private OvenCompletionListener completionListener;
	private OvenBufferingListener bufferingListener;
	private OvenSeekCompleteListener seekCompleteListener;
	private OvenDisplayChangeListener displayChangeListener;
	private OvenLogListener logListener;
	private OvenTimedMetadataUpdatedListener timedMetadataListener;

	private boolean systemLogDisable;
	private boolean screenOnWhilePlaying;
	private String userAgent = getDefaultUserAgent();
	private boolean hardwareCodecVideo;
	private boolean hardwareCodecAudio;

	private SurfaceHolder display;
	private boolean initStarted;
	private boolean initialized;
	private boolean released;

	private String dataSource;
	private int startPosition;
	private boolean prepared;
	private boolean playing;
	private boolean pausedByLifecycle;
	private int duration;
	// position at playingSince (uptime) while playing, the current position otherwise
	private int position;
	private long playingSince;

	private final Runnable endOfSource = new Runnable() {
		@Override
		public void run() {
			position = duration;
			playing = false;
			log("completion at " + duration);
			onCompletion();
		}
	};

	public OvenMediaPlayer(Context context) {
		this.context = context;
	}

	public static String getDefaultUserAgent() {
		String agent = System.getProperty("http.agent");
		return agent != null ? agent : "Android";
	}

	// ----------------------------------------------------------------- display and set-up
	public void setDisplay(SurfaceHolder holder) {
		display = holder;
		if (holder != null && !initStarted) {
			initStarted = true;
			post(new Runnable() {
				@Override
				public void run() {
					initialized = true;
					log("init complete");
					if (initCompleteListener != null) initCompleteListener.onInitComplete(OvenMediaPlayer.this);
				}
			});
		}
	}

	public void clearDisplay() {
		display = null;
	}

	public SurfaceHolder getDisplayHolder() {
		return display;
	}

	public boolean isInitalized() {
		return initialized;
	}

	// ----------------------------------------------------------------- playback
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
		prepared = false;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public boolean prepare() {
		handler.removeCallbacks(endOfSource);
		playing = false;
		Uri uri = TextUtils.isEmpty(dataSource) ? null : Uri.parse(dataSource);
		if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
			prepared = false;
			log("cannot open " + dataSource);
			postError(OvenErrorCode.OVEN_ERROR_OPEN_FAILED);
			return false;
		}
		duration = durationOf(uri);
		position = duration > 0 ? Math.min(startPosition, duration) : startPosition;
		prepared = true;
		log("prepared " + dataSource + ", duration " + duration);
		post(new Runnable() {
			@Override
			public void run() {
				if (display != null && displayChangeListener != null) {
					displayChangeListener.onDisplayChange(OvenMediaPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT);
				}
				if (preparedListener != null) preparedListener.onPrepared(OvenMediaPlayer.this, true);
			}
		});
		return true;
	}

	public boolean start() {
		if (!prepared) return false;
		if (!playing) {
			playing = true;
			playingSince = SystemClock.uptimeMillis();
			scheduleEnd();
			log("start at " + position);
			post(new Runnable() {
				@Override
				public void run() {
					if (bufferingListener != null) bufferingListener.onBuffering(OvenMediaPlayer.this, 100);
				}
			});
		}
		return true;
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(endOfSource);
			log("pause at " + position);
		}
	}

	public void stop() {
		position = getCurrentPosition();
		playing = false;
		prepared = false;
		handler.removeCallbacks(endOfSource);
		log("stop");
	}

	public void reset() {
		stop();
		dataSource = null;
		startPosition = 0;
		position = 0;
		duration = 0;
	}

	public void release() {
		reset();
		released = true;
		display = null;
		handler.removeCallbacksAndMessages(null);
	}

	public void seekTo(int msec) {
		if (!prepared) return;
		position = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
		if (playing) {
			playingSince = SystemClock.uptimeMillis();
			scheduleEnd();
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(OvenMediaPlayer.this);
			}
		});
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getDuration() {
		return duration;
	}

	public int getCurrentPosition() {
		if (!playing) return position;
		long now = position + (SystemClock.uptimeMillis() - playingSince);
		return (int) (duration > 0 ? Math.min(now, duration) : now);
	}

	// ----------------------------------------------------------------- events (subclasses may override)
	public void onCompletion() {
		if (completionListener != null) completionListener.onCompletion(this);
	}

	public void onError(int code) {
		if (errorListener != null) errorListener.onError(this, code);
	}

	// ----------------------------------------------------------------- activity lifecycle
	public void onResume() {
		if (pausedByLifecycle) {
			pausedByLifecycle = false;
			start();
		}
	}

	public void onPause() {
		if (playing) {
			pausedByLifecycle = true;
			pause();
		}
	}

	public void onDestroy() {
		release();
	}

	// ----------------------------------------------------------------- listeners and settings
	public void setInitCompleteListener(OvenInitCompleteListener listener) {
		initCompleteListener = listener;
	}

	public void setOnPreparedListener(OvenPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnErrorListener(OvenErrorListener listener) {
		errorListener = listener;
	}

	public void setOnCompletionListener(OvenCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnBufferingUpdateListener(OvenBufferingListener listener) {
		bufferingListener = listener;
	}

	public void setOnSeekCompleteListener(OvenSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setDisplayChangeListener(OvenDisplayChangeListener listener) {
		displayChangeListener = listener;
	}

	public void setOnLogListener(OvenLogListener listener) {
		logListener = listener;
	}

	public void setOnTimedMetadataUpdateListener(OvenTimedMetadataUpdatedListener listener) {
		timedMetadataListener = listener;
	}

	public void setSystemLogDisable(boolean disable) {
		systemLogDisable = disable;
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		screenOnWhilePlaying = screenOn;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setUseHardwareCodecVideo(boolean use) {
		hardwareCodecVideo = use;
	}

	public void setUseHardwareCodecAudio(boolean use) {
		hardwareCodecAudio = use;
	}

	// ----------------------------------------------------------------- inside
	private static int durationOf(Uri uri) {
		try {
			String seconds = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
			if (seconds != null) return (int) Math.round(Double.parseDouble(seconds) * 1000);
		} catch (NumberFormatException e) {
		}
		return DEFAULT_DURATION_MS;
	}

	private void scheduleEnd() {
		handler.removeCallbacks(endOfSource);
		if (playing && duration > 0) {
			handler.postDelayed(endOfSource, duration - getCurrentPosition());
		}
	}

	private void postError(final int code) {
		post(new Runnable() {
			@Override
			public void run() {
				onError(code);
			}
		});
	}

	private void post(Runnable event) {
		if (!released) handler.post(event);
	}

	private void log(final String message) {
		if (!systemLogDisable) Log.d(TAG, message);
		if (logListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (logListener != null) logListener.onLog(OvenMediaPlayer.this, Log.DEBUG, message);
				}
			});
		}
	}
}
