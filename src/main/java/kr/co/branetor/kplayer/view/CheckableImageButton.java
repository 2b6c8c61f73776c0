/*
 * Image button that keeps a checked flag and reflects it in its drawable state. An inner click
 * listener is installed on the base class. Each click flips the flag, reports it to the
 * OnCheckedChangeListener, then calls any click listener the caller set, which the
 * setOnClickListener override only stores. Changes made in code through setChecked or toggle
 * update the state but never notify the listener.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import kr.co.branetor.kplayer.tab.R;

public class CheckableImageButton extends android.widget.ImageButton implements android.widget.Checkable {
	
	private final static int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};
	
	boolean mChecked = false;
	android.view.View.OnClickListener outerOnClickListener;
	CheckableImageButton.OnCheckedChangeListener mListener;

	android.view.View.OnClickListener innerClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			// Flips the flag before the outer listener runs, so that listener sees the new state.
			setChecked(!mChecked, true);
			
			if (outerOnClickListener != null) {
				outerOnClickListener.onClick(v);
			}
		}
	};
	
	
	public CheckableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initVar(context, attrs, defStyle);
		init();
	}
	
	public CheckableImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}
	
	public CheckableImageButton(Context context) {
		this(context, null);
	}
	
	private void initVar(Context context, AttributeSet attrs, int defStyle) {
		// Reads the initial checked value from index 0 of the Switch styleable, using defStyle as
		// the default style; when absent, the button starts unchecked.
		android.content.res.TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
		mChecked = typeArray.getBoolean(0, false);
		typeArray.recycle();
	}
	
	private void init() {
		super.setOnClickListener(innerClickListener);
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	public void setChecked(boolean checked) {
		setChecked(checked, false);
	}
	
	/**
	 * Requires an image drawable, whose state is set directly before the view refreshes its
	 * drawable state.
	 */
	void setChecked(boolean checked, boolean byClick) {
		if (mChecked != checked) {
			mChecked = checked;
			android.graphics.drawable.Drawable d = getDrawable();
			d.setState(getDrawableState());
			refreshDrawableState();
			
			if (byClick && mListener != null) {
				mListener.onCheckedChanged(this, checked); 
			}
		}
	}
	
	// 값이 변경 될때 마다 drawable state를 변경함
	@Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
	
	public void toggle() {
		setChecked(!mChecked, false);
	}
	
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		// The listener is stored rather than passed up, so the inner listener stays installed and
		// can toggle first.
		outerOnClickListener = l;
	}
	
	public void setOnCheckedChangeListener(CheckableImageButton.OnCheckedChangeListener listener) {
		mListener = listener;
	}
	
	public static interface OnCheckedChangeListener {
		public void onCheckedChanged(CheckableImageButton button, boolean isChecked);		
	}
}
