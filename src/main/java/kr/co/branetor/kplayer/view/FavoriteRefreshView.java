/*
 * Reloading view that, once ReloadingView is constructed, adds an AutoRotateImage showing the
 * buffering icon, wrapped to its content size, as a child.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import kr.co.branetor.kplayer.tab.R;

public class FavoriteRefreshView extends ReloadingView {
	public FavoriteRefreshView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		AutoRotateImage refreshImage = new AutoRotateImage(context);
		refreshImage.setImageResource(R.drawable.icon_buffering);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(refreshImage, params);
	}

	public FavoriteRefreshView(Context context, AttributeSet attrs) {
		// The shorter constructors pass null attributes and style 0 to the full constructor, so
		// the image is added whichever one is used.
		this(context, attrs, 0);
	}

	public FavoriteRefreshView(Context context) {
		this(context, null);
	}
	
}
