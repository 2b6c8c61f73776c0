/*
 * Declares the contract for the tablet player's controller view, a view group that exposes its
 * child widgets, reports user actions and takes state from the player. Accessors hand out the
 * title labels, checkable buttons, seek, audio and brightness bars and status images, so callers
 * can read or change them directly. User input flows outward through one
 * OnControllerActionListener registered with setOnControllerActionListener. Playback state flows
 * inward through the set methods and the ad commands. The ID_ constants alias resource ids from
 * the tab application's R class.
 */
package kr.co.branetor.kplayer.view.controller;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.IViewGroup;

/**
 * 태블릿용 kplayer controller View
 * 
 */
public interface IMediaControllerView extends IViewGroup {

	/**
	 * Interface fields are implicitly public, static and final, so each alias is fixed once R is
	 * loaded and can be read without an instance.
	 */
	int ID_TOP = R.id.topView;
	int ID_BOTTOM = R.id.bottomView;
	int ID_PLAY_AND_PAUSE = R.id.playAndPause;
	int ID_PLAY_AND_PAUSE_2 = R.id.playAndPause2;
	int ID_PROGRAM_TITLE = R.id.programTitle;
	int ID_CHANNEL_TITLE = R.id.channelTitle;
	int ID_SEEK_BAR = R.id.seekBar;
	int ID_EXPAND_OR_SHRINK = R.id.expandOrShrink;
	int ID_RW_BUTTON = R.id.rwButton;
	int ID_FF_BUTTON = R.id.ffButton;
	int ID_STOP_BUTTON = R.id.stopButton;
	int ID_LOCK_ORIENTATION = R.id.lockOrientation;
	int ID_BORA_BUTTON = R.id.boraButton;
	int ID_MENU_BUTTON = R.id.menuButton;
	int ID_PLAYER_STATUS = R.id.playerStatus;
	int ID_PROGRESS = R.id.progress;
	int ID_AUDIO_CONTROL = R.id.audioControl;
	int ID_BRIGHTNESS_CONTROL = R.id.brightnessControl;
	int ID_MEDIA_VIEW = R.id.mediaView;

	/**
	 * setType takes a plain int, so nothing in the type system limits callers to these four codes,
	 * which are spaced ten apart.
	 */
	static final int TYPE_LIVE_VOD = 10;
	static final int TYPE_LIVE_AOD = 20;
	static final int TYPE_VOD = 30;
	static final int TYPE_AOD = 40;

	/**
	 * Receives every user action the controller reports. It mixes raw View click and touch
	 * forwarding with higher-level events: single and double taps, checked-state changes, rewind,
	 * fast-forward, stop, channel choice and bar movements.
	 */
	interface OnControllerActionListener {

		void onClick(View v);

		void onTouch(View v, MotionEvent event);

		void onPlayerSingleTab();

		void onPlayerDoubleTab();

		void onCheckedChanged(CheckableImageButton button, boolean isChecked);

		void onPlayAndPauseCheckedChanged(Checkable button, boolean isChecked);

		void onLockOrientationCheckedChanged(Checkable button, boolean isChecked);

		void onBoraButtonCheckedChanged(CheckableImageButton button,
				boolean isChecked);

		void onRWClick(View v);

		void onFFClick(View v);

		void onStopClick(View v);

		void onMultiChannelClick(int channelId);

		/**
		 * The three bar callbacks also receive the IProgressBar that moved, so one listener can
		 * tell seek, volume and brightness apart by argument as well as by method.
		 */
		void onSeekTo(IProgressBar seekBar, int progress);

		void onVolumeControl(IProgressBar audioControl, int progress);

		void onBrightnessControl(IProgressBar brightnessControl, int brightness);
	}

	TextView getProgramTitle();

	TextView getChannelTitle();

	IProgressBar getSeekBar();

	Checkable getPlayAndPause();

	Checkable getPlayAndPause2();

	Checkable getLockOrientation();

	Checkable getBoraButton();

	View getRwButton();

	View getFfButton();

	View getStopButton();

	ImageButton getExpandOrShrink();

	ImageView getPlayerStatus();

	ImageView getPlayerIcon();

	ProgressBar getProgress();

	IProgressBar getAudioControl();

	IProgressBar getBrightnessControl();

	void setOnControllerActionListener(
			OnControllerActionListener onControllerActionListener);

	void showErrorMessage(String text);

	void startVideo();

	/**
	 * Ad methods come in pairs: start and complete for video ads, start and disable for overlays,
	 * enable and disable for the overlay close and pre-roll skip controls. Each enabling call
	 * carries the click handler to attach.
	 */
	void startVideoAd(String url, View.OnClickListener onClick,
			View.OnClickListener onSkipClick);

	void completeVideoAd();

	void SetAdProgress();

	void startOverlayAd(Bitmap image, String url,
			View.OnClickListener onClick);

	void disableOverlayAd();

	void enableOverlayAdClose(View.OnClickListener onClick);

	void disableOverlayAdClose();

	void showPreRollAdSkipWithSeconds(int restAdSecond);

	void enablePreRollAdSkip(View.OnClickListener onClick);

	void disablePreRollAdSkip();

	void setLiveStreamInfo(LiveStream ls);

	void setType(int type);

	void setCurrentEpisode(Episode startEpisode);

	/**
	 * Live progress is given as two strings rather than numbers, so any formatting of the in and
	 * out times happens before the call.
	 */
	void setLiveTimeProgress(String inTime, String outTime);

	void setVolume(int volume);

	/**
	 * The second overload also passes the maximum that the current volume is measured against.
	 */
	void setVolume(int currentVolume, int maxVolume);

	void setCurrentPosition(int position, int duration);

	void setStatus(int status);

	void setMediaView(View mediaView);

	void setPlayerData(PlayerData playerData);

	void setReviewHorizontal(boolean isReview);

	/**
	 * Orientation can be set alone or together with the multi-window flag.
	 */
	void setOrientationAndMultiWindow(int orientation, boolean isMultiWindow);

	void setOrientation(int orientation);

}
