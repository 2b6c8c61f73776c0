package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoRotateImage extends ImageView {
	int degrees = 0;
	float centerX, centerY;
	long lastDrawTime = -1;

	public AutoRotateImage(Context context) {
		this(context, null);
	}

	public AutoRotateImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoRotateImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is rotated before the image is drawn, so the image spins about the center
		// stored in onSizeChanged.
		canvas.rotate(degrees, centerX, centerY);
		super.onDraw(canvas);
		long time = System.currentTimeMillis();
		if (lastDrawTime < 0) {
			lastDrawTime = time;
		}
		// one full turn per second
		float elap = (time - lastDrawTime) / 1000.f;
		// The angle is taken from the clock, so the fraction of a degree dropped by the cast
		// does not build up from frame to frame.
		degrees = (int) ((time % 1000) * 360 / 1000);
		if(degrees>=360){
			degrees = degrees%360;
		}
		lastDrawTime = time;
		// Asking for another frame from inside onDraw keeps the spin going for as long as the view
		// is drawn.
		postInvalidate();
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    float pivotX = w / 2.0f;
	    float pivotY = h / 2.0f;
	    
	    centerX = pivotX;
	    centerY = pivotY;
	}

}
