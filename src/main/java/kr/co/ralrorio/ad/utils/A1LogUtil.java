/*
 * Wraps android.util.Log so that calls are forwarded only when the level chosen at class load is
 * the debug level. With LOG_FOR_RELEASE false, the static block picks debug, so all five methods
 * log.
 */
package kr.co.ralrorio.ad.utils;

import android.util.Log;

public class A1LogUtil {
	
	private static final String TAG = A1LogUtil.class.getSimpleName();
	private static boolean LOG_FOR_RELEASE = false;
	
	private static final int LOG_LEVEL_DEBUG = 0;
	private static final int LOG_LEVEL_RELEASE = 1;
	private static final int LOG_LEVEL_OFF = 2;
	
	/**
	 * The static block overwrites this initial value, so the value used is decided by
	 * LOG_FOR_RELEASE alone.
	 */
	private static int LOG_LEVEL = LOG_LEVEL_RELEASE;
	
	static {
		if (LOG_FOR_RELEASE) {
			LOG_LEVEL = LOG_LEVEL_RELEASE;
		} else {
			LOG_LEVEL = LOG_LEVEL_DEBUG;
		}
	}
	
	/**
	 * Each wrapper checks for the debug level only, so both the release level and the off level
	 * suppress every call.
	 */
	public static void d(String tag, String msg) {
		if (LOG_LEVEL == LOG_LEVEL_DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (LOG_LEVEL == LOG_LEVEL_DEBUG) {
			Log.i(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if (LOG_LEVEL == LOG_LEVEL_DEBUG) {
			Log.v(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (LOG_LEVEL == LOG_LEVEL_DEBUG) {
			Log.e(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (LOG_LEVEL == LOG_LEVEL_DEBUG) {
			Log.w(tag, msg);
		}
	}
}
