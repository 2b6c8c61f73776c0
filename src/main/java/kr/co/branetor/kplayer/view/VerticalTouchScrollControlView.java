/*
 * A progress control driven by vertical drags, with the value kept between 0 and mMax. A
 * GestureDetector turns taps into click callbacks and drags into progress changes. onDown records
 * the starting progress, and each onScroll sets progress to that start minus the total drag
 * distance scaled by height and mMax, so dragging up raises it. Only drag-driven changes reach the
 * OnProgressChangeListener.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.controller.IProgressBar;

public class VerticalTouchScrollControlView extends View implements IProgressBar {
	
	int mMax;
	int mProgress;
	/**
	 * Progress at touch-down; each scroll event measures from the first touch point, so deltas
	 * apply to this value rather than adding up.
	 */
	int firstProgress;

	View.OnClickListener mOnClickListener;
	OnProgressChangeListener listener;
	GestureDetector gd;
	final int mMinHeight, mMinWidth;
	
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(VerticalTouchScrollControlView.this);
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean ret = true;
			int height = getHeight();
			float firstPoint = e1.getY();
			float lastPoint = e2.getY();
			float delta = lastPoint - firstPoint;
			
			// With height 200, mMax 100 and a 50 px drag down, dProgress is 25 and progress
			// becomes firstProgress - 25; under 2 px it truncates to 0 and nothing changes.
			int dProgress = (int) (delta/height*mMax);
			if (Math.abs(dProgress) < 1) {
				ret = false;
			} else {
				setProgress(firstProgress - dProgress, true);
			}
			return ret;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			firstProgress = mProgress;
			return true;
		}
	};
	
	public VerticalTouchScrollControlView(Context context) {
		this(context, null);
	}
	public VerticalTouchScrollControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gd = new GestureDetector(context, gestureListener);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Preferred content size of 42 by 84 dp, to which onMeasure adds padding before resolving
		// against the parent's specs.
		mMinHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84, dm);
		mMinWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, dm);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTouchScrollControlView, 0, 0);
		
		// Attribute indices 0 and 1 give the max and initial progress, defaulting to 100 and 0;
		// neither is clamped here.
		mMax = a.getInteger(0, 100);
		mProgress = a.getInteger(1, 0);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mMinWidth + getPaddingLeft() + getPaddingRight();
		int h = mMinHeight + getPaddingTop() + getPaddingBottom();
		
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onDown returns true, so the detector consumes each gesture from its first event, and
		// View's own handling runs only for events the detector rejects.
		return gd.onTouchEvent(event) || super.onTouchEvent(event);
	}
	
	@Override
	public void setProgress(int progress) {
		setProgress(progress, false);
	}
	
	void setProgress(int progress, boolean fromUser) {
		if (progress > mMax) {
			progress = mMax;
		} else if (progress < 0) {
			progress = 0;
		}

		// The listener fires only for a changed, clamped value with fromUser set, so
		// setProgress(int) updates silently.
		if (mProgress != progress) {
			mProgress = progress;
			if (fromUser) {
				if (listener != null) {
					listener.onProgressChanged(this, mProgress);
				}
			}
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Kept in a field so a tap recognized by the gesture detector can call the listener
		// directly.
		mOnClickListener = l;
	}
	
	@Override
	public void setMax(int max) {
		// The current progress is not clamped to the new max until the next setProgress.
		mMax = max;
	}
	
	@Override
	public int getProgress() {
		return mProgress;
	}
	
	@Override
	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		listener = l;
	}
	
	@Override
	public OnProgressChangeListener getOnPorgressChangeListener() {
		return listener;
	}
	
	@Override
	public int getMax() {
		return mMax;
	}
}
