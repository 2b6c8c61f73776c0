package kr.co.branetor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 뷰가 들고 있는 Bitmap 정리
 */
public class BitmapUtil {

	/** ImageView(ImageButton 포함)에서 이미지를 떼고 그 Bitmap을 해제한다. */
	public static void clearBitmapFromView(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable d = view.getDrawable();
		view.setImageDrawable(null);
		if (d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
