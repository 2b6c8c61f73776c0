/*
 * Declares the callbacks a player-side implementer must provide: playback data and status, resume
 * position, alerts, live-stream start and finish, and playlist progress. It also covers video
 * start, network and region errors, and pre-roll, overlay and video ads. It gets a PlayerService
 * binder through reserveService and exposes its Looper and resumed state. The interface has no
 * implementation of its own, so the meaning and calling order of each callback are set by the code
 * that implements and calls it.
 */
package kr.co.branetor.kplayer.service;

import android.graphics.Bitmap;
import android.os.Looper;

import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.tab.BaseFragment;

public interface PlayerUpdateListener {
	public void onUpdateData(PlayerData data);
	public void onUpdatePlayerStatus(int status);
	public void onLastPosition(PlayerData playerData, int URLIndex);
	public void onResultAlert(String string);
	public void onComplete(LiveStream live);
	public void onStartPlay(LiveStream live);
	public void onUpdatePlaylist(Playlist playlist, PlayerData item);
	public void onCompletePlaylist(Playlist playlist);

	public void startVideo();
	public void on3GErrorWhilePlaying();
	public void onSetAdProgress();
	public void enablePreRollAdSkip();
	public void disablePreRollAdSkip();
	public void showPreRollAdSkipWithSeconds(int actualSkipTime);
	public void startOverlayAd(Bitmap bmp, String url);
	public void enableOverlayAdClose();
	public void disableOverlayAd();
	public void completeVideoAd();
	public void startVideoAd(String url, String adUrl, String cookie);
	public void onDomesticError();
	
	public void reserveService(PlayerService.PlayerBinder binder);
	
	/**
	 * Declared to throw BaseFragment.NotAttachedException, so an implementer backed by a fragment
	 * can report that it has no attached activity, as BaseFragment's own getters do.
	 */
	public Looper getLooper() throws BaseFragment.NotAttachedException;
	public boolean isResumed();
	
}
