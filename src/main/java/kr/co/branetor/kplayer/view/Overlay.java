/*
 * Shows a view as a TYPE_SYSTEM_OVERLAY window through WindowManager, either beside an anchor
 * view, centered over one, or at stored coordinates. show() adds the window the first time and
 * afterwards only updates its layout. hide() schedules removal one second later on a Handler, and
 * the cancelDelete flag lets a show() in between cancel it. The Handler is created with the
 * constructing thread's Looper, so the object must be built on a looper thread.
 */
package kr.co.branetor.kplayer.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Overlay {

	View overlayView;
	WindowManager.LayoutParams params;
	WindowManager wm;

    /**
     * Set by show(), cleared by hide(); a pending REMOVE message removes the window only while
     * this is false.
     */
    boolean cancelDelete = false;

    int removeCount = 0;

	private static final int REMOVE = 10;

	

	public Overlay(WindowManager wm, View overlayView, int width, int height){
		this(wm, overlayView, width, height, 0, 0, Gravity.CENTER);
	}
	 
	public Overlay(WindowManager wm, View overlayView, int width, int height, int xpos, int ypos, int gravity){
		this.wm = wm;
		
		this.overlayView = overlayView;
		
		// Stores only the layout params; width and height may be WRAP_CONTENT constants, and
		// nothing is shown until show().
		params = new WindowManager.LayoutParams(width, height, xpos, ypos,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

		params.gravity = gravity;

	}
	
	/**
	 * If the overlay would cross the left screen edge when placed left of the view, it is anchored
	 * LEFT at the view's right edge. Otherwise it is anchored RIGHT with x measured from the
	 * screen's right edge. Example: screen 1080, view left 600, width 200 gives 400 >= 0, so RIGHT
	 * with x = 480. With WRAP_CONTENT (-2) the test is never negative for an on-screen view.
	 */
	public void showBesideView(View view){
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);



        int gravity = 0;
        if(r.left - params.width < 0){
            gravity |= Gravity.LEFT;
            params.x = r.right;
            params.y = r.top;
        }
        else{
            gravity |= Gravity.RIGHT;
            params.x = outMetrics.widthPixels - r.left;
            params.y = r.top;
        }

        gravity |= Gravity.TOP;

        params.gravity = gravity;
        show();
	}
	
	/**
	 * The view's context must be an Activity. x and y are the offsets from the visible frame's
	 * center to the view's center, read against the current gravity (CENTER unless changed).
	 * Example: view 100..300, frame 0..1080 gives x = (400 - 1080) / 2 = -340.
	 */
	public void showOverTheView(View view){

        Rect r = new Rect();
        view.getGlobalVisibleRect(r);

        Rect rectgle= new Rect();
        Window window= ((Activity) view.getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);


        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        params.x = (r.left + r.right - rectgle.right - rectgle.left)/ 2;
        params.y = (r.top + r.bottom - rectgle.bottom - rectgle.top )/ 2;
        show();
	}

	
	/**
	 * Setting cancelDelete first makes a removal that is already queued skip the window.
	 */
	public synchronized void show(){
        cancelDelete = true;
        if(!isShowing()){
            setShowing(true);
		    wm.addView(overlayView, params);
        }
        else{
            wm.updateViewLayout(overlayView, params);
        }

	}
	 
	/**
	 * Any queued removal is dropped and a new one is sent 1000 ms out, so repeated hide() calls
	 * keep pushing removal back.
	 */
	public synchronized void hide(){
        cancelDelete = false;
        mHandler.removeMessages(REMOVE);
        Message msg = mHandler.obtainMessage(REMOVE);
        mHandler.sendMessageDelayed(msg, 1000);
	}

    boolean showing;
    public boolean isShowing() {
        return showing;
    }
    private void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Runs on the constructing thread's looper; it rechecks both flags because show() may have run
     * after the message was queued.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case REMOVE:
                    if(!cancelDelete){
                        if(isShowing()){
                            wm.removeView(overlayView);
                            setShowing(false);
                        }
                    }
                    break;
            }
        }
    };

	
	public View getOverlayView() {
		return overlayView;
	}

	public void setOverlayView(View overlayView) {
		this.overlayView = overlayView;
	}

	public int getWidth() {
		return params.width;
	}

	/**
	 * The setters change the params only; a shown overlay picks them up at the next show().
	 */
	public void setWidth(int width) {
		this.params.width = width;
	}

	public int getHeight() {
		return params.height;
	}

	public void setHeight(int height) {
		this.params.height = height;
	}

	public int getXpos() {
		return params.x;
	}

	public void setXpos(int xpos) {
		this.params.x = xpos;
	}

	public int getYpos() {
		return params.y;
	}

	public void setYpos(int ypos) {
		this.params.y = ypos;
	}

	public int getGravity() {
		return params.gravity;
	}

	public void setGravity(int gravity) {
		this.params.gravity = gravity;
	}
}
