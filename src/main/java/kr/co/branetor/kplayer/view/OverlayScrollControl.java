/*
 * A vertical touch scroll control that shows a floating overlay with an icon and the current
 * progress number on each progress change. The overlay removes itself one second after the last
 * change. Styled attributes give the icon, the text layout, the background and an optional anchor
 * view id. With an anchor, the overlay is centered over that view; without one, it appears at its
 * stored position.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

public class OverlayScrollControl extends VerticalTouchScrollControlView{

	
	Drawable mIcon;
	int mTextRes;

	Drawable mOverlayBackground;

	Overlay mOverlay;

	ViewGroup mOverlayView;
	TextView mText;

	int mCenterId;

	public OverlayScrollControl(Context context) {
		this(context, null);
	}

	public OverlayScrollControl(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.overlayScrollControlStyle);
	}


	public OverlayScrollControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// Indices within R.styleable.OverlayScrollControl: 0 is the text layout, 1 the icon, 2 the
		// anchor id and 3 the overlay background. The ids default to -1 when absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverlayScrollControl, defStyle, 0);

		mIcon = a.getDrawable(1);
		mTextRes = a.getResourceId(0, -1);
		mOverlayBackground = a.getDrawable(3);

		mCenterId = a.getResourceId(2, -1);
		a.recycle();

		if(mOverlay == null){
			ImageView iv = new ImageView(getContext());
			iv.setImageDrawable(mIcon);
			mOverlayView = new LinearLayout(getContext());
			mOverlayView.addView(iv);
			mOverlayView.setBackgroundDrawable(mOverlayBackground);
			// mTextRes must name a layout whose root is a TextView, or the cast fails.
			mText = (TextView) View.inflate(getContext(), mTextRes, null);
			mOverlayView.addView(mText);
			mOverlay = new Overlay((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE), mOverlayView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * The text shows getProgress() after the parent has stored the value. The overlay appears only
	 * while this control is shown, and each show()/hide() pair restarts the one-second removal
	 * delay.
	 */
	@Override
	void setProgress(int Progress, boolean fromUser) {
        super.setProgress(Progress, fromUser);
        mText.setText("" + getProgress());
        if(isShown()){
            showOverlay();
            mOverlay.hide();
        }
	}

	private void showOverlay() {
        // The anchor is looked up from the root view, so it can sit anywhere in this window's
        // hierarchy.
        if(mCenterId > 0){
		    View root = getRootView();
		    View bottomView = root.findViewById(mCenterId);
		    mOverlay.showOverTheView(bottomView);
        }
        else{
			mOverlay.show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		return super.onTouchEvent(e);
	}
	
}
