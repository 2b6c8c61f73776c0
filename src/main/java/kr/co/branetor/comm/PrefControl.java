/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, and stores or reads
 * string, int, long and boolean values by key. Each input call builds its own editor and commits
 * at once, and each getter returns the caller's default when the key is absent.
 */
package kr.co.branetor.comm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference 하나를 이름으로 열어 값을 저장하고 읽는 기본 class
 */
public class PrefControl {
	private final SharedPreferences mPref;

	public PrefControl(String name, Context ctx) {
		mPref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void input(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public void input(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	public void input(String key, long value) {
		mPref.edit().putLong(key, value).commit();
	}

	public void input(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	/**
	 * A value stored under this key with another type makes the SharedPreferences getter throw
	 * ClassCastException.
	 */
	public String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPref.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}
}
