/*
 * Stores scribe OAuth token pairs in the app's private SharedPreferences file named after the
 * package. A pair is saved and removed under two caller-chosen keys, one for the token and one for
 * its secret, and read back only when both values are present.
 */
package kr.co.branetor.sns;

import android.content.Context;
import android.content.SharedPreferences;

import org.scribe.model.Token;

public class SNSUtil {

	/**
	 * Returns null unless both stored strings are non-empty; a missing key reads as the empty
	 * default.
	 */
	public static Token getAccessToken(Context context, String tokenName, String tokenSecretName) {
		Token token = null;
		String t = getTokenPref(context, tokenName);
		String s = getTokenPref(context, tokenSecretName);

		if (!t.equals("") && !s.equals("")) {
			token = new Token(t, s);
		}

		return token;
	}

	/**
	 * accessToken must be non-null; its token and secret are committed by two separate writes.
	 */
	public static void saveToken(Context context, String tokenName, String tokenSecretName, Token accessToken) {
		setTokenPref(context, tokenName, accessToken.getToken());
		setTokenPref(context, tokenSecretName, accessToken.getSecret());
	}

	public static void removeAccessToken(Context context, String tokenName, String tokenSecretName) {
		String packName = context.getPackageName();
		SharedPreferences pref = context.getSharedPreferences(packName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(tokenName);
		editor.remove(tokenSecretName);
		editor.commit();
	}

	public static void setTokenPref(Context context, String key, String value) {
		String packName = context.getPackageName();
		SharedPreferences pref = context.getSharedPreferences(packName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);
		editor.commit();
	}

	public static String getTokenPref(Context context, String key) {
		String packName = context.getPackageName();
		SharedPreferences pref = context.getSharedPreferences(packName, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * Writes only when the key holds a non-empty value, so removing a missing key leaves the file
	 * untouched.
	 */
	public static void removeTokenPref(Context context, String key) {
		String packName = context.getPackageName();
		SharedPreferences pref = context.getSharedPreferences(packName, Context.MODE_PRIVATE);

		String src = pref.getString(key, "");

		if (!src.equals("")) {
			SharedPreferences.Editor editor = pref.edit();
			editor.remove(key);
			editor.commit();
		}
	}
}
