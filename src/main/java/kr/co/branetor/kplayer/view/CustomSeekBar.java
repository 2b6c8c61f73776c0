/*
 * Seek bar that reports only user-driven progress and ignores programmatic progress updates while
 * the user is dragging it. The constructors install one internal change listener;
 * setOnSeekBarChangeListener stores the caller's listener instead of replacing it. The internal
 * listener always forwards tracking events, and forwards progress changes only when fromUser is
 * true, also notifying the IProgressBar listener. onTouchEvent holds onTouching from down to up or
 * cancel, and setProgress drops values while that flag is set and the bar is enabled, so outside
 * updates do not move the thumb under the finger.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import kr.co.branetor.kplayer.view.controller.IProgressBar;

public class CustomSeekBar extends SeekBar implements IProgressBar {
	/**
	 * True from an accepted ACTION_DOWN until ACTION_UP, ACTION_CANCEL or setEnabled; setProgress
	 * reads it.
	 */
	boolean onTouching = false;
	/**
	 * Set by setThumb; while it is null, onSizeChanged leaves the thumb where the base class put
	 * it.
	 */
	Drawable mThumb = null;
    OnProgressChangeListener mListener;
    OnSeekBarChangeListener outerSeekBarChangeListener;
    OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener(){
        public void onProgressChanged(SeekBar seekBar, int progress,
        		boolean fromUser){
            if(outerSeekBarChangeListener != null && fromUser){
            	outerSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
            if(mListener != null && fromUser){
                mListener.onProgressChanged(CustomSeekBar.this, progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar){
        	if(outerSeekBarChangeListener != null){
            	outerSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar){
        	if(outerSeekBarChangeListener != null){
            	outerSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        }
    };
	
	public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Overriding this keeps the internal listener attached to the base class; the caller's
     * listener is reached only through it.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l){
        this.outerSeekBarChangeListener = l;
    }
    
    private void init(){
        // super is required here, because the overridden setter would only store the listener in
        // outerSeekBarChangeListener and the base class would never call it.
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }
    
    @Override
    public void setOnProgressChangeListener(OnProgressChangeListener l){
        this.mListener = l;
    }
    
    @Override
    public OnProgressChangeListener getOnPorgressChangeListener(){
        return mListener;
    }
    
    @Override
    public synchronized void setProgress(int progress){
    	// The value is applied when no drag is in progress, and a disabled bar always accepts it.
    	if(!onTouching || !isEnabled()){
    		super.setProgress(progress);
    	}
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b;
        switch (event.getAction()){
        case MotionEvent.ACTION_DOWN:
        	onTouching = true;
        	b = super.onTouchEvent(event);
            // If the base class does not consume the down event, no gesture follows, so the flag
            // is cleared at once to keep setProgress working.
            if(!b) onTouching = false;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Falls through to default so the base class still handles the up or cancel after the
            // flag is cleared.
            onTouching = false;
        default:
            b = super.onTouchEvent(event);
            break;
        }
        return b;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Clearing the flag keeps a gesture cut short by disabling from leaving setProgress
		// blocked.
		onTouching = false;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable d = getProgressDrawable();
		// The progress drawable fills the padded area. The thumb is then placed at scale =
		// progress / max (0 when max is 0), with a vertical offset of minus half the difference
		// between thumb width and track height. Example: a thumb 30 wide on a track 20 tall gives
		// gap 5, so the thumb spans -5 to 25, centred on the track.
		d.setBounds(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		int max = getMax();
		float scale = max > 0 ? (float) getProgress() / (float) max : 0;
		final Drawable thumb = mThumb;
		int thumbWidth = (thumb == null) ? 0 : thumb.getIntrinsicWidth();
		int trackHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int gapForCenteringTrack = (thumbWidth - trackHeight) / 2;

		if (thumb != null) {
			setThumbPos(getWidth(), thumb, scale, -gapForCenteringTrack);
		}
	}

	@Override
	public void setThumb(Drawable d) {
		mThumb = d;
		super.setThumb(d);
	}

	/**
	 * @param w
	 *            Width of this progress view.
	 * @param thumb
	 *            Drawable used for the thumb.
	 * @param scale
	 *            Current progress between 0 and 1.
	 * @param gap
	 *            The difference between the maximum height of the thumb
	 *            drawable and the height of the progress drawable.
	 */
	private void setThumbPos(int w, Drawable thumb, float scale, int gap) {
		// Horizontal travel is the padded width minus the thumb's intrinsic height plus twice the
		// thumb offset, and the left edge is scale times that travel. Example: width 300, padding
		// 10 on each side, thumb height 30, offset 0 gives travel 250, so at scale 0.5 the bounds
		// run from 125 to 155. Integer.MIN_VALUE as gap keeps the thumb's current top and bottom;
		// any other gap sets top to gap and bottom to gap plus the intrinsic width.
		int available = w - getPaddingLeft() - getPaddingRight();
		final int thumbWidth = thumb.getIntrinsicWidth();
		final int thumbHeight = thumb.getIntrinsicHeight();
		available -= thumbHeight;
		// The extra space for the thumb to move on the track
		available += getThumbOffset() * 2;

		final int thumbPos = (int) (scale * available);
		int topBound, bottomBound;
		if (gap == Integer.MIN_VALUE) {
			Rect oldBounds = thumb.getBounds();
			topBound = oldBounds.top;
			bottomBound = oldBounds.bottom;
		} else {
			topBound = gap;
			bottomBound = gap + thumbWidth;
		}
		thumb.setBounds(thumbPos, topBound, thumbPos + thumbHeight, bottomBound);
	}
}
