/*
 * Converts between dp and pixels using the screen density, rounding to the nearest whole number.
 */
package kr.co.branetor.util;

import android.content.Context;

/**
 * dp와 pixel 변환
 */
public class DisplayUtil {

	public static int PixelFromDP(Context context, int dp) {
		// Adding 0.5 before the cast rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int DPFromPixel(Context context, int pixel) {
		return (int) (pixel / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
