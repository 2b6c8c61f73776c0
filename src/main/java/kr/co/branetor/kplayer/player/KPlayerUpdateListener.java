package kr.co.branetor.kplayer.player;

import android.graphics.Bitmap;
import android.os.Looper;

import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.tab.BaseFragment;

/**
 * Implemented by the player screen. It receives playback updates and the VAST ad calls.
 */
public interface KPlayerUpdateListener{

	void onUpdateData(PlayerData currentChannel);

	void onUpdatePlaylist(Playlist list, PlayerData currentChannel);

	/**
	 * KPlayerFragment treats 0 as ready and 3 as playing.
	 */
	void onUpdatePlayerStatus(int status);

	/**
	 * LiveStream 시작 됬을 때
	 * @param url
	 */
	void onStartPlay(LiveStream url);

	/**
	 * 라이브 스트림이 완료되었을 때
	 */
	void onComplete(LiveStream url);

	/**
	 * 온 디멘드의 마지막 재생 위치를 전달합니다.
	 * @param data
	 * @param lastPos
	 */
	void onLastPosition(PlayerData data, int lastPos);

	/**
	 * 현재 화면이 Resume된 상태인지 여부를 확인합니다.
	 */
	boolean isResumed();

	/**
	 * 플레이어 서비스를 등록합니다.
	 * @param binder
	 */
	void reserveService(KPlayerService.KPlayerBinder binder);

	/**
	 * Throws NotAttachedException when the screen cannot supply a looper.
	 */
	Looper getLooper() throws BaseFragment.NotAttachedException;

	void onCompletePlaylist(Playlist mCurrentPlaylist);

	void onDomesticError();

	void on3GErrorWhilePlaying();

	/**
	 * Alert을 생성 합니다
	 * @param resultAlert
	 */
	void onResultAlert(String resultAlert);

	void startVideo();

	/**
	 * KPlayerFragment uses the second argument as the click URL and the third as the click call.
	 */
	void startVideoAd(String title, String url, String track);

	void completeVideoAd();

	void showPreRollAdSkipWithSeconds(int seconds);

	void enablePreRollAdSkip();

	void disablePreRollAdSkip();

	void startOverlayAd(Bitmap createBitmap, String clickUrl);

	void disableOverlayAd();

	void enableOverlayAdClose();
}
