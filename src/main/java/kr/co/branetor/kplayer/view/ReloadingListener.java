/*
 * Adds pull-to-refresh and load-more to a list. As the list's touch listener, it pulls a header
 * into view by changing its top margin while the first row is fully shown and the finger moves
 * down. On release it collapses the header and calls onReloading if more than 70% of the header
 * was visible. As the scroll listener, it expands a footer to 50dp and calls onMore when the last
 * row is fully visible. The header and the list must have LinearLayout params and the footer
 * RelativeLayout params, because every access casts to those types.
 */
package kr.co.branetor.kplayer.view;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class ReloadingListener implements View.OnTouchListener, AbsListView.OnScrollListener {
	View mHeader, mFooter;
	public ReloadingListener(View header, View footer) {
		mHeader = header;
		mFooter = footer;
	}
	
	/**
	 * Raw screen Y of the last touch point that was applied. Each move is measured from it and
	 * then resets it, so the header margin follows the finger step by step.
	 */
	float lastY;
	boolean moreOn = true;
	boolean reloadingOn = true;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AbsListView view = (AbsListView)v; 
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			return false;
		case MotionEvent.ACTION_UP:
		{
			boolean tmp = false;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams();
			// A collapsed header has topMargin equal to minus its height, so the visibility check
			// only runs when the header is partly or fully shown.
			if(params.topMargin != -params.height)
			{
				// 헤더가 70% 넘게 보이면 새로고침
				Rect r = new Rect();
				mHeader.getGlobalVisibleRect(r);
				int height  = mHeader.getHeight();
				// Example: header height 100 with 80 px visible gives 0.8, which is above 0.7, so
				// a reload is triggered; exactly 70 px gives 0.7 and does not trigger one.
				if((float)(r.bottom-r.top)/(float)height>0.7)
				{
					tmp = true;
				}
		
				// The header collapses on every release, whether or not a reload was triggered.
				params.topMargin = -params.height;
				mHeader.setLayoutParams(params);
			}
			
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams();
			if(params1.topMargin != 0)
			{
				params1.topMargin = 0;
				view.setLayoutParams(params1);
			}
			
			// Called only after the header and list margins are reset, so the callback sees the
			// collapsed layout.
			if(tmp) onReloading();
			
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if(view.getFirstVisiblePosition() == 0)
			{
				float dy;
				// With reloading off, a partly shown header collapses right away. Before that,
				// onReloading still fires if the margin is below minus a third of the height:
				// height 90 and margin -40, which is below -30, fires it.
				if(!isReloadingOn())
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams();
					if(params.topMargin != -params.height)
					{
						if(params.topMargin < -params.height/3)
						{
							onReloading();
						}
						
						params.topMargin = -params.height;
						mHeader.setLayoutParams(params);
					}
					
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)v.getLayoutParams();
					if(params1.topMargin != 0)
					{
						params1.topMargin = 0;
						v.setLayoutParams(params1);
					}
					
					return false;
				}
				
				View first = view.getChildAt(0);
				
				if(first==null) return false;
			
				Rect r = new Rect();
				first.getGlobalVisibleRect(r);
				
				int height  = first.getHeight();
				dy = event.getRawY()-lastY;
				// Moves under 5 px are consumed without updating lastY, so small moves add up
				// until one crosses the threshold.
				if(Math.abs(dy)<5) return true;
				
				// The first row must be fully visible, meaning its visible rect height equals its
				// height, and the finger must move down before the header is pulled out.
				if(r.bottom-r.top==height && dy>0)
				{ // 드래그
					view.clearFocus();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams();
					// A margin of 0 means the header is fully shown, so it is clamped there and
					// the event goes back to the list.
					if(params.topMargin>=0)
					{
						params.topMargin = 0;
						mHeader.setLayoutParams(params);
						
						params = (LinearLayout.LayoutParams)view.getLayoutParams();

						view.setLayoutParams(params);
						
						lastY = event.getRawY();
						return false;
					}
					// The margin grows one pixel per pixel dragged, and returning true keeps the
					// list from scrolling during the pull.
					params.topMargin += dy/1.0f;
					mHeader.setLayoutParams(params);
				
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams();
					
					view.setLayoutParams(params1);
										
					lastY = event.getRawY();
					return true;
				}
				else if(r.bottom-r.top==height && dy<0)
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams();
					// Dragging up shrinks the header until its margin reaches minus its height;
					// after that it is pinned collapsed and the list gets the events again.
					if(params.topMargin>-params.height)
					{
						params.topMargin += dy/1.0f;
						mHeader.setLayoutParams(params);
						
						params = (LinearLayout.LayoutParams)view.getLayoutParams();
						view.setLayoutParams(params);
						
						lastY = event.getRawY();
						return true;
					}
					params.topMargin = -params.height;
					mHeader.setLayoutParams(params);
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams();
					params1.topMargin =0;
					view.setLayoutParams(params1);
					
					lastY = event.getRawY();
					return false;
				}
				else
				{
					// The first row is not fully visible, so the header is forced closed and the
					// list's margin is reset.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams();
					params.topMargin = -params.height;
					mHeader.setLayoutParams(params);
					
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams();
					params1.topMargin = 0;
					view.setLayoutParams(params1);
					
					lastY = event.getRawY();
					return false;
				}				
			}
			else
			{
				lastY = event.getRawY();
			}
			break;
		}
		}
		return false;
	}

	
	public abstract void onReloading();
	public abstract void onMore();
	
	public boolean isMoreOn() {
		return moreOn;
	}
	public boolean isReloadingOn() {
		return reloadingOn;
	}
	public void setMoreOn(boolean moreOn) {
		this.moreOn = moreOn;
	}
	public void setReloadingOn(boolean reloadingOn) {
		this.reloadingOn = reloadingOn;
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	float footerHeight = -1.0f;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With load-more off, the footer stays hidden at zero height. The height check skips
		// repeated layout requests on every scroll callback.
		if(!isMoreOn()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFooter.getLayoutParams();
			if(params.height != 0)
			{
				mFooter.setVisibility(View.GONE);
				params.height = 0;
				mFooter.setLayoutParams(params);
			}
			return ;
		}
		// True when the last adapter item is among the visible rows.
		if(firstVisibleItem + visibleItemCount == totalItemCount)
		{
			View tmp = view.getChildAt(visibleItemCount-1);
			if(tmp==null) 
			{
				return;
			}
			Rect r = new Rect();
			int height=tmp.getHeight();
			tmp.getGlobalVisibleRect(r);
			
			Rect listRect = new Rect();
			view.getGlobalVisibleRect(listRect);
			
			if(r.bottom-r.top==height &&
					( r.bottom <= listRect.bottom || r.bottom-height/2 >= listRect.bottom))
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFooter.getLayoutParams();
				mFooter.setVisibility(View.VISIBLE);
				// onMore fires only when the footer height changes to the footer size. Scroll
				// callbacks while the footer is already expanded do not repeat it, but after the
				// footer collapses, reaching the end again fires it once more.
				if(params.height != (int)getFooterHeight(view))
				{
					params.height = (int)getFooterHeight(view);
					mFooter.setLayoutParams(params);
					onMore();
				}
				return ;
			}
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFooter.getLayoutParams();
		if(params.height != 0)
		{
			mFooter.setVisibility(View.GONE);
			params.height = 0;
			mFooter.setLayoutParams(params);
		}
	
	}
	
	/**
	 * Converts 50dp to pixels once and caches the result, with -1 marking it as not yet computed;
	 * at density 2.0 this gives 100 px.
	 */
	public float getFooterHeight(View view)
	{
		if(footerHeight < 0.0f)
			footerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, view.getResources().getDisplayMetrics());
		return footerHeight;
	}
}
