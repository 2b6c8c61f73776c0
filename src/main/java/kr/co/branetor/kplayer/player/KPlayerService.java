/*
 * Runs one ad-capable AdOvenMediaPlayer inside a bound Android service and gives clients either a
 * video surface or an audio view attached to it. Clients use KPlayerBinder: they register a
 * KPlayerUpdateListener, ask for a view (which creates the player), then call start, which may
 * play a pre-roll ad before the real URL. Player callbacks update the shared status field and are
 * relayed to the listener, with status changes posted to the main thread through mMainHandler. A
 * broadcast receiver and a phone-call listener stop playback from outside, and stopping releases
 * the views and their player. If the player exists but is not yet initialised, the URL is held in
 * afterInitRealPlayUrl and played from the init-complete callback.
 */
package kr.co.branetor.kplayer.player;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelbedex.android.ovenmediaplayer.OvenBufferingListener;
import com.pelbedex.android.ovenmediaplayer.OvenCompletionListener;
import com.pelbedex.android.ovenmediaplayer.OvenDisplayChangeListener;
import com.pelbedex.android.ovenmediaplayer.OvenErrorListener;
import com.pelbedex.android.ovenmediaplayer.OvenInitCompleteListener;
import com.pelbedex.android.ovenmediaplayer.OvenLogListener;
import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.pelbedex.android.ovenmediaplayer.OvenPreparedListener;
import com.pelbedex.android.ovenmediaplayer.OvenSeekCompleteListener;
import com.pelbedex.android.ovenmediaplayer.OvenTimedMetadataUpdatedListener;

import kr.co.ralrorio.ad.listener.IAdPlayerListener;
import kr.co.ralrorio.ad.listener.IVideoAdCompletionListener;
import kr.co.ralrorio.ad.model.playerdataformat.HotClipPlayDataFormat;
import kr.co.ralrorio.ad.oven.AdOvenMediaPlayer;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.db.DBManager;
import kr.co.branetor.kplayer.dto.AdLiveStream;
import kr.co.branetor.kplayer.net.BaseHttpParser;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.view.ImagePlayerView;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.kplayer.view.OvenLibPlayerVideoImp;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sns.SNSManager;

public class KPlayerService extends Service {

	/**
	 * Actions handled by the receiver below. STOP stops playback and releases the player; CLOSE
	 * also removes the foreground notification.
	 */
	public static final String ACTION_PLAYER_PLAY = "kr.co.branetor.kplayer.PLAYER_PLAY";
	public static final String ACTION_PLAYER_STOP = "kr.co.branetor.kplayer.PLAYER_STOP";
	public static final String ACTION_PLAYER_CLOSE = "kr.co.branetor.kplayer.PLAYER_CLOSE";

	/**
	 * Values of status. STATUS_BEFORE_STOP is set just before the player stops. STATUS_RELEASE is
	 * set by releaseInner and by binder calls that find no player.
	 */
	public static final int STATUS_STOP = 0;
	public static final int STATUS_PAUSE = 1;
	public static final int STATUS_PREPARING = 2;
	public static final int STATUS_PLAYING = 3;
	public static final int STATUS_BEFORE_STOP = 20;
	public static final int STATUS_RELEASE = 10;

	static final long INTERVAL = 5 * 1000;
	long lastStopTime;
	
	/**
	 * URL waiting for the player to finish initialising; onInitComplete consumes it once.
	 */
	String afterInitRealPlayUrl;
	int status;
	/**
	 * -1 means no saved position. stopInner, pause and a seekTo without a player set it, and
	 * clearDataInner resets it.
	 */
	int lastPosition = -1;
	/**
	 * Created on the main looper when a listener is registered and set to null when the listener
	 * is removed; while it is null, setStatus only updates the field.
	 */
	Handler mMainHandler;
	/**
	 * At most one view mode is kept: getMediaView drops the audio views and getAudio drops the
	 * video view.
	 */
	ImagePlayerView audio;
	SurfaceView mAudio;
	OvenLibPlayerVideoImp video;
	// ovenLib
	private final String OVEN_MEDIA_PLAYER_USER_AGENT_ANDROID_PHONE = "K_AndroidP";
	private TelephonyManager mTelephonyManager;

	/**
	 * The single player instance; createMediaController replaces it and releaseInner sets it to
	 * null.
	 */
	private AdOvenMediaPlayer mMediaCtrl;
	KPlayerBinder mBinder;
	KPlayerUpdateListener mPlayerUpdateListener;

	boolean initialized = false;

	boolean needLastPosionCheck = false;
	/**
	 * Set when a phone call interrupts playing or preparing; cleared when the call ends or a
	 * client unbinds.
	 */
	boolean startAtIdle = false;
	/**
	 * Set to true only by the pre-roll completion callback, so the pre-roll plays at most once per
	 * service instance.
	 */
	boolean isLoadedPreRollAd = false;
	/**
	 * Once true, startplayRealURL no longer calls startWithOverlayAd.
	 */
	boolean isLoadedOverlayAd = false;

	/**
	 * Set only by setPlayerAdOn; it decides whether video-mode starts go through the pre-roll.
	 */
	private boolean mIsAdOnFromURL = false;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null && mMediaCtrl == null)
				return;
			if (action.equals(ACTION_PLAYER_PLAY)) {

			} else if (action.equals(ACTION_PLAYER_STOP)) {
				stopInner();
			} else if (action.equals(ACTION_PLAYER_CLOSE)) {
				stopInner();
				stopForeground(true);
			}
		}
	};

	/**
	 * Registers the control receiver and the call-state listener; onDestroy undoes both.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new KPlayerBinder();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PLAYER_PLAY);
		filter.addAction(ACTION_PLAYER_STOP);
		filter.addAction(ACTION_PLAYER_CLOSE);
		registerReceiver(receiver, filter);

		setTelephonyService();
	}

	/**
	 * Replaces any existing player and wires every listener of this service onto the new one. The
	 * second null check is needed because releaseInner releases the player only when an audio or
	 * video view exists. For example, a first getMediaView call with a leftover player and no
	 * views reaches the explicit release() here.
	 */
	public OvenMediaPlayer createMediaController() {
		if (mMediaCtrl != null) {
			this.releaseInner();
			if (mMediaCtrl != null) {
				mMediaCtrl.release();
			}
		}

		mMediaCtrl = new AdOvenMediaPlayer(KPlayerService.this);
		mMediaCtrl.setInitCompleteListener(mInitCompleteListener);
		mMediaCtrl.setOnPreparedListener(mPreparedListener);
		mMediaCtrl.setOnErrorListener(mErrorListener);
		mMediaCtrl.setOnCompletionListener(mCompletionListener);
		mMediaCtrl.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaCtrl.setOnSeekCompleteListener(mSeekCompleteListener);
		mMediaCtrl.setDisplayChangeListener(mDisplayChangeListener);
		mMediaCtrl.setOnLogListener(mLogListener);
		mMediaCtrl.setSystemLogDisable(false);
		mMediaCtrl.setScreenOnWhilePlaying(true);
		
		mMediaCtrl.setOnTimedMetadataUpdateListener(mTimedMetaDataListener);
		mMediaCtrl.setUseHardwareCodecVideo(true);
		mMediaCtrl.setUseHardwareCodecAudio(false);

		// The user agent is the library default with the phone suffix appended.
		String curr_user_agent = AdOvenMediaPlayer.getDefaultUserAgent();
		String new_user_agent = curr_user_agent + OVEN_MEDIA_PLAYER_USER_AGENT_ANDROID_PHONE;
		mMediaCtrl.setUserAgent(new_user_agent);
		mMediaCtrl.setAdPlayerListener(adPlayerListener);

		return mMediaCtrl;
	}
	
	/************* 
	 * ************
	 *			    *
	 * Ad Start
	 * 				*
	 * 			   *
	 * ***********/
	
	IAdPlayerListener adPlayerListener = new IAdPlayerListener() {

		// Marks the state as playing and shows the ad UI with its page, skin and skip URLs. It
		// also reports the start with a stream built from the ad's data source.
		@Override
		public void onAdPlayerBeforeStart(AdOvenMediaPlayer mediaPlayer, String pageUrl, String skinUrl, String skipUrl) {
			setStatus(STATUS_PLAYING);
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.startVideoAd(pageUrl, skinUrl, skipUrl);
				mPlayerUpdateListener.onStartPlay(new AdLiveStream(mediaPlayer.getDataSource()));
			}
		}

		// Sets STATUS_STOP before the listener hears that the ad completed.
		@Override
		public void onAdPlayerCompletion(AdOvenMediaPlayer mediaPlayer) {
			setStatus(STATUS_STOP);
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.onComplete(new AdLiveStream(mediaPlayer.getDataSource()));
				mPlayerUpdateListener.completeVideoAd();
			}
		}

		// leftSec is the countdown shown before the skip button becomes usable.
		@Override
		public void onPreRollAdSkipShown(int leftSec) {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.showPreRollAdSkipWithSeconds(leftSec);
			}
		}

		@Override
		public void onPreRollAdSkipAvaliable() {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.enablePreRollAdSkip();
			}
		}

		@Override
		public void onPreRollAdSkipDestroy() {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.disablePreRollAdSkip();
			}
		}

		@Override
		public void onMetaAdStart(String skipTitle, String skipUrl) {

		}

		@Override
		public void onMetaAdFinish() {

		}

		@Override
		public void onOverlayAdStart(Bitmap bitmap, String url) {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.startOverlayAd(bitmap, url);
			}
		}

		@Override
		public void onOverlayAdCloseAvailable() {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.enableOverlayAdClose();
			}
		}

		@Override
		public void onOverlayAdDestroy() {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.disableOverlayAd();
			}
		}

		// Records the overlay ad as shown through the binder, so later real-URL starts skip
		// startWithOverlayAd.
		@Override
		public void onOverlayAdCompletion() {
			mBinder.isLoadedOverlayAd();
		}
	};
	
	/************* 
	 * ************
	 *			    *
	 * Ad End
	 * 				*
	 * 			   *
	 * ***********/

	// ovenLib setting
	OvenLogListener mLogListener = new OvenLogListener() {
		@Override
		public void onLog(OvenMediaPlayer mp, int logType, String message) {
		}
	};

	/**
	 * Listens for call-state changes; onDestroy unregisters with LISTEN_NONE.
	 */
	private void setTelephonyService() {
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Any state other than idle, such as ringing or off-hook, stops playback if it is playing or
	 * preparing, and remembers that in startAtIdle. When the call goes idle, the flag is only
	 * cleared and logged.
	 */
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
		public void onCallStateChanged(int state, String incomingNumber) {
            BaseLog.e( "PhoneStateListener :: state = " + state );
            if( state == TelephonyManager.CALL_STATE_IDLE ) {
                if( startAtIdle ) {
                    BaseLog.e( "PhoneStateListener :: start");
                	startAtIdle = false;
                }
            }
            else {
                if( mMediaCtrl != null )
                {
                	if(status == KPlayerService.STATUS_PLAYING || status == KPlayerService.STATUS_PREPARING){
	                	startAtIdle = true;
	                    BaseLog.e( "PhoneStateListener :: stop" );
	                    stopInner();
                	}
                }
            }
        }
    };

    /**
     * Plays the held URL once the player is ready. The field is cleared before the call, so if the
     * player still reports itself uninitialised, startplayRealURL can hold the URL again rather
     * than losing it.
     */
    OvenInitCompleteListener mInitCompleteListener = new OvenInitCompleteListener() {

		@Override
		public void onInitComplete(OvenMediaPlayer mp) {
			if(afterInitRealPlayUrl != null){
				String copyUrl = afterInitRealPlayUrl;
				afterInitRealPlayUrl = null;
				try {
					startInnerWithAds(copyUrl);
				} catch (Player3GException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Starts automatically only on the initial prepare and only when not already playing.
	 */
	OvenPreparedListener mPreparedListener = new OvenPreparedListener() {

		@Override
		public void onPrepared(OvenMediaPlayer mp, boolean initPlayer) {
			if (initPlayer) {
				if (mMediaCtrl != null && !mMediaCtrl.isPlaying()) {
					mMediaCtrl.start();
				}
			}
		}
	};

	/**
	 * More than 95 percent counts as playing: 96 gives STATUS_PLAYING, while 95 gives
	 * STATUS_PREPARING.
	 */
	OvenBufferingListener mBufferingUpdateListener = new OvenBufferingListener() {

		@Override
		public void onBuffering(OvenMediaPlayer mp, int percent) {
			if (percent > 95) {
				setStatus(STATUS_PLAYING);
			} else {
				setStatus(STATUS_PREPARING);
			}
		}
	};

	/**
	 * Every error code takes the default branch: the listener gets an "error" alert and the player
	 * is stopped, while status is left unchanged.
	 */
	OvenErrorListener mErrorListener = new OvenErrorListener() {

		@Override
		public void onError(OvenMediaPlayer mp, int errorCode) {
			switch (errorCode) {
				default:
					if (mPlayerUpdateListener != null) {
						mPlayerUpdateListener.onResultAlert("error");
					}
					// Ovenplayer stop
					mp.stop();
					break;
			}
		}
	};

	/**
	 * Sizes the display surface to the new video dimensions.
	 */
	OvenDisplayChangeListener mDisplayChangeListener = new OvenDisplayChangeListener() {
		@Override
		public void onDisplayChange(OvenMediaPlayer mp, int width, int height) {
			if (mp != null) {
				mp.getDisplayHolder().setFixedSize(width, height);
			}
		}
	};



	/**
	 * Unlike ad completion, this reports a null stream.
	 */
	OvenCompletionListener mCompletionListener = new OvenCompletionListener() {

		@Override
		public void onCompletion(OvenMediaPlayer mp) {
			setStatus(STATUS_STOP);
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.onComplete(null);
			}
		}
	};

	OvenSeekCompleteListener mSeekCompleteListener = new OvenSeekCompleteListener() {

		@Override
		public void onSeekComplete(OvenMediaPlayer mp) {
			
		}
	};
	
	OvenTimedMetadataUpdatedListener mTimedMetaDataListener = new OvenTimedMetadataUpdatedListener() {
		public void onTimedMetadataUpdate(OvenMediaPlayer mp, String meta) {
		}
	};
	

	/**
	 * Registered on both the video surface and the audio surface; it attaches or detaches the
	 * current player's display as the surface comes and goes.
	 */
	SurfaceHolder.Callback mVideoSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mMediaCtrl != null)
				mMediaCtrl.clearDisplay();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mMediaCtrl != null)
				mMediaCtrl.setDisplay(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (mMediaCtrl != null)
				mMediaCtrl.setDisplay(holder);
		}
	};

	public int getStatus() {
		return status;
	}

	/**
	 * The field is written immediately, but the listener hears the passed value later on the main
	 * thread. Several calls in a row arrive in order, for example BEFORE_STOP, STOP and then
	 * RELEASE from stopInner.
	 */
	protected void setStatus(final int status) {
		if (mMainHandler != null) {
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mPlayerUpdateListener != null) {
						mPlayerUpdateListener.onUpdatePlayerStatus(status);
					}
				}
			});
		}
		this.status = status;
	}


	/**
	 * Switches to video mode by destroying any audio view. The first call creates the player and
	 * the surface; later calls reuse the surface and recreate the player if it was released.
	 */
	public synchronized OvenLibPlayerVideoImp getMediaView(Activity context) {
		if (audio != null) {
			audio.onDestroy();
			audio = null;
		}
		if (mAudio != null)
			mAudio = null;

		if (video == null) {
			OvenMediaPlayer mp = createMediaController();
			video = new OvenLibPlayerVideoImp(context);
			video.getHolder().addCallback(mVideoSurfaceHolderCallback);
			mp.setDisplay(video.getHolder());
		} else {
			if (mMediaCtrl == null)
				createMediaController();
			video.getHolder().addCallback(mVideoSurfaceHolderCallback);
			mMediaCtrl.setDisplay(video.getHolder());
		}
		return video;
	}

	/**
	 * Switches to audio mode by dropping the video reference. A SurfaceView still serves as the
	 * player's display, and each call wraps the current player in a new ImagePlayerView.
	 */
	public synchronized ImagePlayerView getAudio(Activity context) {
		if (video != null)
			video = null;

		if (mAudio == null) {
			mAudio = new SurfaceView(context);
			mAudio.getHolder().addCallback(mVideoSurfaceHolderCallback);
			OvenMediaPlayer mp = createMediaController();
			mp.setDisplay(mAudio.getHolder());
			audio = new ImagePlayerView(context, mp);
		} else {
			if (mMediaCtrl == null)
				createMediaController();
			mAudio.getHolder().addCallback(mVideoSurfaceHolderCallback);
			mMediaCtrl.setDisplay(mAudio.getHolder());
			audio = new ImagePlayerView(context, mMediaCtrl);
		}
		return audio;
	}

	/**
	 * True while the Wi-Fi network type is connected or connecting.
	 */
	public boolean isWifi() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo myWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return myWifi.isConnectedOrConnecting();
	}

	public synchronized void clearDataInner() {
		lastPosition = -1;
	}

	/**
	 * Releases the player only when an audio or video view exists, and clears those views. It also
	 * posts STATUS_RELEASE to the listener.
	 */
	private synchronized void releaseInner() {
		setStatus(STATUS_RELEASE);
		if (audio != null) {
			audio.onDestroy();
			audio = null;
			if (mMediaCtrl != null) {
				mMediaCtrl.release();
				mMediaCtrl = null;
			}
			mAudio = null;
		}
		if (video != null) {
			video = null;
			if (mMediaCtrl != null) {
				mMediaCtrl.release();
				mMediaCtrl = null;
			}
		}
	}

	/**
	 * Saves the playback position before stopping, then releases the views and the player. After
	 * this, start only reports onUpdateData(null) until a view is requested again.
	 */
	private synchronized void stopInner() {
		lastStopTime = System.currentTimeMillis();
		setStatus(STATUS_BEFORE_STOP);
		if (mMediaCtrl != null) {
			this.lastPosition = mMediaCtrl.getCurrentPosition();
			mMediaCtrl.stop();
			
		}
		setStatus(STATUS_STOP);
		releaseInner();
	}

	/**
	 * Returns true when there is no player, when only the listener is told via onUpdateData(null),
	 * and when the pre-roll is launched. In video mode with ads on and the pre-roll not yet
	 * played, the real URL starts from the ad completion callback. In every other case the URL is
	 * played directly.
	 */
	private synchronized boolean startInnerWithAds(final String url) throws Player3GException {
		boolean isPlayingSuccess = true;
		if (mMediaCtrl == null) {
			
			if (mMainHandler != null) {
				mMainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						if (mPlayerUpdateListener != null) {
							mPlayerUpdateListener.onUpdateData(null);
						}
					}
				});
			}
		} else {
			// audio view 는 광고뜨지 않도록 했음. video 만 적용됨.
			if(video != null){
				if (mIsAdOnFromURL) {
					// 프리롤 광고 전 비디오 광고
					if(!isLoadedPreRollAd){
						IVideoAdCompletionListener l = new IVideoAdCompletionListener(){

						@Override
						public void onVideoAdCompletion(
								AdOvenMediaPlayer adOvenMediaPlayer)
								throws Player3GException {
							isLoadedPreRollAd = true;
							startplayRealURL(url);
						}};
							
						// Fixed live-channel data given to the ad player before the pre-roll is
						// requested.
						HotClipPlayDataFormat channelData = new HotClipPlayDataFormat();
						channelData.setVod_cat("live");
						channelData.setChannel_code("10000");
						channelData.setProgram_code("10000");
						channelData.setProgram_title("외부플레이어");
						mMediaCtrl.setChannelData(channelData);
						mMediaCtrl.setOnVideoAdCompletionListener(l);
							
						mMediaCtrl.playPreRollAds(false);
						
					}else{
						isPlayingSuccess = startplayRealURL(url);
					}
				}else{
					isPlayingSuccess = startplayRealURL(url);
				}
			}else{
				isPlayingSuccess = startplayRealURL(url);
			}
			
			
		}

		return isPlayingSuccess;
	}
	


	/**
	 * Any current playback is stopped first. Without a player, or before the player is
	 * initialised, the URL is held for the init-complete callback. A paused player resumes with
	 * start(); otherwise the source is reset and prepared.
	 */
	public boolean startplayRealURL(String url) {
		boolean isPlayingSuccess = true;
		if (mMediaCtrl != null && mMediaCtrl.isPlaying()) {
			mMediaCtrl.stop();
		}

		if (mMediaCtrl == null) {
			afterInitRealPlayUrl = url;
			if (mMainHandler != null) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mPlayerUpdateListener != null) {
							mPlayerUpdateListener.onUpdateData(null);
						}
					}
				});
			}
		} else if(!mMediaCtrl.isInitalized()) {
			afterInitRealPlayUrl = url;
		} else {
			if (status == STATUS_PAUSE) {
				setStatus(STATUS_PLAYING);
				isPlayingSuccess = mMediaCtrl.start();
			} else {
				// Stays false unless prepare succeeds and the overlay start runs. For example,
				// when prepare succeeds and isLoadedOverlayAd is already true, the method returns
				// false.
				isPlayingSuccess = false;

				mMediaCtrl.reset();

				mMediaCtrl.setDataSource(url);
				boolean prepare = mMediaCtrl.prepare();
				if (prepare) {
					if (mMainHandler != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mPlayerUpdateListener != null) {
									mPlayerUpdateListener.startVideo();
								}
							}
						});
					}
					if(!isLoadedOverlayAd){
						isPlayingSuccess = mMediaCtrl.startWithOverlayAd();
					}
				}
			}
		}
		return isPlayingSuccess;
	}



	/**
	 * Releases the player and clears the saved position when the app's task is removed.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		releaseInner();
		clearDataInner();
	}

	/**
	 * Undoes the receiver and telephony registrations made in onCreate, then releases playback.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		releaseInner();
		clearDataInner();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * stopSelf ends the service when a client unbinds, and startAtIdle is cleared so nothing waits
	 * on a call ending.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		startAtIdle = false;
		stopSelf();
		return super.onUnbind(intent);
	}

	/**
	 * Client API; every method acts on the service's shared player and state.
	 */
	public class KPlayerBinder extends Binder {
		public SurfaceView getMediaView(Activity a) {
			return KPlayerService.this.getMediaView(a);
		}

		public ImagePlayerView getAudioView(Activity a) {
			return KPlayerService.this.getAudio(a);
		}

		/**
		 * Without a player, it reports STATUS_RELEASE and returns false.
		 */
		public boolean prepare() {
			boolean isPlayingSuccess = true;
			if (mMediaCtrl == null) {
				setStatus(STATUS_RELEASE);
				isPlayingSuccess = false;
			} else {
				setStatus(STATUS_PREPARING);
				isPlayingSuccess = mMediaCtrl.prepare();
			}

			return isPlayingSuccess;
		}

		public boolean start(final String url) throws Player3GException {
			return KPlayerService.this.startInnerWithAds(url);
		}

		/**
		 * Saving STATUS_PAUSE makes the next startplayRealURL resume with start() instead of
		 * reloading the source.
		 */
		public void pause() {
			if (mMediaCtrl == null) {
				setStatus(STATUS_RELEASE);
			} else {
				lastPosition = mMediaCtrl.getCurrentPosition();
				setStatus(STATUS_PAUSE);
				mMediaCtrl.pause();
			}
		}

		public void stop() {
			stopInner();
		}

		public int getDuration() {
			return mMediaCtrl != null ? mMediaCtrl.getDuration() : 0;
		}

		public int getCurrentPosition() {
			return mMediaCtrl != null ? mMediaCtrl.getCurrentPosition() : 0;
		}

		/**
		 * Clamps to one millisecond before the end: with a duration of 60000, a request for 60000
		 * becomes 59999. Without a player, the value is only stored in lastPosition.
		 */
		public void seekTo(int msec) {
			if (KPlayerService.this.mMediaCtrl != null) {
				final int MAX_TIME = mMediaCtrl.getDuration();
				if (msec >= MAX_TIME) {
					msec = MAX_TIME - 1;
				}

				mMediaCtrl.seekTo(msec);
			} else
				lastPosition = msec;
		}

		public void release() {
			releaseInner();
			clearDataInner();
		}

		/**
		 * The value is passed to the player unchanged.
		 */
		public void setStartPosition(int second) {
			if (mMediaCtrl != null) {
				mMediaCtrl.setStartPosition(second);
			}
		}

		public boolean isPlaying() {
			return mMediaCtrl == null ? false : mMediaCtrl.isPlaying();
		}

		public int getStatus() {
			return KPlayerService.this.getStatus();
		}

		/**
		 * Detaches the previous listener with reserveService(null) and attaches the new one. It
		 * then creates a main-thread handler and pushes the current status at once. Passing null
		 * drops the handler, so status updates stop being posted.
		 */
		public void setPlayerViewFragment(KPlayerUpdateListener listener) {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.reserveService(null);
				mPlayerUpdateListener = null;
			}

			mPlayerUpdateListener = listener;
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.reserveService(this);
				mMainHandler = new Handler(getMainLooper());
				if (mPlayerUpdateListener != null) {
					mPlayerUpdateListener.onUpdatePlayerStatus(status);
				}
			} else {
				mMainHandler = null;
			}
		}

		public void clearData() {
			clearDataInner();
		}

		public boolean playRealURL(String url) {
			return startplayRealURL(url);
		}

		/**
		 * Reports the ad click to the player's tracking.
		 */
		public void clickPreRollAd() {
			if (mMediaCtrl != null) {
				mMediaCtrl.trackingEventClick();
			}
		}

		/**
		 * Reports the click and also hides the overlay.
		 */
		public void clickOverlayAd() {
			if (mMediaCtrl != null) {
				mMediaCtrl.trackingEventClick();
			}

			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.disableOverlayAd();
			}

		}

		/**
		 * Asks the player to skip the current video ad.
		 */
		public void clickSkipButton() {
			if (mMediaCtrl != null) {
				mMediaCtrl.skipVideoAds();
			}
		}
		
		/**
		 * Marks the overlay ad as shown.
		 */
		public void isLoadedOverlayAd(){
			isLoadedOverlayAd = true;
		}
		
		/**
		 * Hides the video-ad UI without touching the player.
		 */
		public void disableVideoAd(){
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.completeVideoAd();
			}
		}
		
		/**
		 * Only the exact string "1" turns ads on; null or any other value turns them off.
		 */
		public void setPlayerAdOn(final String adOnYN){
			if(adOnYN != null && adOnYN.equals("1")){
				mIsAdOnFromURL = true;
			} else{
				mIsAdOnFromURL = false;
			}
		}
	}

	/**
	 * These accessors delegate to the static MainApp.app instance.
	 */
	public BaseHttpParser getParser() {
		return MainApp.app.getParser();
	}

	public MainApp getMainApplication() {
		return MainApp.app;
	}

	public DBManager getDB() {
		return MainApp.app.getDB();
	}

	public Setting getSetting() {
		return MainApp.app.getSetting();
	}

	public LoginManager getLoginManager() {
		return MainApp.app.getLoginManager();
	}

	public SNSManager getSNSManager() {
		return MainApp.app.getSNSManager();
	}

	public DataGetter getDataGetter() {
		return MainApp.app.getDataGetter();
	}

	/**
	 * Base exception of the player API; startInnerWithAds and start declare its subclass.
	 */
	public class PlayerException extends Exception {

		private static final long serialVersionUID = 3242824905719197684L;

		public PlayerException() {
			super();
		}

		public PlayerException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public PlayerException(String detailMessage) {
			super(detailMessage);
		}

		public PlayerException(Throwable throwable) {
			super(throwable);
		}

	}

	/**
	 * Declared by startInnerWithAds and printed when thrown from onInitComplete.
	 */
	public class Player3GException extends PlayerException {

		private static final long serialVersionUID = 8055412595285498442L;

		public Player3GException() {
			super();
		}

		public Player3GException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public Player3GException(String detailMessage) {
			super(detailMessage);
		}

		public Player3GException(Throwable throwable) {
			super(throwable);
		}

	}
}
