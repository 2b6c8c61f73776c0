/*
 * Relative layout that exposes its checked flag to its drawables through the checkable and checked
 * states. When made non-checkable, it reports only the base states. setBackground also schedules a
 * layout pass after the new background is applied.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	boolean mChecked = false;
	boolean checkable = true;
	int checkableId;

	/**
	 * Used with extraSpace plus 2 or plus 1, which reserves room for the two or one added states.
	 */
	private static final int[] CHECKABLE_AND_CHECKED_STATE_SET = { android.R.attr.state_checkable, android.R.attr.state_checked };
	private static final int[] CHECKABLE_AND_UNCHECKED_STATE_SET = { android.R.attr.state_checkable };
	
	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 켜졌을때와 꺼졌을때의 상태를traverse시키면서 켜졌을때의 state를 DrawableState에 Merge한다.
	 */
	@Override
    public int[] onCreateDrawableState(int extraSpace) {
		int[] drawableState;
		// A non-checkable layout returns a fresh base state array with neither state added.
		if (!checkable) {
			drawableState = super.onCreateDrawableState(extraSpace);
			for (int i = 0; i < drawableState.length; i++) {
				int state = drawableState[i];

				if (android.R.attr.state_checkable == state) {
					drawableState[i] = 0;
				}
			}
			drawableState = super.onCreateDrawableState(extraSpace);
		} else if (isChecked()) {
            drawableState = super.onCreateDrawableState(extraSpace + 2);
            mergeDrawableStates(drawableState, CHECKABLE_AND_CHECKED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKABLE_AND_UNCHECKED_STATE_SET);
        }
        return drawableState;
	}
	
	public void setCheckable(boolean b) {
		// Takes effect on the next drawable state refresh; this setter does not trigger one.
		this.checkable = b;
	}
	
	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		// Layout 을 다시 해야함 
		this.post(new Runnable() {
			@Override
			public void run() {
				CheckableRelativeLayout.this.requestLayout();
			}
		});
	}
	
	/**
	 * Interface to impl
	 */
	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Refreshes on every call, even when the value is unchanged.
		mChecked = checked;
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		this.setChecked(!mChecked);
	}
}
