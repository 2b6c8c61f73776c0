package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The upright bar that HiddenVerticalSeekBar pops up: a VerticalProgressBar in the seek bar's
 * style, set by dragging.
 */
public class VerticalSeekBar extends VerticalProgressBar {

	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
