/*
 * Lets a user drag and fling one child that is larger than the view, on both axes at once. Touch
 * handling is split across two methods. onInterceptTouchEvent decides from the touch slop whether
 * a gesture stays with the children or becomes a drag. onTouchEvent turns moves into scrollBy and
 * turns a fast enough release into an OverScroller fling. Flings and smoothScrollTo both advance
 * through computeScroll, which feeds each step to scrollTo. Every position, whether dragged or
 * animated, is therefore clamped to the scroll ranges and reaches the listener through
 * onScrollChanged.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scroll view for one child larger than itself in both directions (the programme grid of the
 * EPG): it drags and flings on both axes, keeps the scroll inside the child, and reports each
 * change of its scroll position to one OnScrollListener.
 */
public class MultiDirectionScrollView extends FrameLayout {
	/**
	 * The only receiver of scroll changes. Null means no one is told, and a later
	 * setOnScrollListener replaces the earlier one.
	 */
	OnScrollListener mListener;
	/**
	 * Runs both flings and smoothScrollTo. computeScroll reads its current position on each frame.
	 */
	OverScroller mScroller;
	/**
	 * Obtained on the first touch event of a gesture and recycled on up or cancel, so it exists
	 * only while a gesture is running.
	 */
	VelocityTracker mVelocityTracker;
	/**
	 * Last touch point. Each drag step scrolls by the distance from here, then the point moves on,
	 * so a step never scrolls the same distance twice.
	 */
	float mLastX, mLastY;
	/**
	 * Shared by both touch methods. Once it is set, onInterceptTouchEvent keeps taking the gesture
	 * and onTouchEvent scrolls.
	 */
	boolean mDragging;
	final int mTouchSlop, mMinimumVelocity, mMaximumVelocity;

	public MultiDirectionScrollView(Context context) {
		this(context, null);
	}

	public MultiDirectionScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
		mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener l) {
		mListener = l;
	}

	/**
	 * The child is measured at its own size in both directions, whatever this view's size.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// UNSPECIFIED on both axes lets the child report its full natural size, which the scroll
		// ranges are computed from. Parent padding and child margins are not passed on.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	int getScrollRangeX() {
		if (getChildCount() == 0) {
			return 0;
		}
		// How far the child reaches past the padded width, never negative. A 2000 px child in a
		// 1080 px view with 20 px padding on each side gives 2000 - 1040 = 960.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	int getScrollRangeY() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * Like ScrollView, the position is kept between 0 and the child's overhang once there is a
	 * child.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Without a child the position is passed on without clamping.
		if (getChildCount() > 0) {
			x = Math.max(0, Math.min(x, getScrollRangeX()));
			y = Math.max(0, Math.min(y, getScrollRangeY()));
		}
		// Only a real change reaches super.scrollTo, and so the listener.
		if (x != getScrollX() || y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	public void smoothScrollTo(int x, int y) {
		// The target is clamped first so the animation covers only the reachable distance. Asking
		// for x = 5000 with a range of 960 animates to 960.
		x = Math.max(0, Math.min(x, getScrollRangeX()));
		y = Math.max(0, Math.min(y, getScrollRangeY()));
		// A running fling or scroll is stopped so the new animation starts from the current
		// position.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// True while the scroller is still moving. Each step is clamped by scrollTo, and another
		// frame is requested until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	/**
	 * Taps go on to the children; a move past the touch slop becomes this view's drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// A down that lands during a fling is taken at once, and onTouchEvent then stops the
			// fling.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastX and mLastY are not updated on move, so the slop is measured from the down
			// point.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true takes the rest of the gesture from the children, which then receive a
		// cancel.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching stops a running fling so the content holds still under the finger.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right gives a negative dx, which scrolls left, so the content
			// follows the finger.
			int dx = (int) (mLastX - ev.getX());
			int dy = (int) (mLastY - ev.getY());
			// Reached when no child took the down, for example a touch on empty space. This slop
			// check is then what starts the drag.
			if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
				mDragging = true;
				// Keeps an enclosing scroller from taking over the gesture in the middle of a
				// drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				scrollBy(dx, dy);
				mLastX = ev.getX();
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Velocity in pixels per second, capped at the platform maximum.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int vx = (int) mVelocityTracker.getXVelocity();
				int vy = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(vx) > mMinimumVelocity || Math.abs(vy) > mMinimumVelocity) {
					// The velocities are negated so the scroll moves against the finger's
					// direction. The fling is bounded to 0 through each scroll range.
					mScroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getScrollRangeX(), 0, getScrollRangeY());
					postInvalidateOnAnimation();
				}
			}
			// falls through
		case MotionEvent.ACTION_CANCEL:
			// Up falls through to here as well, so every gesture ends by clearing the drag and
			// releasing the tracker.
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}
}
