/*
 * Horizontal scroll view that tells a drag from a tap by whether a move event arrived between down
 * and up. isMove is reset on every down, set on any move and cleared again on up.
 */
package kr.co.branetor.kplayer.hotclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ItemSeletableScrollView extends HorizontalScrollView {

	boolean isMove = false;

	public ItemSeletableScrollView(Context context) {
		super(context);
	}

	public ItemSeletableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemSeletableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.isMove = false;
			System.out.println("scroll down................................");
			break;
		case MotionEvent.ACTION_MOVE:
			this.isMove = true;
			break;
		case MotionEvent.ACTION_UP:
			// After a drag, interception by the parents is allowed again and the up event goes on
			// to HorizontalScrollView's own handling.
			if (this.isMove) {
				this.requestDisallowInterceptTouchEvent(false);
				this.isMove = false;
				System.out.println("scroll move up...............");
			} else {
				// a tap without scrolling is left to the child views
				System.out.println("scroll up...............");
				// requestDisallowInterceptTouchEvent also passes up to the parents, and returning
				// false without calling super keeps the scroll view from handling this up event.
				this.requestDisallowInterceptTouchEvent(true);
				return ret;
			}
			break;
		default:
			break;
		}
		ret = super.onTouchEvent(ev);
		return ret;
	}
}
