/*
 * Hosts a full-screen media player screen that drives a bound player service through its binder
 * and mirrors the service's state in a media controller view. The service reports status, data and
 * ad events through the listener callbacks. Controller gestures call back into thin wrappers that
 * forward to the binder. A one-second handler loop keeps the progress bar current while playback
 * runs. Pre-roll video ads and overlay ads are shown through the controller, and the shared
 * Vast2StaticVariables ad flags are reset when the view is destroyed.
 */
package kr.co.branetor.kplayer.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.IProgressBar;

/**
 * Acts both as the service's update listener and as the controller's action listener, so every
 * callback here runs against the same binder and controller view.
 */
public class KPlayerFragment extends BaseFragment implements KPlayerUpdateListener,IMediaControllerView.OnControllerActionListener {

	public static final String TAG = "KPlayerFragment";

	private FrameLayout playerLayout;
	private IMediaControllerView mControllerView;


	/**
	 * Returns the instance already registered under TAG, or a new one. The new one is not added to
	 * the manager, so the caller must add it with TAG for later lookups to find it.
	 */
	public static KPlayerFragment getInstance(FragmentManager fm) {
		KPlayerFragment frag = (KPlayerFragment) fm.findFragmentByTag(KPlayerFragment.TAG);
		if (frag == null) {
			frag = new KPlayerFragment();
		}
		return frag;
	}

	/**
	 * Binder set through reserveService; most calls check it for null first because it may not be
	 * bound yet.
	 */
	KPlayerService.KPlayerBinder mPlayer;
	/**
	 * Copied from the controller's blind-view visibility on expandOrShrink clicks; while true,
	 * onPause keeps playback running.
	 */
	private boolean isBlindMode = false;
	/**
	 * Set after the first resume, even when no player was bound, so onResume starts playback at
	 * most once.
	 */
	private boolean afterResumeStart = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_kplayer, container, false);
		initCommonView(v);
		return v;
	}

	/**
	 * Seeds a fresh controller with the last known status and image URL, so a recreated view shows
	 * the right state before the next report arrives. Any failure is logged and the controller may
	 * stay detached from playerLayout.
	 */
	private void initCommonView(View v){
		try {
			mControllerView = createControllerview();
			mControllerView.setStatus(mCurStatus);
			((KPlayerMediaControllerView)mControllerView).setPlayImageUrl(mRealPlayImageUrl);
			mControllerView.setOnControllerActionListener(this);

			playerLayout = (FrameLayout) v.findViewById(R.id.playerLayout);
			playerLayout.addView((View)mControllerView);
		} catch (Exception e) {
			BaseLog.e(e);
		}

	}



	@Override
	public void onResume() {
		super.onResume();
		try {
			updateView();
			if(mPlayer != null){
				// Only the first resume starts the stored URL; later resumes rely on the service's
				// own state.
				if(!afterResumeStart)
					mPlayer.start(mRealPlayUrl);
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
		afterResumeStart = true;

		try{
			// SENSOR_LANDSCAPE exists only from API 9, so older devices get fixed landscape.
			if(Build.VERSION.SDK_INT < 9)
				getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Outside an ad, radio content and blind mode keep playing in the background; other
			// content is paused.
			if(!isVideoAd){
				if(!mRealPlayVideoType.equalsIgnoreCase("radio") && !isBlindMode)
				{
					if(mPlayer != null)
						mPlayer.pause();
				}
			}else{
				// When leaving during a video ad, the ad is ended and the player stopped. The flag
				// is set so the next resume does not restart playback automatically.
				afterResumeStart = true;
				isVideoAd = false;

				mControllerView.completeVideoAd();

				mPlayer.stop();

			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued progress ticks so the handler does not touch the controller after the view
		// is gone.
		mHandler.removeMessages(ON_DEMMAD_PROGRESS);
		mHandler.removeMessages(MESSAGE_UPDATE_LIVE_PROGRESS);

		try {
			if(mPlayer != null){
				mPlayer.stop();
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}

		// Resets the process-wide ad state so the next player session starts with a fresh pre-roll
		// index, no recorded completions and overlays visible again.
		Vast2StaticVariables.PreRollAdIndex.initPreRollAdIndexPos();
		Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(false);
		Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION = false;
		Vast2StaticVariables.VIDEO_ADS_COMPLETION_TIME = 0;
		Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION = false;
		Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME = 0;
		Vast2StaticVariables.IS_OVERLAY_ADS_VISIBLE = true;
	}

	private void updateView(){


	}

	private String mRealPlayUrl;
	private String mRealPlayVideoType;
	private String mRealPlayImageUrl;
	/**
	 * Last status passed to onUpdatePlayerStatus. It is compared there to detect a change into
	 * STOP and seeds new controller views.
	 */
	private int mCurStatus;

	public void setRealPlayUrl(String url) {
		this.mRealPlayUrl = url;
	}

	public void setRealPlayVideoType(String videoType) {
		this.mRealPlayVideoType = videoType;
	}

	public void setRealPlayImageUrl(String url) {
		this.mRealPlayImageUrl = url;
	}




	private void setMedia() throws NotAttachedException {
		View mediaView = mPlayer.getMediaView(getBaseActivity());
		mControllerView.setMediaView(mediaView);
	}

	private void setAudio() throws NotAttachedException {
		View mediaView = mPlayer.getAudioView(getBaseActivity());
		mControllerView.setMediaView(mediaView);
	}

	private KPlayerMediaControllerView createControllerview() throws NotAttachedException {
		KPlayerMediaControllerView cv = new KPlayerMediaControllerView(getBaseActivity());
		return cv;
	}

	@Override
	public void onUpdateData(PlayerData currentChannel) {
		try {
			// TextUtils.equals is case-sensitive and null-safe, so only exactly "video" gets the
			// media view; null or any other type gets the audio view. Playback then starts with
			// the stored URL.
			if(TextUtils.equals(mRealPlayVideoType, "video"))
				setMedia();
			else
				setAudio();
			start();
		} catch (Exception e) {
			BaseLog.e(e);
		}

	}

	@Override
	public void onUpdatePlaylist(Playlist list, PlayerData currentChannel) {

	}

	/**
	 * Shares the value 20 with MESSAGE_UPDATE_ON_DEMAND_PROGRESS, so messages sent under this name
	 * are handled by that case.
	 */
	static final int ON_DEMMAD_PROGRESS = 20;

	@Override
	public void onUpdatePlayerStatus(int status) {
		if(mControllerView != null)
			mControllerView.setStatus(status);

		// Every status report first cancels pending ticks, so at most one refresh loop is ever
		// queued. Statuses other than playing and stop leave the loop stopped.
		mHandler.removeMessages(ON_DEMMAD_PROGRESS);
		mHandler.removeMessages(MESSAGE_UPDATE_LIVE_PROGRESS);

		if(status == KPlayerService.STATUS_PLAYING){
			mHandler.sendEmptyMessage(ON_DEMMAD_PROGRESS);
		}

		// Only a change into STOP queues a tick to show the final position. Trace: PLAYING then
		// STOP queues one tick and the loop keeps running. A second STOP removes the pending tick
		// above and queues none, so the loop ends.
		if(status == KPlayerService.STATUS_STOP && mCurStatus != status){
			mHandler.sendEmptyMessage(ON_DEMMAD_PROGRESS);
		}
		mCurStatus = status;
	}

	@Override
	public void onStartPlay(LiveStream url) {
	}

	@Override
	public void onComplete(LiveStream url) {

	}

	@Override
	public void onLastPosition(PlayerData data, int lastPos) {

	}

	public static final int MESSAGE_UPDATE_CHANNEL = 0;
	public static final int MESSAGE_UPDATE_LIVE_PROGRESS = 10;
	public static final int MESSAGE_UPDATE_ON_DEMAND_PROGRESS = 20;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the fragment.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what){
			case MESSAGE_UPDATE_ON_DEMAND_PROGRESS:
				updateOnDemandProgress();
				// Reschedules itself every 1000 ms until a status report or onDestroyView removes
				// the pending message.
				sendEmptyMessageDelayed(ON_DEMMAD_PROGRESS, 1000);
				break;
			}
		}
	};

	@Override
	public void reserveService(KPlayerService.KPlayerBinder binder) {
		// A null binder is ignored, so any previously reserved binder stays in use.
		if(binder != null)
			this.mPlayer = binder;
	}

	@Override
	public Looper getLooper() throws NotAttachedException{
		return null;
	}

	@Override
	public void onCompletePlaylist(Playlist mCurrentPlaylist) {
	}

	@Override
	public void onDomesticError() {

	}

	@Override
	public void on3GErrorWhilePlaying() {

	}

	@Override
	public void onResultAlert(String resultAlert) {
		// Only the exact string "error" shows a dialog; pressing OK finishes the host activity.
		if("error".equals(resultAlert)){
			new KAlertDialog.Builder(getActivity())
			.setTitle(R.string.app_name)
			.setMessage(getString(R.string.message_unknown_error))
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			}).show();
		}
	}



	@Override
	public void onPlayAndPauseCheckedChanged(Checkable button,boolean checked) {
		// A checked button means pause; unchecking resumes from the stored URL.
		if(checked){
			pause();
		}else{
			start();
		}
	}

	@Override
	public void onFFClick(View view) {
		ff();
	}

	@Override
	public void onRWClick(View view) {
		rw();
	}

	@Override
	public void onStopClick(View view) {

	}

	@Override
	public void onVolumeControl(IProgressBar progressBar,int progress){

	}

	@Override
	public void onBrightnessControl(IProgressBar progressBar,int progress){

	}

	@Override
	public void onSeekTo(IProgressBar progressBar,int progress){
		// The bar's progress value is passed as the position unchanged. The bar is refreshed at
		// once rather than waiting up to a second for the next tick.
		mPlayer.seekTo(progress);
		updateOnDemandProgress();
	}

	@Override
	public void onPlayerSingleTab() {

	}

	@Override
	public void onPlayerDoubleTab() {
	}

	@Override
	public void onLockOrientationCheckedChanged(Checkable checkable,boolean checked) {
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.expandOrShrink:
			if(mControllerView instanceof KPlayerMediaControllerView){
				// Records whether the blind view is showing after the toggle; onPause reads this
				// flag.
				isBlindMode = ((KPlayerMediaControllerView)mControllerView).isBlindViewVisible();
			}
			break;
		}
	}
	@Override
	public void onBoraButtonCheckedChanged(CheckableImageButton checkable,	boolean checked) {
	}

	@Override
	public void onCheckedChanged(CheckableImageButton checkable, boolean checked) {
	}

	@Override
	public void onTouch(View v, MotionEvent event) {

	}

	@Override
	public void onMultiChannelClick(int index) {
	}


	/**
	 * Errors are printed and not rethrown, so a failing binder call does not end the handler loop.
	 */
	private void updateOnDemandProgress(){
		try{
			int curPos = mPlayer.getCurrentPosition();
			int duration = mPlayer.getDuration();
			mControllerView.setCurrentPosition(curPos ,duration);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	void pause() {
		if(mPlayer != null)
			mPlayer.pause();
	}
	void ff() {
		if(mPlayer != null){
			// Jumps forward 5000 position units; for example, 12000 seeks to 17000. The requested
			// value goes to the player as is.
			mPlayer.seekTo(mPlayer.getCurrentPosition() + 5000);
			updateOnDemandProgress();
		}
	}
	void rw() {
		if(mPlayer != null){
			// Jumps back 5000 units; for example, 12000 seeks to 7000, and 3000 requests -2000.
			// Any bounds are left to the player.
			mPlayer.seekTo(mPlayer.getCurrentPosition() - 5000);
			updateOnDemandProgress();
		}
	}


	void seekTo(int position) {
		if(mPlayer != null)
			mPlayer.seekTo(position);
	}
	void stop() {
		if(mPlayer != null)
			mPlayer.stop();
	}
	/**
	 * Returns true only when a binder exists and its start reports success. A Player3GException is
	 * printed and yields false.
	 */
	boolean start(){
		if(mPlayer != null){
			try {
				if(mPlayer.start(mRealPlayUrl))
					return true;
			} catch (KPlayerService.Player3GException e) {
				e.printStackTrace();
			}
		}
		return false;

	}

	//VAST 영역 =======================================
	boolean isVideoAd = false;

	@Override
	public void startVideo() {
		try {
			// Posts the controller update to the UI thread so callers on other threads can drive
			// the view; failures are printed.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.startVideo();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startVideoAd(String title, final String clickUrl,
			final String clickCall) {

		isVideoAd = true;

		// Asks for confirmation first. On OK it opens clickUrl, reports the click to the player,
		// ends the ad, marks the pre-roll as clicked and enables the skip button for the next
		// pre-roll.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.non_free_title)
					.setMessage("광고주 페이지로 이동하시겠습니까?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(clickUrl));
							startActivity(intent);

							mPlayer.clickPreRollAd();
							completeVideoAd();

							Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(true);

							//Skip Button 영역 생성.
							Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(true);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show(getChildFragmentManager(), "askMoveExternalLink");
				} catch (NotAttachedException e) {
					e.printStackTrace();
				}
			}
		};

		View.OnClickListener clickCallListener = null;

		if(!TextUtils.isEmpty(clickCall)){
		}

		mControllerView.startVideoAd(clickUrl, clickListener, clickCallListener);

		// When skipping is enabled, shows a two-second skip countdown and turns skipping on. The
		// flag is then cleared so this happens for one ad only.
		if(Vast2StaticVariables.PreRollAdIndex.isEnableProllSkip()){
			showPreRollAdSkipWithSeconds(2);
			enablePreRollAdSkip();
			Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
		}
	}

	@Override
	public void completeVideoAd(){
		isVideoAd = false;
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.completeVideoAd();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showPreRollAdSkipWithSeconds(final int remainingSeconds) {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.showPreRollAdSkipWithSeconds(remainingSeconds);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void enablePreRollAdSkip() {
		// A skip click hides the skip button before telling the player, so repeated taps find no
		// button.
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mControllerView.disablePreRollAdSkip();
				mPlayer.clickSkipButton();

			}
		};

		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.enablePreRollAdSkip(clickListener);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void disablePreRollAdSkip() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.disablePreRollAdSkip();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startOverlayAd(final Bitmap resource, final String clickUrl) {
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.non_free_title)
					.setMessage("광고주 페이지로 이동하시겠습니까?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// After opening the advertiser page, records the click and stores the
							// completion time in whole seconds since the epoch with the completion
							// flag.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(clickUrl));
							startActivity(intent);
							mPlayer.clickOverlayAd();
							mPlayer.isLoadedOverlayAd();
							Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME = System.currentTimeMillis() / 1000;
							Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION = true;
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show(getChildFragmentManager(), "askMoveExternalLink");
				} catch (NotAttachedException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.startOverlayAd(resource, clickUrl,clickListener);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void enableOverlayAdClose() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Closing the overlay hides it first, then notifies the player through
					// isLoadedOverlayAd.
					mControllerView.enableOverlayAdClose(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							disableOverlayAd();
							mPlayer.isLoadedOverlayAd();
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike its siblings this method is not part of KPlayerUpdateListener, so only holders of
	 * this class type can call it.
	 */
	public void disableOverlayAdClose() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.disableOverlayAdClose();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void disableOverlayAd() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mControllerView.disableOverlayAd();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//VAST 영역 =======================================
}
