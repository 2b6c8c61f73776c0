package kr.co.branetor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.time.KCalendarGetter;

/**
 * 앱 정보, 기기 정보, 날짜와 숫자 표시에 쓰는 공용 함수
 */
public class Utils {

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/** 설치된 앱의 versionName, 알 수 없으면 "" */
	public static String getVersionName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			BaseLog.e(e);
			return "";
		}
	}

	/** 설치된 앱의 versionCode(숫자 문자열), 알 수 없으면 "0" */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(getPackageInfo(context).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			BaseLog.e(e);
			return "0";
		}
	}

	/** Wi-Fi MAC 주소(기기 구분 값), 알 수 없으면 "" */
	public static String getCurrentMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
		return "";
	}

	/** 어제 날짜 yyyyMMdd */
	public static String getYesterday() {
		Calendar c = KCalendarGetter.getInstance();
		c.add(Calendar.DATE, -1);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** "1234567" → "1,234,567" (숫자가 아니면 NumberFormatException) */
	public static String getMakeNumberComma(String number) {
		return new DecimalFormat("#,###").format(Long.parseLong(number.trim()));
	}

	/**
	 * 등록 시각(yyyyMMddHHmmss, 앞 8자리 이상)이 지금으로부터 얼마 전인지: "방금 전", "N분 전",
	 * "N시간 전", "N일 전". 읽을 수 없으면 "".
	 */
	public static String getDayCalc(Context context, String dateTime) {
		if (dateTime == null || dateTime.length() < 8) {
			return "";
		}
		String text = (dateTime + "000000").substring(0, 14);
		Calendar c = KCalendarGetter.parseText("yyyyMMddHHmmss", text);
		if (c == null) {
			return "";
		}
		long minutes = (KCalendarGetter.getInstance().getTimeInMillis() - c.getTimeInMillis()) / (60 * 1000);
		if (minutes < 1) {
			return "방금 전";
		} else if (minutes < 60) {
			return minutes + "분 전";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "시간 전";
		}
		return (minutes / (24 * 60)) + "일 전";
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
