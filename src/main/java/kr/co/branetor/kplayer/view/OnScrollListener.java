/*
 * Callback receiving a view's new and previous scroll offsets.
 */
package kr.co.branetor.kplayer.view;

import android.view.View;

public interface OnScrollListener {
	
	void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
