package com.pelbedex.android.ovenmediaplayer;

/**
 * OvenMediaPlayer의 디버그 로그를 수신하기 위한 리스너 인터페이스<br>
 */
public interface OvenLibLog {
	/**
	 * Unlike errors, logging has no default no-op class, so callers implement this directly.
	 */
	public void onLog( OvenMediaPlayer player, int level, String log );
}
