/*
 * Lets another view follow this view's horizontal scroll. After the platform handles each change
 * of position, the new and old offsets are passed to a single listener.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each change of its scroll position to one OnScrollListener.
 */
public class ScrollListenableHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Null until it is set. A later setOnScrollListener replaces the earlier listener.
	 */
	OnScrollListener mListener;

	public ScrollListenableHorizontalScrollView(Context context) {
		super(context);
	}

	public ScrollListenableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener l) {
		mListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Passes this view as the source, so one listener can serve several scroll views.
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
