package com.pelbedex.android.ovenmediaplayer;

/**
 * OvenMediaPlayer의 에러 이벤트를 수신하기 위한 기본 리스너<br>
 * 기본 구현은 아무 동작도 하지 않으며, 필요한 경우 onError를 오버라이드 (override) 한다<br>
 */
public class OvenErrorListener implements OvenLibError {
    /**
     * Public class, so code outside the package can receive errors through the package-private
     * OvenLibError.
     */
    @Override
    public void onError( OvenMediaPlayer player, int errorCode ) {
    }
}
