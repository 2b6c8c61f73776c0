/*
 * Extends ListView with pull-down-to-refresh at the top and load-more at the bottom, driven by a
 * PullToRefreshAdapter that supplies the header and footer views and restyles the header for each
 * state. The header is hidden by a negative top padding equal to its height, measured on the first
 * layout in which it has a height. onTouchEvent grows that padding as the finger drags down at the
 * top, checkRelease flips the arrow once the padding passes zero, and releasing past zero calls
 * startRefresh. Stopping a scroll at the bottom calls startMore; the host ends each state with
 * onRefreshComplete or onMoreComplete.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import kr.co.branetor.kplayer.tab.R;

/**
 * To use this view, you should write implement PullToRefreshAdapter 
 * Customizable Reloading
 *
 */
public class PullToRefreshView extends ListView implements
        AbsListView.OnScrollListener {
	/**
	 * Fired when a refresh or load-more begins; the matching onRefreshComplete or onMoreComplete
	 * call ends it.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
		public void onMore();
	}
	private PullToRefreshAdapter<?> adapter;
	private OnRefreshListener listener;
	
	/**
	 * Y of the first move counted as a pull; -1 means no anchor yet, and it is reset on
	 * ACTION_DOWN and whenever the list leaves the top.
	 */
	private float touchY;
	/**
	 * Previous and current move Y, compared to tell whether the finger is moving down.
	 */
	private float oldY;
	private float curY;
	
	private boolean isIntercept;
	private boolean isRefreshing;
	private boolean isMore;
	/**
	 * True while the arrow sits flipped, so checkRelease starts each animation once per crossing
	 * instead of on every move.
	 */
	private boolean isAnim;
	
	private View header;
	private View footer;
	private ImageView headerArrow;
	
	private Rect lastChildRect;
	
	private RotateAnimation flipAnim;
    private RotateAnimation reverseFlipAnim;
    
    /**
     * Top padding that hides the header, the negative of its height; stays 0 until
     * setHeaderDefaultTopPadding runs.
     */
    private int headerDefaultTopPadding;
    private boolean isGetDefaultTopPadding;
    
	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}

	public PullToRefreshView(Context context) {
	    super(context);
	    init();
	}
	
	@Override
	protected void onAttachedToWindow() {
	    setSelection(0);
	    super.onAttachedToWindow();
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, and only after the header has a non-zero height; the padding set inside this
        // layout pass is applied by a requestLayout posted to run after the pass.
        if(header != null && !isGetDefaultTopPadding)
        if(header.getHeight() > 0) {
        	setHeaderDefaultTopPadding();
        	post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
        }
    }
	
	private void init() {
		lastChildRect = new Rect();
		isGetDefaultTopPadding = false;
		isRefreshing = false;
	    isMore = false;
	    isAnim = false;
	    initAnimation();
	    setCacheColorHint(0);
	    setOnScrollListener(this);
	}
	
	private void initAnimation() {
	    // Both turn the arrow 180 degrees about its centre in 250 ms and keep the end pose, so it
	    // stays flipped until the reverse animation runs.
	    flipAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
	            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	    flipAnim.setInterpolator(new LinearInterpolator());
	    flipAnim.setDuration(250);
	    flipAnim.setFillAfter(true);
	
	    reverseFlipAnim = new RotateAnimation(-180, 0,
	            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
	            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	    reverseFlipAnim.setInterpolator(new LinearInterpolator());
	    reverseFlipAnim.setDuration(250);
	    reverseFlipAnim.setFillAfter(true);
	}
	
	private void setHeaderDefaultTopPadding() {
	    // Example: a 60 px header gives -60, which pushes it fully out of view.
	    headerDefaultTopPadding = -header.getHeight();
	    isGetDefaultTopPadding = true;
	    setDefaultHeader();
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Header and footer come only from a PullToRefreshAdapter; any other adapter gives a list
		// with no pull header and no load-more footer.
		if(adapter instanceof PullToRefreshAdapter<?>) {
	    this.adapter = (PullToRefreshAdapter<?>) adapter;
	    setHeader();
	    setFooter();
		}
	    super.setAdapter(adapter);
	}
	
	private void setHeader() {
	    if(adapter != null) {
	    	View v = adapter.getHeaderView(this);
	    	if(v != null) {
	    		// The adapter's view is wrapped in a base layout whose top padding is what the
	    		// pull changes, leaving the adapter view's own padding alone.
	    		header = LayoutInflater.from(getContext()).inflate(R.layout.pulltorefresh_base_header, this, false);
	    		((ViewGroup) header).addView(v);
	    		setHeaderDividersEnabled(false);
	        	addHeaderView(header);
	    	}
	    }
	}
	
	private void setFooter() {
	    if(adapter != null) {
	    	// The footer is only kept here; startMore adds it to the list and onMoreComplete
	    	// removes it.
	    	footer = adapter.getFooterView(this);
	    }
	}
	
	private void setHeaderPadding(int topPadding) {
	    if(header != null) {
	    	// Padding never drops below the hidden position, so dragging back up past the start
	    	// keeps the header hidden.
	    	if(topPadding < headerDefaultTopPadding) topPadding = headerDefaultTopPadding;
	    	if(topPadding != header.getPaddingTop()) {
	    		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
	    	}
	    }
	}
	
	private void setDefaultHeader() {
	    if(adapter != null && header != null) {
	    	adapter.initHeader(this, header);
		}
	    if(headerArrow != null) {
	    	headerArrow.setVisibility(View.VISIBLE);
	    }
	    setHeaderPadding(headerDefaultTopPadding);
	}
	
	private void startRefresh() {
	    if(adapter != null && header != null) {
	    	isRefreshing = true;
	    	adapter.headerRefresh(this, header);
	    	// Padding 0 keeps the whole header showing while the refresh runs.
	    	setHeaderPadding(0);
	    	if(headerArrow != null) {
		    	headerArrow.clearAnimation();
		        headerArrow.setVisibility(View.GONE);
		    }
	    	if(listener != null) listener.onRefresh();
	    }
	}
	
	private void startMore() {
	    if(adapter != null && footer != null) {
	    	isMore = true;
	    	addFooterView(footer);
	        // getCount includes the just-added footer, so this scrolls it into view.
	        setSelection(getCount());
	        if(listener != null) listener.onMore();
	    }
	}
	
	public void setAnimImg(ImageView arrow) {
		headerArrow = arrow;
	}
	
	/**
	 * True when the list is empty, or when position 0 is first and its row starts exactly at the
	 * top edge; with a header, that row is the header.
	 */
	public boolean isTop() {
		boolean result = true;
		
	    if(getChildCount() > 0) {
	    	View firstItem = getChildAt(0);
	        if(firstItem == null) result = false;
	        else if(firstItem.getTop() != 0 || getFirstVisiblePosition() != 0) {
	            result = false;
	        }
	    }
	    
	    return result;
	}
	
	public boolean isBottom() {
		boolean result = false;
	    // Needs two or more children and not being at the top, so a list that fits on screen never
	    // loads more; the last row must be the last position and fully visible, its visible rect
	    // as tall as the view.
	    if(getChildCount() > 1 && !isTop()) {
	    	View lastItem = getChildAt(getChildCount() - 1);
	        lastItem.getGlobalVisibleRect(lastChildRect);
	        if (getLastVisiblePosition() == getCount() - 1 && lastItem.getHeight() == lastChildRect.height()) {
	            result = true;
	        }
	    }
	    return result;
	}
	
	public void onRefreshComplete() {
	    isRefreshing = false;
	    setDefaultHeader();
	    setSelection(0);
	}
	
	public void onMoreComplete() {
		isMore = false;
		removeFooterView(footer);
	}
	
	public void setOnRefreshListener(OnRefreshListener l) {
	    listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    boolean result = true;
	    switch(ev.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		touchY = -1;
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		// No pulling while a refresh or load-more is running.
	    		if(!isMore && !isRefreshing) {
			    	if(isTop()) {
			            if(touchY == -1) touchY = curY = ev.getY();
			            oldY = curY;
			            curY = ev.getY();
			            if(header != null) {
			            	// Header already partly shown: keep pulling and return before super,
			            	// so the list does not scroll with the finger.
			            	if(header.getPaddingTop() > headerDefaultTopPadding) {
			            		isIntercept = true;
			                    onInterceptTouchEvent(ev);
			                    pullHeader(ev);
			                    return result;
			                }
			            	else if(headerDefaultTopPadding == header.getPaddingTop() && curY >= oldY) {
					            pullHeader(ev);
					            return result;
					        }
			            }
			        }
			        else touchY = -1;
	    		}
	    		break;
	    	case MotionEvent.ACTION_CANCEL:
	            isAnim = false;
	            isIntercept = false;
	            if(!isRefreshing) {
	            	if(headerArrow != null) headerArrow.clearAnimation();
	            	setDefaultHeader();
	            }
	            break;
	    	case MotionEvent.ACTION_UP:
	            isAnim = false;
	            if(isIntercept) {
	            	isIntercept = false;
	            	onInterceptTouchEvent(ev);
	            }
	            if(!isRefreshing) {
	            	// Releasing with padding above 0, the same line at which checkRelease flips
	            	// the arrow, starts a refresh; otherwise the header hides again.
	            	if(header != null && header.getPaddingTop() > 0) {
	            		startRefresh();
				            break;
				    }
				    else {
				        setDefaultHeader();
				    }
	            }
	            break;
	    }
	    // Every path that leaves the switch with break, including the refresh start, still passes
	    // the event to ListView.
	    result = super.onTouchEvent(ev);
	    return result;
	}
	
	private void pullHeader(MotionEvent ev) {
	    // The header follows half the finger travel. Example: 60 px header, anchor Y 100, finger
	    // at 250 gives -60 + 150 / 2 = 15, past zero; at 180 it gives -20, still partly hidden.
	    setHeaderPadding((int)(headerDefaultTopPadding + (ev.getY() - touchY) / 2));
	    checkRelease();
	}
	
	private void checkRelease() {
	    if(header.getPaddingTop() > 0 && !isAnim) {
	    	if(adapter != null) {
	    		adapter.headerRelease(this, header);
	    	}
	        if(headerArrow != null) {
	        	headerArrow.startAnimation(flipAnim);
	        }
            isAnim = true;
	    } else if(header.getPaddingTop() <= 0 && isAnim) {
	    	if(adapter != null) {
	    		adapter.initHeader(this, header);
	    	}
	    	if(headerArrow != null) {
	    		headerArrow.startAnimation(reverseFlipAnim);
	    	}
            isAnim = false;
	    }
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Checked only when scrolling settles, so load-more fires once per stop at the bottom and
	    // never while another load is running.
	    if(!isMore && !isRefreshing && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
		    if(isBottom()) {
		    	startMore();
		    }
	    }
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {}
}
