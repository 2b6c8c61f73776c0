package com.pelbedex.android.ovenmediaplayer;

/**
 * OvenMediaPlayerLib 에러 감지 이벤트를 수신할 리스너<br>
 */
interface OvenLibError
{
	/**
	 * Package-private, so outside code gets errors only by subclassing OvenErrorListener.
	 */
	public void onError(OvenMediaPlayer player, int errorCode);
}
