/*
 * Stacks an ImageButton and a VerticalProgressBar in one centered frame so that only one of them
 * shows at a time: the button at first and after resetButton, the bar after a click. Sizes, limits
 * and the drawable come from the VerticalProgressBar styleable attributes. Progress and max calls
 * go to the inner bar, and its change events are passed on to the outer listener with this view as
 * source.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.controller.IProgressBar;

public class ButtonProgressBar extends FrameLayout implements IProgressBar {
	ImageButton mButton;
	VerticalProgressBar mProgressBar;
	OnProgressChangeListener mLisener;

	public ButtonProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A null background leaves only the drawable visible on the button.
		mButton = new ImageButton(context);
		mButton.setBackground(null);
		mProgressBar = new VerticalProgressBar(context);
		// Field initializers have already run, so the inner listener exists here even though it is
		// declared further down.
		mProgressBar.setOnProgressChangeListener(mProgressInnerLisener);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VerticalProgressBar,
				android.R.attr.progressBarStyle, 0);

		// attribute indexes within R.styleable.VerticalProgressBar
		Drawable d = a.getDrawable(5);
		mProgressBar.setProgressDrawable(d);
		// The defaults are used as pixel values directly: 24 wide and 48 high, for both minimum
		// and maximum.
		int minWidth = a.getDimensionPixelSize(6, 24);
		int maxWidth = a.getDimensionPixelSize(0, 24);
		int minHeight = a.getDimensionPixelSize(7, 48);
		int maxHeight = a.getDimensionPixelSize(1, 48);

		mProgressBar.setMinimumWidth(minWidth);
		mProgressBar.setMinimumHeight(minHeight);
		mProgressBar.setMaxHeight(maxHeight);
		mProgressBar.setMaxWidth(maxWidth);

		// Without attributes the bar runs from 0 to 100 with both progress values at 0.
		mProgressBar.setMax(a.getInt(2, 100));
		mProgressBar.setProgress(a.getInt(3, 0));
		mProgressBar.setSecondaryProgress(a.getInt(4, 0));

		Drawable icon = a.getDrawable(5);
		mButton.setImageDrawable(icon);
		// Every read from the TypedArray has to come before recycle, which hands it back for
		// reuse.
		a.recycle();

		// Both children fill the frame and are centered, so they occupy the same space and
		// visibility decides which is seen.
		addView(mButton, createaButtonLayout());
		addView(mProgressBar, createaProgressLayout());

		mButton.setOnClickListener(mListener);
		// Starts with the button shown and the bar hidden.
		resetButton();
	}

	public void resetButton() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mButton.setVisibility(View.VISIBLE);
	}

	public ButtonProgressBar(Context context) {
		this(context, null);
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				// INVISIBLE rather than GONE keeps both children measured, so the frame does not
				// change size when they swap.
				mProgressBar.setVisibility(View.VISIBLE);
				mButton.setVisibility(View.INVISIBLE);

		}
	};

	private ViewGroup.LayoutParams createaProgressLayout() {
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		return params;
	}

	private ViewGroup.LayoutParams createaButtonLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		return params;
	}

	@Override
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);

	}

	@Override
	public void setMax(int max) {
		mProgressBar.setMax(max);
	}

	@Override
	public int getProgress() {
		return mProgressBar.getProgress();
	}

	private OnProgressChangeListener mProgressInnerLisener = new OnProgressChangeListener() {

		@Override
		public void onProgressChanged(IProgressBar progressBar, int progress) {
			if (mLisener != null) {
				// Passes this outer view as the source, not the inner bar, so listeners never see
				// the child.
				mLisener.onProgressChanged(ButtonProgressBar.this, progress);
			}
		}
	};

	public void setOnProgressChangeListener(
			IProgressBar.OnProgressChangeListener listener) {
		mLisener = listener;
	}

	public IProgressBar.OnProgressChangeListener getOnPorgressChangeListener() {
		return mLisener;
	}

	public int getMax() {
		return mProgressBar.getMax();
	}
}
