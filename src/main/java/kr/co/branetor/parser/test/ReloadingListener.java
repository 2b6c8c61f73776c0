/*
 * Drives pull-to-reload and load-more for a list by resizing two views. Touch events move a header
 * through its negative top margin while the list sits at its first position; topMargin == -height
 * means hidden and 0 means fully shown. Release calls onReloading, and onScroll grows a footer to
 * 50dp and calls onMore when the last row is reached. lastTouchY is shared across touch events, so
 * ACTION_DOWN must arrive before moves are measured. The casts require the header and list inside
 * LinearLayouts and the footer inside a RelativeLayout.
 */
package kr.co.branetor.parser.test;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class ReloadingListener implements View.OnTouchListener, AbsListView.OnScrollListener {
	View mHeader ;
	View mFooter ;
	boolean moreOn = true ;
	boolean reloadingOn = true ;
	float lastTouchY ;
	/**
	 * Negative means the pixel footer height has not been computed yet; getFooterHeight fills it
	 * on first use.
	 */
	float footerHeight = -1 ;
	
	public ReloadingListener(View header, View footer) {
		mHeader = header ;
		mFooter = footer ;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With load-more off the footer is collapsed to zero height; params are reapplied only
		// when the height changes, to avoid needless layout passes.
		if(!isMoreOn()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFooter.getLayoutParams() ;
			if(params.height != 0) {
				mFooter.setVisibility(View.GONE) ;
				params.height = 0 ;
				mFooter.setLayoutParams(params) ;
			}
		}
		else {
			// Holds when the last adapter row is on screen, so the child at visibleItemCount - 1
			// is that row.
			if(firstVisibleItem + visibleItemCount == totalItemCount) {
				View tmp = listView.getChildAt(visibleItemCount - 1) ;
				if(tmp == null) {
					return ;
				}
				Rect r = new Rect() ;
				
				int height = tmp.getHeight() ;
				tmp.getGlobalVisibleRect(r) ;
				
				Rect listRect = new Rect() ;
				listView.getGlobalVisibleRect(listRect) ;
				
				// Requires the row's visible rect to equal its full height, meaning it is not
				// clipped. Example: a 100px row whose bottom is 1000 in a list ending at 1000
				// passes.
				if(r.bottom - r.top == height && (r.bottom <= listRect.bottom || r.bottom - (height / 2) >= listRect.bottom)) { 
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFooter.getLayoutParams() ;
					mFooter.setVisibility(View.VISIBLE) ;
					// onMore fires only on the change to footer height, so repeated onScroll calls
					// with the footer already open do not call it again.
					if(params.height != getFooterHeight(listView)) {
						params.height = (int) getFooterHeight(listView) ;
						mFooter.setLayoutParams(params) ;
						
						onMore() ;
					}
					
					return ;
				}
			}
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFooter.getLayoutParams() ;
			if(params.height != 0) {
				mFooter.setVisibility(View.GONE) ;
				params.height = 0 ;
				mFooter.setLayoutParams(params) ;
			}
		}
	}
	
	/**
	 * Converts 50dp to pixels once with the view's display metrics and caches the result, e.g.
	 * density 2.0 gives 100px.
	 */
	public float getFooterHeight(View view) {
		if(this.footerHeight < 0) {
			this.footerHeight = (float) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50.0f, view.getResources().getDisplayMetrics() );
		}
		
		return this.footerHeight ;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		AbsListView listview = (AbsListView) view ;
		
		// DOWN records the start y, MOVE drags the header, and UP decides whether to reload.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			lastTouchY = event.getRawY() ;
			break ;
			
		case MotionEvent.ACTION_MOVE :
			if(listview.getFirstVisiblePosition() == 0) {
				// With reloading off, any open header snaps shut. Example: height 90 and topMargin
				// -50 is below -30, so onReloading is called before closing.
				if(!isReloadingOn()) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams() ;
					if(params.topMargin != -params.height) {
						if(params.topMargin < -params.height /3) {
							onReloading() ;
						}
						
						params.topMargin = -params.height ;
						mHeader.setLayoutParams(params) ;
					}
					
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams() ;
					if(params1.topMargin != 0) {
						params1.topMargin = 0 ;
						view.setLayoutParams(params1) ;
					}
					
					return false ;
				} 
				else {
					View first = listview.getChildAt(0) ;
					if(first == null) {
						return false ;
					}
					
					Rect r = new Rect() ;
					first.getGlobalVisibleRect(r) ;
					int height = first.getHeight() ;
					float dy = event.getRawY() - lastTouchY ;

					// Moves under 5px are consumed without updating lastTouchY, so small movements
					// build up until they cross the threshold.
					if(Math.abs(dy) < 5) {
						return true ;
					}
					
					// Dragging down while the first row is unclipped pulls the header open by dy.
					// Once the margin reaches 0 it is clamped and the event goes back to the list.
					if(r.bottom - r.top == height && dy > 0) {
						view.clearFocus() ;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams() ;
						if(params.topMargin >= 0) {
							params.topMargin = 0 ;
							mHeader.setLayoutParams(params) ;
							
							params = (LinearLayout.LayoutParams)view.getLayoutParams() ;
							// Reapplying the list's own unchanged params requests a new layout
							// pass after the header margin moves.
							view.setLayoutParams(params) ;
							
							lastTouchY = event.getRawY() ;
							
							return false ;
						}
						
						params.topMargin += dy / 1 ;
						mHeader.setLayoutParams(params) ;
						
						LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams() ;
						view.setLayoutParams(params1) ;
						
						lastTouchY = event.getRawY() ;
						
						return true ;
					}
					else if(r.bottom - r.top == height && dy < 0) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams() ;
						if(params.topMargin > -params.height) {
							params.topMargin += dy / 1 ;
							mHeader.setLayoutParams(params) ;
							
							params = (LinearLayout.LayoutParams)view.getLayoutParams() ;
							view.setLayoutParams(params) ;
							
							lastTouchY = event.getRawY() ;
							
							return true ;
						}
						
						params.topMargin = -params.height ;
						mHeader.setLayoutParams(params) ;
						
						LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams() ;
						params1.topMargin = 0 ;
						view.setLayoutParams(params1) ;
						
						lastTouchY = event.getRawY() ;
						
						return false ;
					}
					else {
						// The first row is partly scrolled off, so the header is hidden and the
						// list's margin is cleared.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams() ;
						params.topMargin = -params.height ;
						mHeader.setLayoutParams(params) ;
						
						LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams() ;
						params1.topMargin = 0 ;
						view.setLayoutParams(params1) ;
						
						lastTouchY = event.getRawY() ;
						
						return false ;
					}
				}
			}
			else {
				// Away from the top only the position is tracked, so a later pull measures dy from
				// here.
				lastTouchY = event.getRawY() ;
			}
			
			break ;
			
		case MotionEvent.ACTION_UP : 
			boolean tmp = false ;
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeader.getLayoutParams() ;
			if(params.topMargin != -params.height) {
				Rect r = new Rect() ;
				mHeader.getGlobalVisibleRect(r) ;

				int height = mHeader.getHeight() ;
				// Reloads if more than 70% of the header is visible on release: 80 of 100px gives
				// 0.8. The header is closed first and onReloading is called last.
				if((float)(r.bottom - r.top) / height > 0.7f) {
					tmp = true ;
				}
				
				params.topMargin = -params.height ;
				mHeader.setLayoutParams(params) ;
			}

			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams() ;
			if(params1.topMargin != 0) {
				params1.topMargin = 0 ;
				view.setLayoutParams(params1) ;
			}
			
			if(tmp) {
				onReloading() ;
			}
			
			break ;
		}
		
		// Returning false lets the list keep handling the events that this method does not
		// consume.
		return false;
	}
	
	public abstract void onMore() ;
	public abstract void onReloading() ;

	/**
	 * Both flags start true; setMoreOn(false) makes the next onScroll collapse the footer, and
	 * setReloadingOn(false) makes drags snap the header shut.
	 */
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
}
