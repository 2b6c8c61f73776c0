package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import kr.co.branetor.kplayer.tab.R;

/**
 * Two-state on/off switch of the settings screens. The platform switch does the work; its looks
 * (thumb, track, on/off texts, paddings, minimum width) come from R.styleable.Switch, and only the
 * ones set in the layout replace the platform's.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.switchStyle);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
		Drawable thumb = a.getDrawable(R.styleable.Switch_thumb);
		if (thumb != null) {
			setThumbDrawable(thumb);
		}
		Drawable track = a.getDrawable(R.styleable.Switch_track);
		if (track != null) {
			setTrackDrawable(track);
		}
		CharSequence textOn = a.getText(R.styleable.Switch_textOn);
		if (textOn != null) {
			setTextOn(textOn);
		}
		CharSequence textOff = a.getText(R.styleable.Switch_textOff);
		if (textOff != null) {
			setTextOff(textOff);
		}
		if (a.hasValue(R.styleable.Switch_thumbTextPadding)) {
			setThumbTextPadding(a.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, 0));
		}
		if (a.hasValue(R.styleable.Switch_switchMinWidth)) {
			setSwitchMinWidth(a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0));
		}
		if (a.hasValue(R.styleable.Switch_switchPadding)) {
			setSwitchPadding(a.getDimensionPixelSize(R.styleable.Switch_switchPadding, 0));
		}
		a.recycle();
	}
}
