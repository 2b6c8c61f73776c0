/*
 * Runs playback for a bound UI in an Android service that owns one ad-capable media controller and
 * plays channels, episodes, segments, saved (Zzim) items and short clips. A start request goes
 * through startInnerWithAds, which may run a pre-roll ad first. It then reaches startInner, which
 * launches a background task to fetch the stream address. The task's result goes to playURL, which
 * resets the controller, applies the resume position and prepares it. Every status change passes
 * through setStatus, which tells the listener on the main thread, starts or stops the periodic
 * position and on-air log chains, and refreshes the foreground notification for audio items. Phone
 * calls, connectivity changes and notification buttons stop or restart playback through the same
 * inner methods.
 */
package kr.co.branetor.kplayer.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RemoteViews;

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

import java.util.ArrayList;
import java.util.List;

import kr.co.ralrorio.ad.listener.IAdPlayerListener;
import kr.co.ralrorio.ad.listener.IVideoAdCompletionListener;
import kr.co.ralrorio.ad.model.playerdataformat.BasePlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.ChannelPlayDataFormat;
import kr.co.ralrorio.ad.model.playerdataformat.HotClipPlayDataFormat;
import kr.co.ralrorio.ad.oven.AdOvenMediaPlayer;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.db.DBManager;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.AdLiveStream;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeV3;
import kr.co.branetor.kplayer.dto.HotClipAuthUrl;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlList;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlListImpl;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipItemform;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.LastPosition;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.LogCallback;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipStream;
import kr.co.branetor.kplayer.net.BaseHttpParser;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.ImagePlayerView;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.kplayer.view.OvenLibPlayerVideoImp;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sns.SNSManager;
import kr.co.branetor.util.Utils;

@SuppressWarnings("deprecation")
public class PlayerService extends Service {
	/**
	 * Flags passed to setPlayerViewFragment; isAllowedAd permits ads only while the registered
	 * fragment used CURRENT_FRAGMENT_MAINPLAYERFRAGMENT.
	 */
	public static final int CURRENT_FRAGMENT_MAINPLAYERFRAGMENT = 101;
	public static final int CURRENT_FRAGMENT_SIMPLEPLAYERFRAGMENT = 102;
	PlayerBinder mBinder;
	
	/**
	 * Stays -1 until a fragment registers, which keeps isAllowedAd false.
	 */
	private int mCurrentFragmentFlag = -1;
	
	boolean initialized = false;
	Playlist mCurrentPlaylist;
	PlayerData mCurrentData;
	/**
	 * Holds the item that clearDataInner moved out of mCurrentData, so a later start can restore
	 * it with setDataInner. setDataInner and setPlaylistInner clear it as soon as new data is
	 * chosen.
	 */
	PlayerData mLastData;
	PlayerUpdateListener mPlayerUpdateListener;
	/**
	 * One of the STATUS_ constants. It is written only through setStatus, which also drives the
	 * log handlers and the notification.
	 */
	int status;

	/**
	 * Stream held back because no controller existed or it was not initialized yet.
	 * mInitCompleteListener plays it only when ads are switched off; otherwise it starts again
	 * through startInnerWithAds.
	 */
	LiveStream afterInitPlayUrl;
	/**
	 * Raw URL kept by startplayRealURL when the controller cannot take it yet.
	 */
	String afterInitRealPlayUrl;
	/**
	 * Passed to the episode and short-clip URL requests. setData(data) resets it to "", and
	 * setData(data, bit) sets it. While non-empty, startInner fetches a new stream even when the
	 * status is already PLAYING or PREPARING.
	 */
	String bitrate;
	public String getBitrate() {
		return bitrate;
	}
	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	/**
	 * Resume point in the controller's position units: -1 means none known, and 0 means from the
	 * start. The stop and pause paths fill it from the controller, the server lookup can fill it,
	 * and playURL applies it as the start position.
	 */
	int lastPosition = -1;
	long lastStopTime;
	long lastPositionLogSendTime = -1;		// 로그 전송 성공 시 갱신되는 재생 위치
	long lastPositionBeforeLogSendTime = -1;		//	로그 전송 시점의 재생 위치
	
	long onAirLogSendTime = -1;		// 로그 전송 성공 시 갱신되는 재생 위치
	long onAirBeforeLogSendTime = -1;		//	로그 전송 시점의 재생 위치
	
	
	/**
	 * Main-thread handler created only while a listener is registered; with no listener it is null
	 * and every UI notification post is skipped.
	 */
	Handler mMainHandler;
	/**
	 * The only controller. createMediaController releases any previous one before building a new
	 * one, so the listeners always belong to the current instance.
	 */
	private AdOvenMediaPlayer mMediaCtrl;
	/**
	 * getMediaView and getAudio exclude each other: asking for one drops the other's view, and
	 * mAudio is an off-screen surface that hosts the controller's display for audio-only items.
	 */
	OvenLibPlayerVideoImp video;
	ImagePlayerView audio;
	SurfaceView mAudio;

	static final long INTERVAL = 5000;
	
	/**
	 * STATUS_RELEASE marks a missing or dropped controller. STATUS_BEFORE_STOP is a brief state
	 * that the stop paths set before stopping the controller, so the listener and the log handlers
	 * see the stop begin.
	 */
	public static final int STATUS_STOP = 0;
	public static final int STATUS_PAUSE = 1;
	public static final int STATUS_PREPARING = 2;
	public static final int STATUS_PLAYING = 3;
	
	public static final int STATUS_RELEASE = 10;
	public static final int STATUS_BEFORE_STOP = 20;
	
	/**
	 * Broadcast by the notification buttons built in checkForeground and handled by receiver,
	 * which onCreate registers.
	 */
	public static final String ACTION_PLAYER_STOP = "kr.co.branetor.kplayer.tab.PLAYER_STOP";
	public static final String ACTION_PLAYER_PLAY = "kr.co.branetor.kplayer.tab.PLAYER_PLAY";
	public static final String ACTION_PLAYER_CLOSE = "kr.co.branetor.kplayer.tab.PLAYER_CLOSE";
	
	private TelephonyManager mTelephonyManager;

	/**
	 * Set when a call interrupts playback, so the return to idle restarts it. onUnbind clears it
	 * so a call that ends after unbinding starts nothing.
	 */
	boolean startAtIdle = false;

	/**
	 * Any non-idle call state stops active playback (including a running pre-roll) and remembers
	 * to resume. The idle state restarts with ads once; a Player3GException is dropped and the
	 * flag is cleared either way.
	 */
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (startAtIdle) {
					try {
						startInnerWithAds();
					} catch (Player3GException e) {
					}
					startAtIdle = false;
				}
			} else {
				// Only a controller that is busy counts, so a call during a stopped or paused
				// state leaves startAtIdle false and nothing restarts afterwards.
				if (mMediaCtrl != null && (isNowPlayingPreRollAd || status == STATUS_PLAYING || status == STATUS_PREPARING)) {		
					startAtIdle = true;
					BaseLog.e("PhoneStateListener :: stop");
					stopInner();
				}
			}
		}
	};
	
	/**
	 * Handling message 0 sends one resume-position report for the current episode. The next one is
	 * queued by SendLastPositionTask.onPostExecute using the server's interval, so the chain runs
	 * only while the status stays PLAYING. pt is the progress since the last successful report:
	 * with a baseline of 30000 and a current position of 45000 it sends "15000", and with no
	 * baseline (-1) it sends "0".
	 */
	Handler sendLastPositionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mCurrentData != null && mCurrentData.getCurrentEpisode() !=null && mMediaCtrl != null && status == STATUS_PLAYING){
				
				String uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				String ci = mCurrentData.getCurrentEpisode().getProgramCode();
				String pi = mCurrentData.getCurrentEpisode().getId();
				int current = mMediaCtrl.getCurrentPosition();
				String pp = current+"";
				String pt = null;
				if(lastPositionLogSendTime < 0){
					pt = "0";
				}else{
					pt = (current - lastPositionLogSendTime)+"";
				}
				// The position at send time; SendLastPositionTask copies it into the baseline only
				// when the server accepts the report.
				lastPositionBeforeLogSendTime = current;
				// On API 11 and up the task uses the thread pool, because AsyncTask's default
				// executor there runs tasks one after another.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new SendLastPositionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ci, pi, uid, pp, pt});
				}else{
					new SendLastPositionTask().execute(new String[]{ci, pi, uid, pp, pt});
				}
			}
		}
	};
	
	/**
	 * The same report chain for live channels. Unlike the position chain, the first send sets the
	 * baseline to the current position and reports "0". DownloadURLTask resets the baseline to -1
	 * for each fetched channel. If reading the episode throws, the error is logged and no task
	 * runs, so the chain stops until setStatus starts it again.
	 */
	Handler sendOnAirLogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mCurrentData != null && mCurrentData instanceof ChannelItem && mMediaCtrl != null && status == STATUS_PLAYING){
				
				String uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				try{
					String cc = ((ChannelItem) mCurrentData).getCurrentEpisode().getChannelCode();
					String ci = ((ChannelItem) mCurrentData).getCurrentEpisode().getProgramCode();
					String pi = ((ChannelItem) mCurrentData).getCurrentEpisode().getId();
					String pt = null;
					int current = mMediaCtrl.getCurrentPosition();
					if(onAirLogSendTime < 0){
						pt = "0";
						onAirLogSendTime = current;
					}else{
						pt = (current - onAirLogSendTime)+"";
					}
					onAirBeforeLogSendTime = current;
					String os_ver = Build.VERSION.SDK_INT+"";
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						new SendOnAirInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
								new String[]{cc, ci, pi, uid, PlayerService.this.getPackageName(),
									Utils.getVersionName(PlayerService.this), "Android", os_ver, pt});
					}else{
						new SendOnAirInfoTask().execute(new String[]{cc, ci, pi, uid, PlayerService.this.getPackageName(),
								Utils.getVersionName(PlayerService.this), "Android", os_ver, pt});
					}
				}catch(Exception e){
					BaseLog.e(e);
				}
			}
		}
	};
	
	/**
	 * On each connectivity change, active playback is stopped (and the controller released) when
	 * Wi-Fi is not connected and the "3g_view" setting, default false, is off. The UI is told on
	 * the main thread.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent arg1) {
			if ((status == STATUS_PLAYING || status == STATUS_PREPARING) && !isWifi() && !PlayerService.this.getSetting().getBoolean("3g_view", false)) {
				stopInner();
				if (mMainHandler != null) {
					mMainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mPlayerUpdateListener != null) {
								mPlayerUpdateListener.on3GErrorWhilePlaying();
							}
						}
					});
				}
			}
		}
	};
	
	/**
	 * Registers the notification-action receiver, the connectivity receiver and the call listener;
	 * onDestroy removes all three.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		mBinder = new PlayerBinder();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PLAYER_PLAY);
		filter.addAction(ACTION_PLAYER_STOP);
		filter.addAction(ACTION_PLAYER_CLOSE);
		registerReceiver(receiver, filter);
		registerReceiver(br, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		setTelephonyService();
	}
	
	/**
	 * Building a new controller first calls releaseMediaCtrl, which also sets the status to
	 * STATUS_RELEASE. Every player and ad callback is then wired to this service. Video decodes in
	 * hardware and audio in software. getMediaView, getAudio and startInner call it.
	 */
	public AdOvenMediaPlayer createMediaController() {
		if(mMediaCtrl != null){
			releaseMediaCtrl();
		}
		
		mMediaCtrl = new AdOvenMediaPlayer(this);
		mMediaCtrl.setInitCompleteListener(mInitCompleteListener);
		mMediaCtrl.setOnPreparedListener(mPreparedListener);
		mMediaCtrl.setOnErrorListener(mErrorListener);
		mMediaCtrl.setOnCompletionListener(mCompletionListener);
		mMediaCtrl.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaCtrl.setOnSeekCompleteListener(mSeekCompleteListener);
		mMediaCtrl.setDisplayChangeListener(mDisplayChangeListener);
		mMediaCtrl.setOnLogListener(mLogListener);	//	for log 
		
		mMediaCtrl.setSystemLogDisable(false);
		mMediaCtrl.setScreenOnWhilePlaying(true);
		mMediaCtrl.setUserAgent(AdOvenMediaPlayer.getDefaultUserAgent()+" K_AndroidT");
		
		mMediaCtrl.setOnTimedMetadataUpdateListener(mTimedMetaDataListener);
		mMediaCtrl.setUseHardwareCodecVideo(true);
		mMediaCtrl.setUseHardwareCodecAudio(false);
		
		mMediaCtrl.setAdPlayerListener(adPlayerListener);
		
		return mMediaCtrl;
	}
	
	private void setTelephonyService() {
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * The listener is told of every call, even when the value is unchanged, but the log chains are
	 * touched only on a real change. That matters because mBufferingUpdateListener sets PLAYING
	 * again on each buffering update above 95, and the chains would otherwise send duplicate
	 * reports.
	 */
	protected void setStatus(final int status) {
		if(mMainHandler != null){
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mPlayerUpdateListener != null){
						mPlayerUpdateListener.onUpdatePlayerStatus(status);
					}
				}
			});
		}
		
		if(this.status != status){
			// A Segment is checked inside the Episode branch, so segments stop both chains: they
			// never send resume positions.
			if(status == STATUS_PLAYING && mCurrentData instanceof Episode){
				if(mCurrentData instanceof Segment){
					sendLastPositionHandler.removeMessages(0);
					sendOnAirLogHandler.removeMessages(0);
				}else{
					sendOnAirLogHandler.removeMessages(0);
					sendLastPositionHandler.sendEmptyMessage(0);
				}
				
			}else if(status == STATUS_PLAYING && mCurrentData instanceof ChannelItem){
				sendLastPositionHandler.removeMessages(0);
				sendOnAirLogHandler.sendEmptyMessage(0);
				
			}else{
				sendLastPositionHandler.removeMessages(0);
				sendOnAirLogHandler.removeMessages(0);
			}
		}
		
		this.status = status;
		// Called on every status change so the notification's play and stop buttons follow the
		// status.
		checkForeground();
	}
	/**
	 * True after setDataInner picks a non-Segment episode. DownloadURLTask then asks the server
	 * for a saved position and may ask the user before playing. It is cleared after a successful
	 * fetch or by setData(data, bit).
	 */
	boolean needLastPosionCheck = false;
	/**
	 * Any audio view is destroyed first. An existing video surface is reused with the current
	 * controller, or with a fresh one if it was released. The surface callback is added again each
	 * time, so the controller follows surface creation and destruction.
	 */
	public synchronized OvenLibPlayerVideoImp getMediaView(Activity activity) {
		
		if(audio != null){
			audio.onDestroy();
			audio = null;
		}
		if(mAudio != null){
			mAudio = null;
		}
		
		if (video == null) { 
			video = new OvenLibPlayerVideoImp(activity);
			
			video.getHolder().addCallback(mVideoSurfaceHolderCallback);
			AdOvenMediaPlayer mediaCtrl = createMediaController();
			mediaCtrl.setDisplay(video.getHolder());
		} else {
			if(mMediaCtrl == null){
				createMediaController();
			}
			video.getHolder().addCallback(mVideoSurfaceHolderCallback);
			mMediaCtrl.setDisplay(video.getHolder());
		} 
		
		return video;
	}
	
	/**
	 * Audio items still need a display target, so a SurfaceView that is never shown hosts the
	 * controller. ImagePlayerView wraps that controller. The video view reference is only dropped
	 * here, not released.
	 */
	public synchronized ImagePlayerView getAudio(Activity activity) {
		if(video != null){
			video = null;
		}
		
		if (mAudio == null) { 
			mAudio = new SurfaceView(activity);
			mAudio.getHolder().addCallback(mVideoSurfaceHolderCallback);
			AdOvenMediaPlayer mediaCtrl = createMediaController();
			mediaCtrl.setDisplay(mAudio.getHolder());
			
			audio = new ImagePlayerView(activity, mediaCtrl);
		} else {
			if(mMediaCtrl == null){
				createMediaController();
			}
			mAudio.getHolder().addCallback(mVideoSurfaceHolderCallback);
			mMediaCtrl.setDisplay(mAudio.getHolder());
			
			audio = new ImagePlayerView(activity, mMediaCtrl);
		} 
		
		return audio;
	}
	
	/**
	 * Only the Wi-Fi network counts; any other connection is treated as mobile data by the 3G
	 * checks.
	 */
	public boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		
	}	
	
	/**
	 * Active playback is stopped (and released) before the item at pos is taken from the list, and
	 * lastPosition is set to 0 so each playlist item starts from the beginning. pos must be a
	 * valid index for the list. A non-empty playlist also makes checkForeground drop the
	 * foreground notification.
	 */
	private void setPlaylistInner(Playlist list, int pos){
		mLastData = null;
		if(mCurrentData != null){
			if(status == STATUS_PLAYING || status == STATUS_PREPARING){
				lastPosition = -1;
				stopInner();
			}
		}
		mCurrentPlaylist = list;
		mCurrentData = (PlayerData) mCurrentPlaylist.getList().get(pos);
		lastPosition = 0;
		
		if(mMainHandler != null){
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mPlayerUpdateListener != null){
						mPlayerUpdateListener.onUpdatePlaylist(mCurrentPlaylist, mCurrentData);
					}
				}
			});
		}
		
		checkForeground();
	}
	
	/**
	 * Turns off the bora, subtitle and multi-stream choices of a channel item; other data types
	 * are left alone.
	 */
	public void resetChannelDataInner(){
		if(mCurrentData instanceof ChannelItem){
			((ChannelItem) mCurrentData).setBoraEnable(false);
			((ChannelItem) mCurrentData).setSubtitleEnable(false, -1);
			((ChannelItem) mCurrentData).setMultiStreamIndex(-1);
		}
	}
	
	/**
	 * The current item moves into mLastData, so the next start through startInner or
	 * startInnerWithAds restores it instead of doing nothing.
	 */
	public synchronized void clearDataInner(){
		lastPosition = -1;
		mLastData = mCurrentData;
		mCurrentData = null;
		mCurrentPlaylist = null;
	}
	
	/**
	 * The controller is destroyed only when an audio or video view exists; with neither, it is
	 * kept even though the status becomes STATUS_RELEASE.
	 */
	private synchronized void releaseInner(){
		setStatus(STATUS_RELEASE);
		if(audio != null){
			audio.onDestroy();
			audio = null;
			if(mMediaCtrl != null){
				mMediaCtrl.destroy();
				mMediaCtrl.release();
				mMediaCtrl = null;
			}
			mAudio = null;
		}
		if(video != null){
			video = null;
			if(mMediaCtrl != null){
				mMediaCtrl.destroy();
				mMediaCtrl.release();
				mMediaCtrl = null;
			}
		}
	}
	
	/**
	 * Unlike releaseInner, this always drops the controller, whatever views exist.
	 */
	private synchronized void releaseMediaCtrl(){
		setStatus(STATUS_RELEASE);
		
		if(mMediaCtrl != null) {
			mMediaCtrl.release();
			mMediaCtrl.destroy();
			mMediaCtrl = null;
		}
	}
	
	private DownloadURLTask mDownloadURLTask;
	/**
	 * Selects data without starting it. Switching to unequal data while active resets the old
	 * channel's extras and stops and releases the player. lastPosition becomes -1 for a different
	 * hot clip or Zzim object, or an episode whose id differs. A channel is remembered as
	 * "last_channel", and a non-Segment episode sets needLastPosionCheck. The listener then gets
	 * the new data.
	 */
	private synchronized void setDataInner(final PlayerData data){
		
		mLastData = null;
		mCurrentPlaylist = null;
		
		// equals is used here, while the hot clip and Zzim checks below compare references, so an
		// equal but different object keeps playing yet loses its resume point.
		if(mCurrentData != null && !mCurrentData.equals(data)){
			if(status == STATUS_PLAYING || status == STATUS_PREPARING){
				lastPosition = -1;
				if(mCurrentData instanceof ChannelItem){
					((ChannelItem) mCurrentData).setBoraEnable(false);
					((ChannelItem) mCurrentData).setSubtitleEnable(false, -1);
					((ChannelItem) mCurrentData).setMultiStreamIndex(-1);
				}
				stopInner();
			}
		}
		
		if(data instanceof HotClipItem){
			if(mCurrentData == null || mCurrentData != data){
				lastPosition = -1;
			}
		}
		
		if(data instanceof ZzimItem){
			if(mCurrentData == null || mCurrentData != data){
				lastPosition = -1;
			}
		}
		
		// Episodes are compared by id through isChangedPlayData, so the same episode in a new
		// object keeps its resume point, for example across a bitrate switch.
		if(data instanceof Episode && isChangedPlayData(data)){
			lastPosition = -1;
		}
		
		mCurrentData = data;
		
		if(data instanceof ChannelItem){
			getSetting().input("last_channel", ((ChannelItem) mCurrentData).getId());
		}else if(data instanceof Episode){
			if(!(data instanceof Segment)) {
				needLastPosionCheck = true;			
			}
		}

		if(mMainHandler != null){
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mPlayerUpdateListener != null){
						mPlayerUpdateListener.onUpdateData(data);
					}
				}
			});
		}
		
		checkForeground();
	}
	
	/**
	 * Stops without releasing, so the notification's play button can restart on the same
	 * controller and surface; the position is kept for the restart.
	 */
	private synchronized void stopInnerPlayer(){
		lastStopTime = System.currentTimeMillis();
		setStatus(STATUS_BEFORE_STOP);
		if(mMediaCtrl != null){
			lastPosition = mMediaCtrl.getCurrentPosition();
			mMediaCtrl.stop();
		}
		setStatus(STATUS_STOP);
	}
	
	/**
	 * Stops and then releases the controller. lastPosition still holds the stop position, so a
	 * later fetch resumes there unless setDataInner clears it.
	 */
	private synchronized void stopInner(){
		lastStopTime = System.currentTimeMillis();
		setStatus(STATUS_BEFORE_STOP);
		if(mMediaCtrl != null){
			lastPosition = mMediaCtrl.getCurrentPosition();
			mMediaCtrl.stop();
		}
		setStatus(STATUS_STOP);
		
		releaseInner();
	}
	
	/**
	 * After restoring mLastData, this refuses mobile playback unless "3g_view" is on: it sets STOP
	 * and throws. A fetch starts only when idle, or when a bitrate is set for a switch. Hot clips
	 * use GetAuthUrl and everything else uses DownloadURLTask; any earlier task of that kind is
	 * cancelled first. It returns true if a fetch started or playback was already running, and
	 * false when there is no data.
	 */
	private synchronized boolean startInner() throws Player3GException{
		boolean result = false;
		if(mCurrentData == null){
			if(mLastData != null){
				setDataInner(mLastData);
			}
		}
		if(!isWifi() && !PlayerService.this.getSetting().getBoolean("3g_view", false)){

			setStatus(STATUS_STOP);
			throw new Player3GException("need to enable 3G");
		}
		if((status != STATUS_PLAYING && status != STATUS_PREPARING) || !TextUtils.isEmpty(bitrate)){
			if(mCurrentData != null){
				if (mCurrentData instanceof HotClipItem) {
					if (mGetAuthUrlTask != null) {
						mGetAuthUrlTask.cancel(true);
						mGetAuthUrlTask = null;
					}
					mGetAuthUrlTask = new GetAuthUrl();
					if (Build.VERSION.SDK_INT >= 11) {
						mGetAuthUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HotClipItem[]{(HotClipItem) mCurrentData});
					} else {
						mGetAuthUrlTask.execute(new HotClipItem[]{(HotClipItem) mCurrentData});
					}
				} else {
					if (mDownloadURLTask != null) {
						mDownloadURLTask.cancel(true);
						mDownloadURLTask = null;
					}
					mDownloadURLTask = new DownloadURLTask(getParser());
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						mDownloadURLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentData);
					}else{
						mDownloadURLTask.execute(mCurrentData);
					}
					// An audio item with no resumed UI and no hidden surface gets one here, with a
					// new controller, so it can play without any view from the UI.
					if(!mCurrentData.isVideo() && (mPlayerUpdateListener == null || !mPlayerUpdateListener.isResumed()) && mAudio == null){
						mAudio = new SurfaceView(this);
						mAudio.getHolder().addCallback(mVideoSurfaceHolderCallback);
						AdOvenMediaPlayer mediaCtrl = createMediaController();
						mediaCtrl.setDisplay(mAudio.getHolder());
					}
				}
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	
	
	/**
	 * With ads off this is just startInner. Otherwise it restores data, applies the same 3G check,
	 * and then either plays a pre-roll ad or goes straight to startInner. A pre-roll runs once per
	 * item (isLoadedPreRollAd) and only for video that isAllowedAd accepts. It returns true once
	 * an ad has started.
	 */
	private synchronized boolean startInnerWithAds() throws Player3GException{
		boolean result = false;
		
		if(!AppEnvironmentFactory.getDefaultEnvironment().getKBSADOnOff()) {
			isNowPlayingPreRollAd = false;
			result = startInner();
		} else {
			if(mCurrentData == null){
				if(mLastData != null){
					setDataInner(mLastData);
				}
			}
			if(!isWifi() && !PlayerService.this.getSetting().getBoolean("3g_view", false)){

				setStatus(STATUS_STOP);
				throw new Player3GException("need to enable 3G");
			}
			if(mCurrentData != null){
				// With no controller it only re-sends the data to the listener and reports true.
				// Playback continues once a controller exists and its init callback calls this
				// method again.
				if(mMediaCtrl == null) {
					if (mMainHandler != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mPlayerUpdateListener != null){
									mPlayerUpdateListener.onUpdateData(mCurrentData);
								}
							}
						});
					}
					result = true;
				} else {
					if (mCurrentData.isVideo() && isAllowedAd()) {
						if(!isLoadedPreRollAd) {
							
							// When the ad finishes, the item is marked as having had its pre-roll,
							// so the startInnerWithAds calls that follow skip it; then the content
							// is fetched.
							IVideoAdCompletionListener listener = new IVideoAdCompletionListener() {
								
								@Override
								public void onVideoAdCompletion(AdOvenMediaPlayer t) throws Player3GException {
									setStatus(STATUS_STOP);
									isLoadedPreRollAd = true;
									isNowPlayingPreRollAd = false;
									startInner();
								}
							};
							
							if (mPlayerUpdateListener != null) {
								mPlayerUpdateListener.onSetAdProgress();
							}
							
							isNowPlayingPreRollAd = true;
							mMediaCtrl.setChannelData(getCurrentPlayData());
							mMediaCtrl.setOnVideoAdCompletionListener(listener);
							
							// Hot clips pass true and everything else false, which is the one
							// difference the ad player is told about.
							if (mCurrentData instanceof HotClipItem) {
								mMediaCtrl.playPreRollAds(true);
							} else {
								mMediaCtrl.playPreRollAds(false);
							}

							result = true;
						} else {
							isNowPlayingPreRollAd = false;
							result = startInner();
						}
					} else {
						isNowPlayingPreRollAd = false;
						result = startInner();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only the main player fragment and video items qualify. Channels always allow ads. A hot clip
	 * allows them only if its duration parses as a number above 1: "30" allows them, while "0.5",
	 * null or text does not, since parse failures are caught and read as false.
	 */
	private boolean isAllowedAd() {
		boolean isAllowedAd = false;
		if (mCurrentFragmentFlag == CURRENT_FRAGMENT_MAINPLAYERFRAGMENT) {
			if (mCurrentData != null && mCurrentData.isVideo()) {
				if (mCurrentData instanceof ChannelItem) {
					isAllowedAd = true;
				} else if (mCurrentData instanceof HotClipItem) {
					String duration = ((HotClipItem) mCurrentData).getDuration_time();
					try {
						if (Float.valueOf(duration) > 1) {
							isAllowedAd = true;
						}
					} catch (Exception e) {
					}
				}
			}
		}
		
		return isAllowedAd;
	}
	
	/**
	 * Builds the ad targeting data: "live" with channel and program fields for channels, or
	 * "shortclip" with clip, channel and theme codes for hot clips. Other types, or any exception
	 * while building, give null.
	 */
	private BasePlayDataFormat getCurrentPlayData() {
		BasePlayDataFormat format = null;
		try {
			if (mCurrentData != null) {
				if (mCurrentData instanceof ChannelItem) {
					format = new ChannelPlayDataFormat();
					format.setVod_cat("live");
					((ChannelPlayDataFormat)format).setChannel_code(((ChannelItem) mCurrentData).getId());
					Episode episode = ((ChannelItem) mCurrentData).getCurrentEpisode();
					if (episode != null) {
						format.setProgram_code(episode.getProgramCode());
						format.setProgram_title(episode.getProgramTitle()); 
					}				
					
				} else if (mCurrentData instanceof HotClipItem) {
					format = new HotClipPlayDataFormat();
					format.setVod_cat("shortclip");
					format.setProgram_code(((HotClipItem) mCurrentData).getProgram_code());
					format.setProgram_title(((HotClipItem) mCurrentData).getProgram_title());
					
					((HotClipPlayDataFormat)format).setDuration_time(((HotClipItem) mCurrentData).getDuration_time());
					((HotClipPlayDataFormat)format).setEpisode_id(((HotClipItem) mCurrentData).getEpisode_id());
					((HotClipPlayDataFormat)format).setChannel_code(((HotClipItem) mCurrentData).getCp_channel_code());
					((HotClipPlayDataFormat)format).setChannel_name(((HotClipItem) mCurrentData).getCp_channel_name());
					((HotClipPlayDataFormat)format).setShortclip_id(((HotClipItem) mCurrentData).getShortclip_id());
					
					ArrayList<String> shortclip_theme_codes = new ArrayList<String>();
					List<HotClipListImpl.ShortclipThemeCodes> hotclipThemeCodes = (List<HotClipListImpl.ShortclipThemeCodes>) ((HotClipItem) mCurrentData).getShortclip_theme_codes();
					if (hotclipThemeCodes != null) {
						for (HotClipListImpl.ShortclipThemeCodes codes : hotclipThemeCodes) {
							if (codes != null) {
								shortclip_theme_codes.add(codes.theme_code);
							}
						}
					}
					((HotClipPlayDataFormat)format).setShortclip_theme_codes(shortclip_theme_codes);
				}
			}
		} catch (Exception e) {}

		return format;
	}
	
	/**
	 * Compares by identity first, then by id within the same type. The same object gives false, a
	 * missing current item gives true, different types give true, and equal ids give false: two
	 * ChannelItem objects with the same id count as unchanged. Any exception, such as a null id or
	 * an episode that is not an EpisodeV3, leaves false.
	 */
	private boolean isChangedPlayData(PlayerData newData) {
		boolean isChanged = false;
		try {
			if (mCurrentData != null) {
				if (mCurrentData != newData) {
					if (mCurrentData instanceof ChannelItem && newData instanceof ChannelItem) {
						String currentChannelCode = ((ChannelItem) mCurrentData).getId();
						String nextChannelCode = newData.getId();
						
						if (!currentChannelCode.equals(nextChannelCode)) {
							isChanged = true;
						}
					} else if (mCurrentData instanceof Episode && newData instanceof Episode) {
						String currentEpisodeId = ((EpisodeV3) mCurrentData).getId();
						String nextEpisodeId = ((EpisodeV3) newData).getId();
						
						if (!currentEpisodeId.equals(nextEpisodeId)) {
							isChanged = true;
						}
					} else if (mCurrentData instanceof HotClipItem && newData instanceof HotClipItem) {
						String currentShortClipId = ((HotClipItem) mCurrentData).getShortclip_id();
						String nextShortClipId = ((HotClipItem) newData).getShortclip_id();
						
						if (!currentShortClipId.equals(nextShortClipId)) {
							isChanged = true;
						}
					} else {
						isChanged = true;
					}
				} else {
					isChanged = false;
				}
			} else {
				isChanged = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		return isChanged;
	}
	
	/**
	 * Reads the channel code from whichever data type is current; other types or errors give null.
	 */
	private String getChannelCode() {
		String channelCode = null;
		try {
			if (mCurrentData != null) {
				if (mCurrentData instanceof ChannelItem) {
					channelCode = ((ChannelItem) mCurrentData).getId();
				} else if (mCurrentData instanceof HotClipItem) {
					channelCode = ((HotClipItem) mCurrentData).getCp_channel_code();
				} else if (mCurrentData instanceof Episode) {
					channelCode = ((Episode) mCurrentData).getChannelCode();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return channelCode;
	}
	
	/**
	 * Thrown by the start methods when there is no Wi-Fi and mobile playback is not enabled. It is
	 * an inner class, so creating one needs a PlayerService instance.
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
	
	/**
	 * A foreground notification is shown only for a non-video item with no playlist, with
	 * "bg_play" on (the default) and no active bora. Every other case calls stopForeground(true),
	 * which removes it. Notification id 1 is reused, so each call replaces the previous
	 * notification.
	 */
	public void checkForeground(){
		if(mCurrentPlaylist != null && mCurrentPlaylist.getList() != null && mCurrentPlaylist.getList().size() != 0){
			stopForeground(true);
			return;
		}
		if (!getSetting().getBoolean("bg_play", true)){
			stopForeground(true);
			return;
		}
		if(mCurrentData instanceof ChannelItem){
			if(((ChannelItem) mCurrentData).hasBora() && ((ChannelItem) mCurrentData).isBoraEnabled()){
				stopForeground(true);
				return;
			}
		}
		if(mCurrentData != null && !mCurrentData.isVideo()){
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(R.drawable.widget_mark);
			
			String title = mCurrentData.getTitle();
			String text = mCurrentData.getSubTitle();
			// Channels show the channel title plus the current episode title, falling back to the
			// item title when there is no episode. Episodes show the channel name and the episode
			// title.
			if(mCurrentData instanceof ChannelItem){
				title = ((ChannelItem) mCurrentData).getChannelTitle();
				Episode ep = mCurrentData.getCurrentEpisode();
				if(ep != null){
					text = ep.getEpisodeTitle();
				}else{
					text = mCurrentData.getTitle();	
				}
				
			}else if(mCurrentData instanceof Episode){
				title = ((Episode) mCurrentData).getChannelName();
				text = ((Episode) mCurrentData).getEpisodeTitle();
			}
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				builder.setOngoing(true);
				builder.setContentTitle(title);
				builder.setContentText(text);
			}else{
				// The custom layout's buttons send the three broadcast actions, each through its
				// own PendingIntent and request code. Only one of play and stop is visible,
				// following the status.
				RemoteViews v = new RemoteViews(getPackageName(), R.layout.noti_layout);
				
				Intent stopIntent = new Intent(ACTION_PLAYER_STOP);
				PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 11, stopIntent, 0);
				Intent playIntent = new Intent(ACTION_PLAYER_PLAY);
				PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 12, playIntent, 0);
				Intent closeIntent = new Intent(ACTION_PLAYER_CLOSE);
				PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 13, closeIntent, 0);
				
				v.setOnClickPendingIntent(R.id.stop, stopPendingIntent);
				v.setOnClickPendingIntent(R.id.play, playPendingIntent);
				v.setOnClickPendingIntent(R.id.close, closePendingIntent);
				
				if(status == STATUS_PLAYING || status == STATUS_PREPARING){
					v.setViewVisibility(R.id.play, View.INVISIBLE);
					v.setViewVisibility(R.id.stop, View.VISIBLE);
				}else{
					v.setViewVisibility(R.id.play, View.VISIBLE);
					v.setViewVisibility(R.id.stop, View.INVISIBLE);
				}
				
				v.setTextViewText(R.id.channelText, title);
				v.setTextViewText(R.id.titleText, text);
				builder.setContent(v);
			}
			
			PendingIntent appIntent = PendingIntent.getActivity(this, 10, new Intent("kr.co.branetor.kplayer.tab.STATUS_LAUNCH"), 0);
			builder.setContentIntent(appIntent);
			Notification noti = builder.build();
			
			startForeground(1, noti);
		}else{
			stopForeground(true);
		}
		
	}
	OvenLogListener mLogListener = new OvenLogListener() {
		@Override
		public void onLog(OvenMediaPlayer t, int level, String log) {
		}
	};
	
	/**
	 * The stream last handed to playURL, or one waiting for the resume answer.
	 * onPostLastPositionAsk plays it, and onComplete receives it.
	 */
	private LiveStream curUrl;
	
	/**
	 * Passes ad player events to the UI listener directly, not through mMainHandler.
	 */
	IAdPlayerListener adPlayerListener = new IAdPlayerListener() {
		
		@Override
		public void onPreRollAdSkipShown(int waitTime) {
			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.showPreRollAdSkipWithSeconds(waitTime);
			}
		}
		
		@Override
		public void onPreRollAdSkipAvaliable() {
			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.enablePreRollAdSkip();
			}
		}
		
		@Override
		public void onPreRollAdSkipDestroy() {
			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.disablePreRollAdSkip();
			}
		}

		@Override
		public void onOverlayAdStart(Bitmap bitmap, String link) {

			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.startOverlayAd(bitmap, link);
			}
		}
		
		@Override
		public void onOverlayAdCloseAvailable() {

			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.enableOverlayAdClose();
			}
		}
		
		@Override
		public void onOverlayAdDestroy() {

			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.disableOverlayAd();
			}
		}
		
		@Override
		public void onOverlayAdCompletion() {

			// Marks the overlay as shown, so playURL does not start it again for this item until
			// setData resets the flag.
			mBinder.isLoadedOverlayAd();
		}
		
		@Override
		public void onMetaAdStart(String link, String call) {
		}

		@Override
		public void onAdPlayerCompletion(AdOvenMediaPlayer t) {

			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.completeVideoAd();
			}
		}
		
		@Override
		public void onAdPlayerBeforeStart(AdOvenMediaPlayer t, String title, String clickLink, String clickCall) {

			if(mPlayerUpdateListener != null){
				mPlayerUpdateListener.startVideoAd(title, clickLink, clickCall);

				// Reports the ad's data source to the UI as the stream being played.
				mPlayerUpdateListener.onStartPlay(new AdLiveStream(t.getDataSource()));
			}
		}

		@Override
		public void onMetaAdFinish() {

		}
		
	};
	
	
	
	/**
	 * onPreExecute sets PREPARING. Outside the domestic environment the background step returns
	 * failure at once and onPostExecute shows the domestic error. Otherwise it fetches the stream
	 * for the item's type. For a non-Segment episode that needs the check, it first loads the
	 * logged-in user's saved position into lastPosition and the report baseline. Its fields are
	 * written from the background thread.
	 */
	class DownloadURLTask extends AsyncTask<PlayerData, Void, HttpResultDTO<LiveStream>>{
		BaseHttpParser parser;
		private PlayerData item;
		public DownloadURLTask(BaseHttpParser parser){
			this.parser = parser;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setStatus(STATUS_PREPARING);
		}
		
		@Override
		protected HttpResultDTO<LiveStream> doInBackground(
				PlayerData... params) {
			if(!AppEnvironmentFactory.getDefaultEnvironment().isDomestic()) {
				return new HttpResultDTO<LiveStream>(1, "");
			}
			DataGetter dg = getDataGetter();
			HttpResultDTO<LiveStream> dto = null;
			item = params[0];
			try {
				if (item instanceof ChannelItem) {
					dto = dg.getChannelLiveStream(Utils.getVersionCode(PlayerService.this), (ChannelItem)item);
					// Resets the on-air baseline so the first report for this channel sends "0".
					onAirLogSendTime = -1;
				} else if(item instanceof Episode) {
					
					if(item instanceof Segment){
						dto = dg.getSegmentLiveStream(Utils.getVersionCode(PlayerService.this), (Segment)item);
						
					}else{
					
						if(needLastPosionCheck){
							// Reset before the lookup, so with no saved position the first resume
							// report sends "0".
							lastPositionLogSendTime = -1;
							LoginManager lm = getLoginManager();
							if(lm != null && lm.isLogin()){
								UserInfo ui = lm.getUserInfo();
								if(ui != null){
									HttpResultDTO<LastPosition> lp = dg.getReviewLastPosition(ui.getUserSeq(), ui.getSessionId(), ((Episode) item).getId());
									if(lp.getResult() == 0 && lp.getObject() != null){
										lastPosition = lp.getObject().getPlayPosition();
										lastPositionLogSendTime = lastPosition;
									}
								}
							}
						}	
						dto = dg.getEpisodelLiveStream(Utils.getVersionCode(PlayerService.this), (Episode)item, bitrate);
					}
				} else if (item instanceof ZzimItem) {
					dto = dg.getZzimLiveStream(Utils.getVersionCode(PlayerService.this), (ZzimItem)item);
				}
				// If the selected data changed during the request, the result becomes failure code
				// 1 with no object. onPostExecute then finds the item changed and does nothing, so
				// a late answer neither plays nor stops the new item.
				if (item == null || isChangedPlayData(item)) {
					dto = new HttpResultDTO<LiveStream>(1, "");
				}
			} catch (Exception e) {
				BaseLog.e(e);
				dto = new HttpResultDTO<LiveStream>(1, "");
			}
	    	return dto;
		}
		
		/**
		 * Code 0 plays the stream, unless a saved position exists, the check is pending, a
		 * listener exists and resumeEpisode is off. In that case the stream waits in curUrl and
		 * the listener is asked. For example, a saved 120000 asks the user; answering no through
		 * onPostLastPositionAsk starts from 0. Code 1 shows the server's alert, or stops and shows
		 * a fixed message while the item is still current. Other codes only clear the task field.
		 */
		@Override
		protected void onPostExecute(final HttpResultDTO<LiveStream> result) {
			super.onPostExecute(result);
			
			if(!AppEnvironmentFactory.getDefaultEnvironment().isDomestic()) {
				if (mMainHandler != null) {
					mMainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mPlayerUpdateListener != null) {
								mPlayerUpdateListener.onDomesticError();
							}
						}
					});
				}
				return;
			}
			
			switch (result.getResult()) {
				case 0:
					if(item != null && !isChangedPlayData(item)) {
						if(lastPosition > 0){
							LiveStream tmp = result.getObject();
							if(needLastPosionCheck && mPlayerUpdateListener != null && !resumeEpisode){
								curUrl = tmp;
								if(mMainHandler != null){
									mMainHandler.post(new Runnable() {
										@Override
										public void run() {
											if(mPlayerUpdateListener != null){
												mPlayerUpdateListener.onLastPosition(mCurrentData, lastPosition);
											}
										}
									});
								}
							}else{
								playURL(tmp);
							}
						}else{
							LiveStream tmp = result.getObject();
							playURL(tmp);
						}
						resumeEpisode = false;
						needLastPosionCheck = false;
					}
					break;
				case 1:
					if(result.getObject() != null && result.getObject().getResultAlert() != null) {
						if (mMainHandler != null) {
							mMainHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (mPlayerUpdateListener != null) {
										mPlayerUpdateListener.onResultAlert(result.getObject().getResultAlert());
									}
								}
							});
						}
					} else {
						if(item != null && !isChangedPlayData(item)) {
							stopInner();
							
							if (mCurrentData instanceof Episode) {
								if (mMainHandler != null) {
									mMainHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (mPlayerUpdateListener != null) {
												mPlayerUpdateListener.onResultAlert("해당 프로그램은 업데이트 중이거나 미등록된 상태입니다.");
											}
										}
									});
								}
							} else {
								if (mMainHandler != null) {
									mMainHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (mPlayerUpdateListener != null) {
												mPlayerUpdateListener.onResultAlert("재생에 실패하였습니다.");
											}
										}
									});
								}
							}
						}
					}
					break;
			}
			
			mDownloadURLTask = null;
		}
	}
	
	/**
	 * A clip without a real file name is loaded again by id to get one. Then its authorised URL is
	 * requested with the current bitrate. A failure builds a result that has a result code but no
	 * object, so onPostExecute shows play_fail_noti.
	 */
	class GetAuthUrl extends AsyncTask<HotClipItem, Void, HotClipResultDTO<HotClipAuthUrlListImpl>>{
		HotClipItem item;
		@Override
		protected HotClipResultDTO<HotClipAuthUrlListImpl> doInBackground(
        		HotClipItem... params) {
			if(!AppEnvironmentFactory.getDefaultEnvironment().isDomestic()) {
				return new HotClipResultDTO<HotClipAuthUrlListImpl>("E0001", "");
			}
			
            item = params[0];
            HotClipResultDTO<HotClipAuthUrlListImpl> dto = null;
            try {
            	if (item.getRealfile_name() == null) {
            		HotClipResultDTO<HotClipItemform> result = getDataGetter().getHotClipItem(item.getShortclip_id());
            		HotClipItem newItem = null;
            		if (result != null && "E0001".equals(result.getResult_code()) && result.getObject() != null && result.getObject().getData() != null) {
            			newItem = result.getObject().getData();
            		}
            		if (newItem != null) {
                		dto = getDataGetter().getHotClipAuthUrl(newItem.getRealfile_name(), bitrate);
            		} else {
            			dto = new HotClipResultDTO<HotClipAuthUrlListImpl>("E0001", "");
            		}
            	} else {
            		dto = getDataGetter().getHotClipAuthUrl(item.getRealfile_name(), bitrate);
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            	dto = new HotClipResultDTO<HotClipAuthUrlListImpl>("E0001", "");
            }
            return dto;
        }

        @Override
        protected void onPostExecute(final HotClipResultDTO<HotClipAuthUrlListImpl> result) {
            super.onPostExecute(result);
            
            if (!AppEnvironmentFactory.getDefaultEnvironment().isDomestic()) {
            	if (mMainHandler != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mPlayerUpdateListener != null) {
								mPlayerUpdateListener.onDomesticError();
							}
						}
					});
				}
            	
            	return;
            }
            
            if (result != null && "E0001".equals(result.getResult_code())) {
            	HotClipAuthUrlList hotClipAuthUrlList = result.getObject();
            	if (hotClipAuthUrlList != null && hotClipAuthUrlList.getData() != null) {
            		HotClipAuthUrl hotClipAuthUrl = hotClipAuthUrlList.getData();
            		System.out.println("hotClipAuthUrl = " + hotClipAuthUrl);
                	HotClipStream hotClipStream = new HotClipStream();
                	hotClipStream.real_service_url = hotClipAuthUrl.getReal_service_url();
                	// Only the service URL is copied into the stream passed to playURL.
                	playURL(hotClipStream);
            	} else {
            		if (mMainHandler != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPlayerUpdateListener != null) {
                                    mPlayerUpdateListener.onResultAlert(getString(R.string.play_fail_noti));
                                }
                            }
                        });
                    }
            	}
            } else {
            	if (mMainHandler != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayerUpdateListener != null) {
                                mPlayerUpdateListener.onResultAlert(getString(R.string.play_fail_noti));
                            }
                        }
                    });
                }
            }
            mGetAuthUrlTask = null;
        }
    
	}
	
	private GetAuthUrl mGetAuthUrlTask;
	
	/**
	 * Runs once the controller has finished initialising. A deferred stream is played only with
	 * ads off. Otherwise startInnerWithAds starts again, which may show a pre-roll and then fetch
	 * the stream again.
	 */
	OvenInitCompleteListener mInitCompleteListener = new OvenInitCompleteListener() {
		@Override
		public void onInitComplete(OvenMediaPlayer t) {
			if(afterInitPlayUrl != null && !AppEnvironmentFactory.getDefaultEnvironment().getKBSADOnOff()){
				LiveStream tmp = afterInitPlayUrl;
				afterInitPlayUrl = null;
				playURL(tmp);
			}else{
				try {
					startInnerWithAds();
				} catch (Player3GException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Starts playback once preparing succeeds, unless the controller is already playing; playURL
	 * itself only prepares.
	 */
	OvenPreparedListener mPreparedListener = new OvenPreparedListener() {
		@Override
		public void onPrepared(OvenMediaPlayer t, boolean result) {
			if(result){
				if(mMediaCtrl != null){
					if(!mMediaCtrl.isPlaying()){
						mMediaCtrl.start();
					}
				}
			}
		}
	};
	
	/**
	 * Buffering above 95 percent means PLAYING, and anything else PREPARING: 96 gives PLAYING and
	 * 95 gives PREPARING. Together with the pause resume in startplayRealURL, this is the only
	 * place the status becomes PLAYING, so the log chains start here.
	 */
	OvenBufferingListener mBufferingUpdateListener = new OvenBufferingListener() {
		@Override
		public void onBuffering(OvenMediaPlayer t, int percent) {
			if(percent > 95){
				setStatus(STATUS_PLAYING);
			}else{
				setStatus(STATUS_PREPARING);
			}
		}
	};
	
	/**
	 * Only stops the player; the status is not changed here.
	 */
	OvenErrorListener mErrorListener = new OvenErrorListener() {
		@Override
		public void onError(OvenMediaPlayer t, int what) {
			t.stop();
		}
	};
	
	OvenDisplayChangeListener mDisplayChangeListener = new OvenDisplayChangeListener() {
		@Override
		public void onDisplayChange(OvenMediaPlayer t, int width, int height) {
			// Sizes the surface buffer to the video's reported size.
			t.getDisplayHolder().setFixedSize(width, height);
		}
	};
	
	/**
	 * A playlist moves on to the item after the current one, found with indexOf. Past the end it
	 * reports the finished playlist and stops. For a list of 3 with the current item at index 2,
	 * pos is 3, which ends the playlist. If the current item is missing from the list, indexOf
	 * gives -1 and play restarts at index 0. Without a playlist, the listener gets onComplete with
	 * the last stream.
	 */
	OvenCompletionListener mCompletionListener = new OvenCompletionListener() {
		@Override
		public void onCompletion(OvenMediaPlayer t) {
			setStatus(STATUS_STOP);
			if(mCurrentPlaylist != null && mCurrentPlaylist.getList() != null && mCurrentPlaylist.getList().size() > 0){
				//autoplay
				List<Episode> l = (List<Episode>) mCurrentPlaylist.getList();
				int pos = l.indexOf(mCurrentData) + 1;
				if(pos >= l.size()){
					if(mPlayerUpdateListener != null){
						mPlayerUpdateListener.onCompletePlaylist(mCurrentPlaylist);
					}
					stopInner();
				}else{
					setPlaylistInner(mCurrentPlaylist, pos);
					try {
						startInnerWithAds();
					} catch (Player3GException e) {
					}
					
				}
			}else{
				if(mPlayerUpdateListener != null){
					mPlayerUpdateListener.onComplete(curUrl);
				}
			}
			
			
		}
	};
	
	OvenSeekCompleteListener mSeekCompleteListener = new OvenSeekCompleteListener() {
		@Override
		public void onSeekComplete(OvenMediaPlayer t) {
			
		}
	};
	
	OvenTimedMetadataUpdatedListener mTimedMetaDataListener = new OvenTimedMetadataUpdatedListener() {
		public void onTimedMetadataUpdate(OvenMediaPlayer t, String timestamp) {
		}
	};
	
	/**
	 * Shared by the video surface and the hidden audio surface; it attaches the controller's
	 * display to whichever surface exists and detaches it when that surface goes away.
	 */
	SurfaceHolder.Callback mVideoSurfaceHolderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mMediaCtrl != null) {
				mMediaCtrl.clearDisplay();
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mMediaCtrl != null) {
				mMediaCtrl.setDisplay(holder);
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (mMediaCtrl != null) {
				mMediaCtrl.setDisplay(holder);
			}
		}
	};

	/**
	 * Play starts with ads, stop keeps the controller for a restart, and close also releases it
	 * and removes the notification.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if(action != null || mMediaCtrl != null){
    			if(action.equals(ACTION_PLAYER_PLAY)){
    				try {
    					startInnerWithAds();
					} catch (Player3GException e) {
					}
    			}else if(action.equals(ACTION_PLAYER_STOP)){
    				stopInnerPlayer();
    			}else if(action.equals(ACTION_PLAYER_CLOSE)){
    				stopInner();
    				// Needed after stopInner, whose status changes run checkForeground, which
    				// posts the notification again for audio items.
    				stopForeground(true);
    			}
    		}
    	}
    };
    
    
    /**
     * The data is cleared into mLastData after the controller is released.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(receiver);
    	unregisterReceiver(br);
    	mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    	releaseInner();
    	clearDataInner();
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
    	
    	return mBinder; 
    }
    @Override
    public void onRebind(Intent intent) {
    	super.onRebind(intent);
    }
    /**
     * While an audio item is playing or preparing, the service keeps running and returns true, so
     * a later bind calls onRebind. In every other case it stops itself.
     */
    @Override
    public boolean onUnbind(Intent intent) {
    	startAtIdle = false;
    	if((status == STATUS_PLAYING || status == STATUS_PREPARING) && !mCurrentData.isVideo()){
    		// 오디오 재생 중에는 서비스를 유지한다
    	}else{
    		stopSelf();
			return super.onUnbind(intent);
    	}
    	
    	return true;
    }

    /**
     * The API handed to bound clients; most calls go to the inner methods, so status and logging
     * rules stay in one place.
     */
    public class PlayerBinder extends Binder{
    	public SurfaceView getMediaView(Activity activity){
    		return PlayerService.this.getMediaView(activity);
    	}
    	public ImagePlayerView getAudioView(Activity activity){
    		return PlayerService.this.getAudio(activity);
    	}
    	/**
    	 * Without a controller it only reports STATUS_RELEASE and returns false.
    	 */
    	public boolean prepare(){
    		boolean result = false;
			if(mMediaCtrl == null){
				setStatus(STATUS_RELEASE);
			}else{
				setStatus(STATUS_PREPARING);
				result = mMediaCtrl.prepare();
			}
			return result;
		}
    	public boolean isMediaViewCreated(){
    		return audio != null || video != null;
    	}
    	public boolean start() throws Player3GException{
    		return startInnerWithAds();
    	}
    	/**
    	 * Saves the position before pausing. startplayRealURL resumes from the PAUSE status with
    	 * start() instead of reloading.
    	 */
    	public void pause(){
    		if(mMediaCtrl == null){
    			setStatus(STATUS_RELEASE);
    		}else{
    			lastPosition = mMediaCtrl.getCurrentPosition();
    			setStatus(STATUS_PAUSE);
    			mMediaCtrl.pause();
    		}
    	}
    	public void stop(){
    		stopInner();
    	}
    	/**
    	 * Unlike getCurrentPosition, this reads the controller directly, so it needs one to exist.
    	 */
    	public int getDuration(){
    		return mMediaCtrl.getDuration();
    	}
    	public int getCurrentPosition(){
    		return mMediaCtrl != null ? mMediaCtrl.getCurrentPosition() : 0;
    	}
    	/**
    	 * Works only while PLAYING, and clamps the target to one before the end: with a duration
    	 * of 60000, a request of 70000 seeks to 59999. For non-Segment episodes the pending resume
    	 * report is replaced by one sent 10000 ms later.
    	 */
    	public void seekTo(int sec){
    		if(status == STATUS_PLAYING){
    			if(mMediaCtrl != null){
    				int duration = mMediaCtrl.getDuration();
    				int target = sec >= duration ? duration-1 : sec;
    				
					mMediaCtrl.seekTo(target);
					if(mCurrentData instanceof Episode){
						if(!(mCurrentData instanceof Segment)){
							sendLastPositionHandler.removeMessages(0);
							sendLastPositionHandler.sendEmptyMessageDelayed(0, 10000);
						}
					}
				}else{
					lastPosition = sec;
				}
    		}
    	}
    	public void release(){
    		releaseInner();
    		clearDataInner();
    	}
    	public void setStartPosition(int pos){
    		if(mMediaCtrl != null){
    			mMediaCtrl.setStartPosition(pos);
    		}
    	}
    	public boolean isPlaying(){
    		return mMediaCtrl == null ? false : mMediaCtrl.isPlaying();
    	}
    	public int getStatus(){
    		return PlayerService.this.getStatus();
    	}
    	
    	public PlayerData getCurrentData(){
    		return mCurrentData;
    	}
    	
    	/**
    	 * A different item clears both ad flags, so it gets its own pre-roll and overlay. The
    	 * empty bitrate asks for the default stream.
    	 */
    	public void setData(PlayerData data){
    		
    		if(isChangedPlayData(data)) {
    			isLoadedPreRollAd = false;
    			isLoadedOverlayAd = false;
    		}
    		
    		if(mMediaCtrl != null) {
    			mMediaCtrl.destroy(); 	
    			mMediaCtrl.initializeAds();	//	광고에 사용하던 리소스 비워줌
        	}
    		bitrate = "";
    		setDataInner(data);
    	}
    	
    	/**
    	 * Switching bitrate stops the player but keeps its position in lastPosition, so the
    	 * refetched stream resumes there, without the server's position or the resume question.
    	 * The status is left at PREPARING for the start that follows.
    	 */
    	public void setData(final PlayerData data, final String bit){
    		// A non-empty value lets the next startInner fetch again even though the status below
    		// stays PREPARING.
    		bitrate = bit;
    		setDataInner(data);
    		needLastPosionCheck = false;
    		lastStopTime = System.currentTimeMillis();
    		setStatus(STATUS_BEFORE_STOP);
    		if(mMediaCtrl != null){
    			lastPosition = mMediaCtrl.getCurrentPosition();
    			mMediaCtrl.stop();
    		}
    		setStatus(STATUS_PREPARING);
    	}

    	public String getBitrate(){
    		return bitrate;
    	}
    	
    	/**
    	 * The previous listener is detached before the new one gets this binder. A new main-thread
    	 * handler is created and the current status is pushed at once. Passing null drops the
    	 * handler, so later UI posts are skipped.
    	 */
    	public void setPlayerViewFragment(PlayerUpdateListener fragment, int fragmentFlag) {
    		if(mPlayerUpdateListener != null){
        		mPlayerUpdateListener.reserveService(null);
        		mPlayerUpdateListener = null;
        	}
    		mPlayerUpdateListener = fragment;
        	mCurrentFragmentFlag = fragmentFlag;
        	if(mPlayerUpdateListener != null){
        		mPlayerUpdateListener.reserveService(this);
        		mMainHandler = new Handler(PlayerService.this.getMainLooper());
        		if(mPlayerUpdateListener != null){
        			mPlayerUpdateListener.onUpdatePlayerStatus(status);
        		}
        	}else{
        		mMainHandler = null;
        	}
    	}
    	/**
    	 * Declining the resume starts at 0 and sets the report baseline to 0; accepting keeps the
    	 * server's position. Both play the stream kept in curUrl.
    	 */
    	public void onPostLastPositionAsk(boolean fromLastPos) {
    		if(!fromLastPos){
				lastPosition = 0;	
				lastPositionLogSendTime = 0;
			}
    		
    		playURL(curUrl);
		}
    	
    	public void setPlaylist(Playlist list, int pos) {
    		setPlaylistInner(list, pos);
    	}
    	
    	public Playlist getPlaylist() {
    		return mCurrentPlaylist;
    	}
    	public void resetChannelData(){
    		resetChannelDataInner();
    	}
    	
    	public void clearData() {
			clearDataInner();
		}

    	public void clickPreRollAd() {
    		if (mMediaCtrl != null) {
    			mMediaCtrl.trackingEventClick();
    		}
    	}

    	/**
    	 * A click is tracked for both ad kinds; an overlay click also hides the overlay.
    	 */
    	public void clickOverlayAd() {
    		if (mMediaCtrl != null) {
    			mMediaCtrl.trackingEventClick();
    		}

			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.disableOverlayAd();
			}
		}

    	public void clickSkipButton() {
			if (mMediaCtrl != null) {
				mMediaCtrl.skipVideoAds();
			}
		}

    	public void isLoadedOverlayAd() {
    		isLoadedOverlayAd = true;
		}

    	public void disableVideoAd() {
			if (mPlayerUpdateListener != null) {
				mPlayerUpdateListener.completeVideoAd();
			}
		}

		/**
		 * When true, the next successful stream fetch plays at once without asking about the saved
		 * position; the fetch clears it afterwards.
		 */
		public void setResumeEpisode(boolean equals) {
			resumeEpisode = equals;
		}

		/**
		 * Stops and drops the views like stopInner, but it sets STOP without STATUS_BEFORE_STOP
		 * and leaves the status at STOP instead of STATUS_RELEASE.
		 */
		public void stopAndRelease() {
			PlayerService.this.lastStopTime = System.currentTimeMillis();
			if(mMediaCtrl != null){
				PlayerService.this.lastPosition = mMediaCtrl.getCurrentPosition();
				mMediaCtrl.stop();
			}
			PlayerService.this.setStatus(STATUS_STOP);
			
			if(audio != null){
				audio.onDestroy();
				audio = null;
				if(mMediaCtrl != null){
					mMediaCtrl.release();
					mMediaCtrl.destroy();
					mMediaCtrl = null;
				}
				mAudio = null;
			}
			if(video != null){
				video = null;
				if(mMediaCtrl != null){
					mMediaCtrl.release();
					mMediaCtrl.destroy();
					mMediaCtrl = null;
				}
			}
		}

		public void destoryMediaCtrl() {
			PlayerService.this.releaseInner();
			
		}
    }
    
    /**
     * Base of Player3GException; it is an inner class like that one.
     */
    public class PlayerException extends Exception{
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
    
    /*************** AD 관련 비지니스 로직 ***************/
    
    boolean isLoadedPreRollAd = false;
    /**
     * The pre-roll and overlay flags apply to one item and are reset by setData(data) when the
     * item changes. isNowPlayingPreRollAd lets the call listener stop a running pre-roll.
     */
    boolean isLoadedOverlayAd = false;
    boolean isNowPlayingPreRollAd = false;
    /**
     * Set through the binder; DownloadURLTask skips the resume question while it is true.
     */
    private boolean resumeEpisode = false;
 
    /*************** AD 관련 비지니스 로직 ***************/
    
    /*************** Getter ***************/
    
    public MainApp getMainApplication() {
    	// Each getter below reads the application object held in MainApp.app.
    	return MainApp.app;
    }
    
	public DBManager getDB() {
		return MainApp.app.getDB();
	}
	
	public BaseHttpParser getParser() {
    	return MainApp.app.getParser();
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
	
	/*************** Getter ***************/
	
	class SendLastPositionTask extends AsyncTask<String, Void, HttpResultDTO<LastPosition>>{
		@Override
		protected HttpResultDTO<LastPosition> doInBackground(String... params) {
			// Only logged-in users send. Anyone else gets failure code 1 with no object, so no
			// next report is queued.
			try {
				LoginManager lm = getLoginManager();
				if(lm != null && lm.isLogin()){
					UserInfo ui = lm.getUserInfo();
					if(ui != null){
						DataGetter dg = getDataGetter();
						return dg.sendReviewLastPosition(ui.getUserSeq(), ui.getSessionId(), params[0], params[1], params[2], params[3], params[4]);
					}
				}
			} catch (Exception e) {
			}
			return new HttpResultDTO<LastPosition>(1, "");
		}
		@Override
		protected void onPostExecute(HttpResultDTO<LastPosition> result) {
			super.onPostExecute(result);
			// On success the baseline moves to the position at send time, and the next report
			// follows after the server's interval in seconds: 60 gives 60000 ms. A failure queues
			// one only when the response still carries a positive interval.
			if(result.getResult() == 0 && result.getObject() != null){
				LastPosition position = result.getObject();
				lastPositionLogSendTime = lastPositionBeforeLogSendTime;
				sendLastPositionHandler.sendEmptyMessageDelayed(0, position.getInterval()*1000);
			}else{
				LastPosition position = result.getObject();
				if(position != null && position.getInterval() > 0){
					sendLastPositionHandler.sendEmptyMessageDelayed(0, position.getInterval()*1000);
				}
			}
		}
	}
	
	class SendOnAirInfoTask extends AsyncTask<String, Void, HttpResultDTO<LogCallback>>{
//		param (cc 체널코드, ci 프로그램코드, pi 프로그램에피소드아이디, uid 디바이스 고유번호, app 앱 패키지명, ver 앱버전, op_nm OS종류(예:Android), os_ver OS버전, time 재생시간
		@Override
		protected HttpResultDTO<LogCallback> doInBackground(String... params) {
			// Users who are not logged in send with an empty user number and session. A logged-in
			// user without user info falls through to failure code 1.
			try {
				LoginManager lm = getLoginManager();
				if(lm == null || !lm.isLogin()){
					DataGetter dg = getDataGetter();
						return dg.sendOnAirLog("", "", params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
					
				}else{
					UserInfo ui = lm.getUserInfo();
					if(ui != null){
						DataGetter dg = getDataGetter();
						return dg.sendOnAirLog(ui.getUserSeq(), ui.getSessionId(), params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
					}
				}
			} catch (Exception e) {
			}
			return new HttpResultDTO<LogCallback>(1, "");
		}
		@Override
		protected void onPostExecute(HttpResultDTO<LogCallback> result) {
			super.onPostExecute(result);
			// Same rescheduling rule as the position chain, applied to the on-air baseline.
			if(result.getResult() == 0 && result.getObject() != null){
				LogCallback position = result.getObject();
				onAirLogSendTime = onAirBeforeLogSendTime;
				sendOnAirLogHandler.sendEmptyMessageDelayed(0, position.getInterval()*1000);
			}else{
				LogCallback position = result.getObject();
				if(position != null && position.getInterval() > 0){
					sendOnAirLogHandler.sendEmptyMessageDelayed(0, position.getInterval()*1000);
				}
			}
		}
	}
	
	/**
	 * Plays a raw URL. With no controller the URL is stored and the listener gets
	 * onUpdateData(null). From PAUSE the current source resumes with start() and the new URL is
	 * ignored. Otherwise the controller is reset, prepared and started. The result is false when
	 * prepare or start fails.
	 */
	public boolean startplayRealURL(String url){
		if(mMediaCtrl != null && mMediaCtrl.isPlaying()){
			mMediaCtrl.stop();
		}
		boolean result = true;
		if(mMediaCtrl == null){
			afterInitRealPlayUrl = url;
			if(mMainHandler != null){
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mPlayerUpdateListener != null){
							mPlayerUpdateListener.onUpdateData(null);
						}
					}
				});
			}
		}else{
			if(!mMediaCtrl.isInitalized()){
				afterInitRealPlayUrl = url;
			}else{
				if(status == STATUS_PAUSE){
					setStatus(STATUS_PLAYING);
					result = mMediaCtrl.start();
				}else{
					mMediaCtrl.reset();
					mMediaCtrl.setDataSource(url);
					result = false;
					if(mMediaCtrl.prepare()){
						result = mMediaCtrl.start();
					}
				}
			}
		}
		return result;
	}

	/**
	 * With no controller the stream is deferred, and setDataInner sends the current data to the
	 * listener again. An empty stream or URL returns false. An uninitialised controller defers the
	 * stream to mInitCompleteListener. Otherwise the controller is reset and the new source is
	 * prepared, and mPreparedListener starts it. The return value after preparing is true only
	 * when the overlay start reported true.
	 */
	private boolean playURL(final LiveStream url) {
		boolean result = true;
		if(mMediaCtrl == null){
			afterInitPlayUrl = url;
			setDataInner(mCurrentData);
		}else if(url == null || url.getStreamItemWithURL() == null || url.getStreamItemWithURL().getUrl() == null){
			result = false;
		}else{
			if(!mMediaCtrl.isInitalized()){
				afterInitPlayUrl = url;
			}else{
				mMediaCtrl.reset();
				
				mMediaCtrl.setDataSource(url.getStreamItemWithURL().getUrl());
				// Resume applies only to episodes, Zzim items and hot clips. A saved position
				// below 10000 restarts from 0: 8000 starts at 0, while 45000 starts at 45000.
				if(lastPosition > 0 && (mCurrentData instanceof Episode || mCurrentData instanceof ZzimItem || mCurrentData instanceof HotClipItemImpl)){
					if(lastPosition < 10000){
						lastPosition = 0;
					}
					mMediaCtrl.setStartPosition(lastPosition);
				}
				result = false;
				if(mMediaCtrl.prepare()){
					if(mMainHandler != null){
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mPlayerUpdateListener != null){
									mPlayerUpdateListener.onStartPlay(url);
									mPlayerUpdateListener.startVideo();
								}
							}
						});
					}
					curUrl = url;
					// The overlay ad is started once per item, and only where isAllowedAd permits.
					if (!isLoadedOverlayAd && isAllowedAd()) {
						result = mMediaCtrl.startWithOverlayAd();
					}
				}
			}
		}
		return result;
	}

}
