/*
 * Lets another view follow this view's vertical scroll. After the platform has handled each
 * position change, the new and old offsets are passed to a single listener.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its scroll position to one OnScrollListener.
 */
public class ScrollListenableScrollView extends ScrollView {
	/**
	 * Null means no one is told. Setting a new listener replaces the old one.
	 */
	OnScrollListener mListener;

	public ScrollListenableScrollView(Context context) {
		super(context);
	}

	public ScrollListenableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener l) {
		mListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// This view is passed as the source so a shared listener can tell which view moved.
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
