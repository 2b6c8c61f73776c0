package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in media area of the player controller before a video view is set: it takes the width it
 * is given and keeps the 16:9 screen ratio in its height.
 */
public class FixedRatioView extends View {
	static final int RATIO_WIDTH = 16, RATIO_HEIGHT = 9;

	public FixedRatioView(Context context) {
		this(context, null);
	}

	public FixedRatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = width * RATIO_HEIGHT / RATIO_WIDTH;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}
}
