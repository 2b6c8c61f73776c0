package kr.co.branetor.kplayer.push;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.pref.Setting;

/**
 * 푸시(GCM) 등록 키 관리.
 * 등록 키는 설정 "gcm_reg_id"에 저장되고, 로그인(device_token)과 푸시 서버 등록에 쓰인다.
 */
public class GCMPushPreferences {

	/**
	 * 저장된 등록 키가 없으면 client init의 sender id로 GCM에 등록해 키를 받아 저장한다.
	 * 네트워크를 쓰므로 UI 스레드에서 부르지 않는다.
	 */
	public static void requestRegisterkey(Context context) {
		Setting setting = MainApp.app.getSetting();
		String regId = setting.getString("gcm_reg_id", "");
		if (regId != null && regId.length() > 0) {
			return;
		}
		try {
			String senderId = AppEnvironmentFactory.getDefaultEnvironment().getGCMSenderId();
			regId = GoogleCloudMessaging.getInstance(context).register(senderId);
			setting.input("gcm_reg_id", regId);
			BaseLog.d("Device registered, registration id=" + regId);
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	/**
	 * 이 기기의 일반 공지 푸시 수신 요청을 푸시 쪽 설정("gcm_device_enabled")에 저장한다.
	 * 화면의 "normal_push_setting"은 서버 저장이 성공했을 때 SettingNotiFragment가 쓴다.
	 */
	public static void requestDeviceEnabled(Context context, boolean enabled) {
		MainApp.app.getSetting().input("gcm_device_enabled", enabled);
	}
}
