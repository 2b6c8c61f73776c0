package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import kr.co.branetor.kplayer.view.controller.IProgressBar;

/**
 * Determinate progress bar standing upright: it fills from the bottom up, and dragging a finger
 * on it sets the progress from the finger's height. Only such user changes reach the listener.
 * It is a horizontal bar laid out and drawn turned by -90 degrees.
 */
public class VerticalProgressBar extends ProgressBar implements IProgressBar {
	OnProgressChangeListener mListener;

	public VerticalProgressBar(Context context) {
		this(context, null);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			// falls through: the touch point already sets the progress
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int available = getHeight() - getPaddingTop() - getPaddingBottom();
			if (available > 0) {
				float fromBottom = getHeight() - getPaddingBottom() - event.getY();
				int progress = Math.round(getMax() * fromBottom / available);
				setProgressFromUser(Math.max(0, Math.min(getMax(), progress)));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}

	void setProgressFromUser(int progress) {
		if (progress != getProgress()) {
			setProgress(progress);
			if (mListener != null) {
				mListener.onProgressChanged(this, progress);
			}
		}
	}

	@Override
	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		mListener = l;
	}

	@Override
	public OnProgressChangeListener getOnPorgressChangeListener() {
		return mListener;
	}
}
