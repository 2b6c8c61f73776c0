/*
 * Lays its children out on a circle whose radius leaves room for the largest child, spaced
 * 360/count degrees apart starting at mAngle. onTouchEvent separates taps from drags. A drag turns
 * the circle by the change in touch angle around the centre and lays the children out again.
 * Lifting after a drag picks the child closest to the top. A tap reports the first visible child
 * under the finger, or the centre listener if it falls inside a circle whose radius is a quarter
 * of the smaller side.
 */
package kr.co.branetor.kplayer.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Circle menu of the floating launcher: places its children evenly on a circle, the first one at
 * the top. Dragging around the centre turns the circle; when the finger lifts, the child nearest
 * the top is the selected one. A tap on a child reports that child, a tap in the middle reports the
 * centre. Each listener gets the child's content description as its name.
 */
public class CircleLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(View view, String uri);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View view, String name);
	}

	public interface OnRotationFinishedListener {
		void onRotationFinished(View view, String title);
	}

	public interface OnCenterClickListener {
		void onCenterClick();
	}

	/**
	 * Pixels the finger may move on either axis from the down point before the gesture becomes a
	 * drag.
	 */
	private static final float TAP_DISTANCE = 10.0f;

	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectedListener mOnItemSelectedListener;
	private OnRotationFinishedListener mOnRotationFinishedListener;
	private OnCenterClickListener mOnCenterClickListener;

	/** Angle of the first child in degrees, -90 being the top. */
	private float mAngle = -90;
	private float mDownX, mDownY;
	/**
	 * Touch angle of the previous event in degrees, as atan2 gives it: between -180 and 180.
	 */
	private float mLastTouchAngle;
	/**
	 * Set by the first move past TAP_DISTANCE and kept until the next down, so an up after any
	 * drag is never treated as a tap.
	 */
	private boolean mRotating;

	public CircleLayout(Context context) {
		super(context);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		mOnItemSelectedListener = l;
	}

	public void setOnRotationFinishedListener(OnRotationFinishedListener l) {
		mOnRotationFinishedListener = l;
	}

	public void setOnCenterClickListener(OnCenterClickListener l) {
		mOnCenterClickListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The view takes the size its parent offers, or its minimum when the size is unspecified;
		// the children never change it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) return;

		int childSize = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Uses the largest side of any child, so even the widest child stays inside the
			// bounds.
			childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		float cx = (r - l) / 2f;
		float cy = (b - t) / 2f;
		// For a 400x300 view with 60-pixel children, cx is 200, cy is 150 and the radius is
		// 150-30=120, so child centres stay 30 pixels in from the shorter edge.
		float radius = Math.min(cx, cy) - childSize / 2f;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// With four children and mAngle -90, the centres sit at -90, 0, 90 and 180 degrees:
			// top, right, bottom and left, because screen y grows downward.
			double a = Math.toRadians(mAngle + 360f * i / count);
			int x = (int) (cx + radius * Math.cos(a));
			int y = (int) (cy + radius * Math.sin(a));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Centres the child on (x, y) at its measured size.
			child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mLastTouchAngle = touchAngle(x, y);
				mRotating = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once rotating, every later move rotates, even if the finger comes back near the
				// down point.
				if (mRotating || Math.abs(x - mDownX) > TAP_DISTANCE || Math.abs(y - mDownY) > TAP_DISTANCE) {
					mRotating = true;
					float a = touchAngle(x, y);
					// Adds the change since the last move. When the finger crosses the left side
					// of the centre, atan2 jumps between 180 and -180 and this step adds about
					// ±360 degrees. Positions repeat every 360 degrees, so the layout does not
					// jump.
					mAngle += a - mLastTouchAngle;
					mLastTouchAngle = a;
					requestLayout();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mRotating) {
					onRotationEnd();
				} else {
					onTap(x, y);
				}
				break;
		}
		// Always consumes the event, so the move and up events keep arriving after the down.
		return true;
	}

	private float touchAngle(float x, float y) {
		// Angle of the point around the view's centre, with 0 to the right and 90 straight down.
		return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
	}

	private void onTap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Compares against each child's layout box, which uses the same coordinates as the
			// event. The first visible hit wins, and a child hit never falls through to the centre
			// check.
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(child, nameOf(child));
				return;
			}
		}
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		// For a 400x300 view the centre area is a circle of radius 75 around (200, 150).
		float inner = Math.min(getWidth(), getHeight()) / 4f;
		if (dx * dx + dy * dy <= inner * inner && mOnCenterClickListener != null) {
			mOnCenterClickListener.onCenterClick();
		}
	}

	private void onRotationEnd() {
		int count = getChildCount();
		if (count == 0) return;
		// The child whose angle is closest to the top (-90 degrees).
		int selected = 0;
		float best = 360;
		for (int i = 0; i < count; i++) {
			// Folds each child's angle into a distance from -90 between 0 and 180. Adding 90 makes
			// the top 0, and % 360 keeps the sign in Java. Adding 540 and reducing again gives
			// 0..360 with the top at 180, and subtracting 180 then taking the absolute value gives
			// the distance. Example: with mAngle -100 and four children, child 0 scores 10 and
			// child 1 (at -10 degrees) scores 80, so child 0 wins.
			float d = Math.abs((((mAngle + 360f * i / count + 90) % 360) + 540) % 360 - 180);
			// The comparison is strict, so on a tie the lower index is kept.
			if (d < best) {
				best = d;
				selected = i;
			}
		}
		View child = getChildAt(selected);
		if (mOnItemSelectedListener != null) mOnItemSelectedListener.onItemSelected(child, nameOf(child));
		if (mOnRotationFinishedListener != null) mOnRotationFinishedListener.onRotationFinished(child, nameOf(child));
	}

	private static String nameOf(View child) {
		// The name is the child's content description as text, or null when it has none.
		return child.getContentDescription() == null ? null : child.getContentDescription().toString();
	}
}
