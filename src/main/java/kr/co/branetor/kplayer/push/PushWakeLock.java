package kr.co.branetor.kplayer.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

/**
 * 푸시나 알람을 받을 때 화면과 앞에 떠 있는 앱의 상태를 확인한다.
 */
public class PushWakeLock {

	/** 화면이 켜져 있는지 */
	public static boolean IsScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/** packageName 앱의 프로세스가 앞(foreground)에 떠 있는지 */
	public static boolean isAppOn(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& packageName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
