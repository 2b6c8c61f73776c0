/*
 * Reload view that shows only a spinning progress image, centred in a box whose height is the
 * more_view_height dimension, with no text or arrow.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import kr.co.branetor.kplayer.tab.R;

public class DefaultMoreView extends ReloadingView {

	AutoRotateImage ari;

	public DefaultMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ari = new AutoRotateImage(context);
		setProgressImage(R.drawable.icon_buffering);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.more_view_height));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(ari, params);
	}

	public DefaultMoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DefaultMoreView(Context context) {
		this(context, null);
	}

	/**
	 * Replaces the spinner's image; the constructor uses this to set icon_buffering, so ari must
	 * be created before the call.
	 */
	public void setProgressImage(int resId) {
		ari.setImageResource(resId);
	}
}
