/*
 * Shows an image button that, when clicked or when its progress is set from code, hides itself and
 * opens a vertical seek bar in a popup centred on the button. A TimerThread counts 100 ms ticks
 * and, once no touch or progress update has reset it for about two seconds, sends a message to
 * mHandler, which dismisses the popup and shows the button again. The popup and seek bar are built
 * on first show and reused. Max and progress are cached in mMax and mProgress so they can be set
 * before the seek bar exists.
 */
package kr.co.branetor.kplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.controller.IProgressBar;

public class HiddenVerticalSeekBar extends ImageButton implements IProgressBar {
	
	
	
	/*
	 * 버튼을 누르면 팝업으로 나타나는 세로 진행바.
	 * 일정 시간 조작이 없으면 다시 숨겨진다.
	 * 
	 * */
	
	PopupWindow popup;
	VerticalSeekBar mSeekBar;
	TimerThread check;
	/**
	 * True while the popup is considered open; setProgress uses it to choose between restarting
	 * the countdown and reopening the popup.
	 */
	private boolean added = false;
	
	IProgressBar.OnProgressChangeListener listener;
	ViewGroup seekBarLayout;
	/**
	 * Together with the container layout, this must supply a view with id verticalSeekBar, which
	 * showSeekBar casts to VerticalSeekBar.
	 */
	int mProgressLayout;
	
	/**
	 * The caller's click listener is kept here so the internal listener that opens the popup stays
	 * installed.
	 */
	OnClickListener outerOnclickListener;
	
	int mMax = 100;
	int mProgress = 0;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so the
	 * timer's message dismisses the popup there and not on the timer thread.
	 */
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			if (msg.what == TimerThread.TIMER_EXECUTE) hideSeekBar();
		}
		
	};
	
	public HiddenVerticalSeekBar(Context context) {
		
		this(context, null);
	}

	public HiddenVerticalSeekBar(Context context, AttributeSet attrs) {
		
		this(context, attrs, android.R.attr.imageButtonStyle);
		
	}
	
	public HiddenVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		// Goes through super because this class's setOnClickListener only records the caller's
		// listener.
		super.setOnClickListener(innerOnclickListener);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HiddenVerticalSeekBar, defStyle, 0);
		// Index 0 is the first attribute of the HiddenVerticalSeekBar styleable; when it is
		// absent, default_ver_seek is used.
		int layout = ta.getResourceId(0, R.layout.default_ver_seek);
		ta.recycle();
		
		if(layout > 0) {
			mProgressLayout = layout;
		}
		
	}
	
	/*=========================================================================*/
	
	private synchronized void showSeekBar() {
		
		if (popup == null) 
		{
			seekBarLayout = (ViewGroup) View.inflate(getContext(), R.layout.hidden_vertical_seekbar, null);
			View.inflate(getContext(), mProgressLayout, seekBarLayout);
			
			
			mSeekBar = (VerticalSeekBar) seekBarLayout.findViewById(R.id.verticalSeekBar);
			
			mSeekBar.setMax(mMax);
			mSeekBar.setProgress(mProgress);
			mSeekBar.setOnProgressChangeListener(innerListener);
			mSeekBar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Any touch on the bar restarts the idle countdown; returning false still lets
					// the seek bar handle the touch.
					if (check != null) check.reset();
					return false;
				}
			});
			
			Rect r = new Rect();
			getGlobalVisibleRect(r);
			
			popup = new PopupWindow(seekBarLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popup.setOutsideTouchable(true);
			popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing));
			
			// showAsDropDown puts the popup below the button, so moving it up by half of the popup
			// height plus half of the button height centres it: a 200 px popup and a 40 px button
			// give offY = (-200 - 40) / 2 = -120.
			int offY = (-seekBarLayout.getMeasuredHeight() - r.bottom + r.top)/2;
			popup.showAsDropDown(this, 0, offY);
			
			// Repositions on later posts, since the popup's measured height may not be known yet
			// on this first pass.
			updatePopup(3);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss() {
					
					// An outside-touch dismissal only clears the flag; the button stays invisible
					// until the timer calls hideSeekBar.
					added = false;
				}
			});
			
			check = new TimerThread(mHandler);
			check.start();
			
			added = true;
		} 
		else 
		{
			if (popup.isShowing()) return;

			Rect r = new Rect();
			getGlobalVisibleRect(r);
			
			int offY = (-seekBarLayout.getMeasuredHeight() - r.bottom + r.top)/2;
			popup.showAsDropDown(this, 0, offY);
			check.reset();
			added = true;
		}
		
		// While the popup is shown, it takes the button's place.
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each run posts the next one until times drops below zero, so updatePopup(3) runs five times
	 * (3, 2, 1, 0, -1).
	 */
	private void updatePopup(final int times) 
	{
		post( new Runnable() 
		{
			@Override
			public void run() {
				
				Rect r = new Rect();
				getGlobalVisibleRect(r);
				
				int offY = (-seekBarLayout.getMeasuredHeight() - r.bottom + r.top)/2;
				popup.update(HiddenVerticalSeekBar.this, 0, offY, -2, -2);
				
				if (times >= 0) updatePopup(times-1);
			}
			
		});
	}
	
	private synchronized void hideSeekBar() {
		
		if (popup != null && popup.isShowing()) popup.dismiss();
		added = false;
		
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		
		super.onAttachedToWindow();
		// A timer is recreated only if one existed, meaning the popup has been shown before.
		if (check != null) {
			// The previous timer was stopped at detach; start a new one.
			check = new TimerThread(mHandler);
			check.start();
		}
	}

	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		hideSeekBar();
		if(check!=null) {
			check.kill();
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		
		outerOnclickListener = l;
	}
	
	OnClickListener innerOnclickListener = new OnClickListener()
	{
		@Override
		synchronized public void onClick(View v) {
			
			if (outerOnclickListener != null) outerOnclickListener.onClick(v);
			showSeekBar();
		}
		
	};
	
	
	
	
	

	class TimerThread extends Thread
	{
		public static final int TIMER_EXECUTE = 1;
		
		int counter = 0;
		volatile boolean alive = true;
		Handler xHandler;
		
		public TimerThread(Handler xHandler) { this.xHandler = xHandler; }
		
		@Override
		public void run() 
		{

			while(alive)
			{
				try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }

				
				synchronized (this) {
				// Tick 20 takes the counter to 20 and tick 21 sends TIMER_EXECUTE and moves it to
				// 21, so the message goes out once per reset, about 2.1 s after it.
				if (counter == 20) { 
					xHandler.sendEmptyMessage(TIMER_EXECUTE); 
					counter++; 
				} else if (counter < 20) 
						counter++;
				}
			}
			super.run();
		}

		public synchronized void reset() { counter = 0; }
		
		/**
		 * Ends the loop after the current sleep.
		 */
		public void kill() { alive = false;	}
	}

	
	
	/*=========================================================================*/
	/*=========== implement ProgressBar interface =============================*/
	/*=========================================================================*/
	
	public void setProgress(int progress) {
		
		mProgress = progress;
		
		if (mSeekBar != null) {
			mSeekBar.setProgress(progress);
			
			// A change from code while the bar is open keeps it open longer; otherwise the popup
			// is reopened.
			if (added) check.reset();
			else showSeekBar();
		}
		else if (isShown()) showSeekBar();
		
	}
	
	public int getProgress() {
		if(mSeekBar != null) mSeekBar.getProgress();
		// Returns the cached value, which innerListener updates on each seek-bar change.
		return mProgress;
	}
	
	/*===*/
	IProgressBar.OnProgressChangeListener innerListener = new IProgressBar.OnProgressChangeListener() 
	{
		public void onProgressChanged(IProgressBar progressBar, int progress) {
			
			// Reports this button, not the inner seek bar, as the source.
			if (listener != null)
				listener.onProgressChanged(HiddenVerticalSeekBar.this, progress);
			
			mProgress = progress;
			
			
		}
	};

	@Override
	public void setOnProgressChangeListener(
			IProgressBar.OnProgressChangeListener l) {
		listener = l;
	}
	
	public IProgressBar.OnProgressChangeListener getOnPorgressChangeListener() {
		return listener;
	}

	@Override
	public void setMax(int max) {
		// The value is also cached for a seek bar that is created later.
		mMax = max;
		if (mSeekBar != null) {
			mSeekBar.setMax(max);
		}
		
	}
	
	@Override
	public int getMax() {
		return mMax;
	}
	
	
	
}
