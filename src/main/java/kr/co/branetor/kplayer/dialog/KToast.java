package kr.co.branetor.kplayer.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short notices: makeText gives a toast to show(), as android.widget.Toast does.
 */
public class KToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
