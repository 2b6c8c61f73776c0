/*
 * A ListView that adds three features: pull-to-refresh at the top, load-more at the bottom, and a
 * section header pinned over the list. Dragging down while the list is at the top grows the
 * refresh header's top padding up from minus its height. Releasing with positive padding calls the
 * listener's onRefresh, and onRefreshComplete resets the header. When scrolling stops at the
 * bottom, the adapter's footer is attached and onMore fires until onMoreComplete removes it.
 * Scroll callbacks track the adapter's current Section, which dispatchDraw paints on top and
 * shifts up as the next section row arrives.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.R;

/**
 * Registers itself as the superclass scroll listener in init, so section tracking and load-more
 * run no matter which listener a caller sets.
 */
public class PullToRefreshSectionMultiListView extends ListView implements AbsListView.OnScrollListener{
	private OnRefreshListener listener;
	private ImageView headerArrow;
	private RotateAnimation flipAnim, reverseFlipAnim;
	private View header, footer;
	/**
	 * isRefreshing and isMore block new pulls and load-more until the matching complete call.
	 * isAnim records that the arrow shows the release state. isIntercept marks a drag that began
	 * with the header already pulled out.
	 */
	private boolean isRefreshing, isMore, isAnim, isGetDefaultTopPadding, isIntercept;
	
	/**
	 * Becomes minus the refresh header's height once the first layout measures it, which keeps the
	 * header hidden above the first row; it is 0 before then.
	 */
	private int headerDefaultTopPadding;
	private float curY, oldY;
	/**
	 * -1 means no drag anchor; the first MOVE seen at the top of the list sets it.
	 */
	private float touchY = -1;
	
	PullToRefreshSectionMultiAdapter<?> adapter;
	
	boolean headerVisible = true;
		
	private int mHeaderPaddingLeft;
	private int mHeaderPaddingTop;
	int mHeaderWidth;
	private RectF mBounds = new RectF();
	/**
	 * Pinned header views cached per Section; requestLayout empties the cache and dispatchDraw
	 * rebuilds entries lazily.
	 */
	HashMap<Section, HeaderView> headers;
	OnScrollListener mOnScrollListener;
	
	Section curSection;
	private Rect firstChildRect ;
	private Rect lastChildRect ;
	
	/**
	 * -1 means unset; itemCountChanged does nothing until a positive width is given.
	 */
	int cellWidth = -1;
	int listWidth;
	/**
	 * Non-null only while the load-more footer is attached, which stops startMore from adding it
	 * twice.
	 */
	View addedFooter;
	
	public PullToRefreshSectionMultiListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshSectionMultiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshSectionMultiListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onAttachedToWindow() {
		setSelection(0);
		super.onAttachedToWindow();
	}
	
	public boolean isHeaderVisible() {
		return headerVisible;
	}

	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof PullToRefreshSectionMultiAdapter) {
			this.adapter = (PullToRefreshSectionMultiAdapter<?>) adapter;
			super.setAdapter(null);
			setHeader();
			setFooter();
			if( footer != null ) {
				// Set the adapter while a footer is attached so footers can be added later
				addFooterView(footer);
				super.setAdapter(adapter);
				// Removed at once so the footer shows only during a load-more.
				removeFooterView(footer);
			} else {
				super.setAdapter(adapter);
			}
		} else if( adapter != null ) {
			throw new IllegalArgumentException("adapter is not PullToRefreshSectionMultiAdapter :: " + adapter);
		} else {
			this.adapter = null;
			super.setAdapter(adapter);
			// With no adapter there is no section, so no pinned header is drawn.
			curSection = null;
		}
	}

	private void init() {
		headers = new HashMap<Section, HeaderView>();
		firstChildRect = new Rect();
		lastChildRect = new Rect();
		isGetDefaultTopPadding = false;
		isRefreshing = false;
		isMore = false;
		isAnim = false;
		initAnimation();
		setCacheColorHint(Color.TRANSPARENT);
		super.setOnScrollListener(this);
	}

	/**
	 * Wraps the adapter's header view in the inflated base layout and adds it as a list header,
	 * replacing any earlier one. If the adapter returns null, the current header is kept.
	 */
	private void setHeader() {
		if( adapter != null) {
			View v = adapter.getHeaderView(this);
			if( v != null )  {
				if( header != null ) {
					try{
						removeHeaderView(header);
					}catch(Exception e){
					}
					header = null;
				}
				header = LayoutInflater.from(getContext()).inflate(R.layout.pulltorefresh_base_header, this, false);
				if( header != null ) {
					((ViewGroup)header).addView(v);
					addHeaderView(header);
				}
			}
		}
	}
	
	private void setFooter() {
		if( adapter != null) {
			View v = adapter.getFooterView(this);
			footer = v;
		}
	}
	
	/**
	 * Clamps to the default so the header never hides further than its own height; for example,
	 * with a default of -120, a request of -200 becomes -120. Padding is set only when it changes.
	 */
	private void setHeaderPadding(int topPadding) {
		if(header != null) {
			if(topPadding < headerDefaultTopPadding) {
				topPadding = headerDefaultTopPadding;
			}
			if(topPadding != header.getPaddingTop()) {
				header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
			}
		}
	}
	
	private void setDefaultHeader() {
		if( adapter != null && header != null) {
			adapter.initHeader(this, header);
		}
		if (headerArrow != null) {
			headerArrow.setVisibility(View.VISIBLE);
		}
		setHeaderPadding(headerDefaultTopPadding);
	}
	
	/**
	 * Padding 0 shows the whole header. isRefreshing stays true until onRefreshComplete and blocks
	 * both pulling and load-more.
	 */
	private void startRefresh() {
		if( adapter != null && header != null) {
			isRefreshing = true;
			adapter.headerRefresh(this, header);
			
			setHeaderPadding(0);
			if (headerArrow != null) {
				headerArrow.clearAnimation();
				headerArrow.setVisibility(View.GONE);
			}
			if (listener != null)
				listener.onRefresh();
		}
	}
	
	private void startMore() {
		if( adapter != null && footer != null && addedFooter == null ) {
			addedFooter = footer;
			isMore = true;
			// On these platform levels the footer is added between a detach and a reattach of the
			// adapter, through this class's setAdapter, which rebuilds the header; the header
			// padding is then hidden again.
			if(Build.VERSION.SDK_INT > 10) {
				ListAdapter tmp = adapter;
				setAdapter(null);
				addFooterView(addedFooter);
				setAdapter( tmp );
				setHeaderPadding(headerDefaultTopPadding);
			} else {
				addFooterView(addedFooter);
			}
			// Scrolls to the end so the newly added footer is visible.
			setSelection(getCount());
			if (listener != null)
				listener.onMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN only resets the drag anchor and is consumed without reaching the ListView.
			touchY = -1;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A pull continues while the header is out beyond its default, or starts when it is at
			// the default and the finger is not moving up. Returning early keeps the list from
			// scrolling during the pull.
			if (!isMore && !isRefreshing) {
				if (isTop()) {
					if (touchY == -1) {
						curY = touchY = ev.getY();
					}
					oldY = curY;
					curY = ev.getY();
					
					if( header != null ) {
						if(header.getPaddingTop() > headerDefaultTopPadding) { 
							isIntercept = true;
							onInterceptTouchEvent(ev);
							pullHeader(ev);
							return true;
						} else if(headerDefaultTopPadding == header.getPaddingTop() && curY >= oldY) {
							isIntercept = false;
							pullHeader(ev);
							return true;
						}
					}
				} else {
					// Away from the top, any partial pull is dropped and the header is hidden.
					touchY = -1;
					setHeaderPadding(headerDefaultTopPadding);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isAnim = false;
			isIntercept = false;
			if (!isRefreshing) {
				if (headerArrow != null) headerArrow.clearAnimation();
				setDefaultHeader();
			}
			break;
		case MotionEvent.ACTION_UP:
			touchY = -1;
			isAnim = false;
			if(isIntercept) {
				isIntercept = false;
				onInterceptTouchEvent(ev);
			}
			if (!isRefreshing) {
				// Padding turns positive only after a drag of more than twice the header height.
				// With a height of 100, a 250px drag gives -100 + 125 = 25 and refreshes; a 150px
				// drag gives -25 and resets.
				if (header != null && header.getPaddingTop() > 0) {
					startRefresh();
				} else {
					setDefaultHeader();
				}
			}
			result = true;
			break;
		}
		if (result) {
			result = super.onTouchEvent(ev);
		}
		return result;
	}
	
    private void pullHeader(MotionEvent ev) {
        // The header moves by half the finger's travel from the anchor taken on the first MOVE.
        setHeaderPadding((int)(headerDefaultTopPadding + (ev.getY() - touchY) / 2));
        checkRelease();
    }


    /**
     * Switches the header between the pull and release states once each time the padding crosses
     * zero; isAnim stops the flip animation from restarting on every move. Callers have already
     * checked that header is non-null.
     */
    private void checkRelease() {
        if (header.getPaddingTop() > 0 && !isAnim) {
        		if( adapter != null )
        			adapter.headerRelease(this, header);
                if (headerArrow != null) {
                    headerArrow.startAnimation(flipAnim);
                }
                isAnim = true;
        } else if (header.getPaddingTop() <= 0 && isAnim) {
        	if( adapter != null )
    			adapter.initHeader(this, header);
            if (headerArrow != null) {
                headerArrow.startAnimation(reverseFlipAnim);
            }
            isAnim = false;
        }
    }
	
	public void setAnimImg(ImageView arrow) {
		headerArrow = arrow;
	}

	public void itemCountChanged() {
		if( adapter != null ) {
			if(cellWidth > 0) {
				// Integer division, so 1000 / 300 gives 3 items per row.
				int count = listWidth / cellWidth;
				adapter.onItemCountChanged(count);
			}				
		}
	}

	public void setCellWidth(int width) {
		this.cellWidth = width;
		
	}
	
	/**
	 * An empty list counts as the top. Otherwise the first child must be at adapter position 0
	 * with its top edge at 0.
	 */
	public boolean isTop() {
		boolean result = true;
		if( getChildCount() > 0  ) {
			View firstItem = getChildAt(0);
			if( firstItem != null ) {
				result = firstItem.getTop() == 0 && getFirstVisiblePosition() == 0; 
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public boolean isBottom() {
		boolean result = true;
		// Needs at least two children and not being at the top, so a list that fits on one screen
		// never triggers load-more. The last row must also be fully on screen, meaning its visible
		// height equals its height.
		if( getChildCount() > 1 && !isTop()) {
			View lastItem = getChildAt(getChildCount()-1);
			lastItem.getGlobalVisibleRect(lastChildRect);
			result = getLastVisiblePosition() == getCount()-1 && (lastItem.getHeight() == lastChildRect.height());
		} else {
			result = false;
		}
		return result;
	}

	
	
	/**
	 * Must follow onRefresh before pulling and load-more work again; it also scrolls back to the
	 * first row.
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		setDefaultHeader();
		setSelection(0);
	}

	/**
	 * Must follow onMore; it detaches the footer and lets startMore run again.
	 */
	public void onMoreComplete() {
		isMore = false;
		removeFooterView(addedFooter);
		addedFooter = null;
	}
	
	public void setOnRefreshListener(
			OnRefreshListener refreshListener) {
		listener = refreshListener;
	}

	private void initAnimation() {
		flipAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipAnim.setInterpolator(new LinearInterpolator());
		flipAnim.setDuration(250);
		// fillAfter keeps the arrow in its rotated pose after the animation ends.
		flipAnim.setFillAfter(true);

		reverseFlipAnim = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseFlipAnim.setInterpolator(new LinearInterpolator());
		reverseFlipAnim.setDuration(250);
		reverseFlipAnim.setFillAfter(true);
	}
	
	private void setHeaderDefaultTopPadding() {
		// Called once, from the first layout in which the header has a height.
		headerDefaultTopPadding = -header.getHeight();
		isGetDefaultTopPadding = true;
		setDefaultHeader();
	}

	@Override
	public void setOnScrollListener(OnScrollListener scrollListener) {
		// Stored only; onScroll and onScrollStateChanged forward events to it.
		mOnScrollListener = scrollListener;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go first to the current section's pinned header view; if that view handles one,
		// the list never sees it.
		if( isHeaderVisible() && adapter != null && curSection != null) {
			HeaderView header = headers.get(curSection);
			if( header != null && header.view.dispatchTouchEvent(ev) ) {
				invalidate();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    	// The cached header for the current section is created and measured here on first use. At
    	// the top it is not drawn, because the section's own row is visible there.
    	if( isHeaderVisible() && adapter != null && curSection != null) {
    		HeaderView header = headers.get(curSection);
    		if( header == null ) {
    			header = createHeaderView(curSection);
    			headers.put(curSection, header);
        		ensureHeaderLayout(curSection);
    		}
    		if( !isTop() ) {
    			drawHeader(canvas, header);
    		}
    	} else {
    		for(Section key : headers.keySet()) {
    			HeaderView v = headers.get(key);
    		}
    	}
    }

    // Draws the pinned section header, fading it out as the next section pushes it up
    private void drawHeader(Canvas canvas, HeaderView header) {
    	View view = header.view;
    	int saveCount = canvas.save();
    	canvas.translate(mHeaderPaddingLeft, header.marginTop + mHeaderPaddingTop );
        mBounds.set(0, 0, mHeaderWidth, view.getHeight());
        // marginTop runs from minus the height up to 0, so the header fades as it is pushed off.
        // For example, height 40 and margin -10 give 30/40*255 = 191.
        int alpha = (int) (((float)(view.getHeight() + header.marginTop) / (float)(view.getHeight())) *255);
        canvas.saveLayerAlpha(mBounds, alpha, Canvas.ALL_SAVE_FLAG);
        view.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void requestLayout() {
    	// Emptying the cache makes pinned headers be recreated and remeasured at the next draw;
    	// onScroll calls this on every scroll. The null check covers calls made before init has
    	// created the map.
    	super.requestLayout();
    	if( headers != null )
    		headers.clear();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	mHeaderPaddingLeft = getPaddingLeft();
    	mHeaderPaddingTop = getPaddingTop();
    	// The pinned header width leaves out the list's horizontal padding.
    	mHeaderWidth = r - l - mHeaderPaddingLeft - getPaddingRight();
    	if(header != null && !isGetDefaultTopPadding && header.getHeight() > 0) {
    		setHeaderDefaultTopPadding();
    		// Posted so the list lays out again with the hidden padding that was just applied.
    		new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					requestLayout();
				}
			});
    	}
    }

    /**
     * Measures the pinned header at exactly the list width, with its height capped by its layout
     * height or left unspecified. It then lays the header out at the origin and computes how far
     * the next section pushes it up.
     */
    private void ensureHeaderLayout(Section section) {
    	HeaderView header = headers.get(section);
    	View view = header.view;
        if (view.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(mHeaderWidth,
                    MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int heightSpec;
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height,
                        MeasureSpec.AT_MOST);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
            }
            if( view.getLayoutParams() == null ) {
            	view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(widthSpec, heightSpec);

            int height = view.getMeasuredHeight();
            if(header.rect == null) {
            	header.rect = new Rect();
            }
            
            header.rect.left = 0;
            header.rect.top = 0;
            header.rect.right = mHeaderWidth;
            header.rect.bottom = height;
            
            view.layout(0, 0, mHeaderWidth, height);
            // A list position, which counts header views, so they are subtracted below to get an
            // adapter index.
            int firstVisiblePosition =  pointToPosition(getPaddingLeft()+1, 1);
            if(isRefreshInserted()) {
            	firstVisiblePosition -= getHeaderViewsCount();
            }
            updateHeaderMagin(header, firstVisiblePosition);
        }
    }

    private HeaderView createHeaderView(Section section) {
    	HeaderView tmp = new HeaderView();
    	tmp.view = adapter.getHeaderView(section, this);
    	tmp.section =  section;
    	tmp.view.setVisibility(View.VISIBLE);
    	tmp.view.setEnabled(true);
    	return tmp;
	}

	/**
	 * Looks at the item just after the first visible one. If it is a Section row, the pinned
	 * header is raised by as much as that row's top sits above the header's bottom, capped at 0.
	 * For example, a header bottom of 50 and a row top of 30 give a marginTop of -20. Any other
	 * item resets the margin to 0.
	 */
	private void updateHeaderMagin(HeaderView header,
			int firstVisibleItem) {
		if( header != null) {
			int firstVisiblePosition  = firstVisibleItem;
			firstVisibleItem++;
			BaseLog.d("updateHeader :: firstVisibleItem = " + firstVisiblePosition);
			if(firstVisiblePosition >= 0 && firstVisibleItem >= 0) {
				Object tmp = adapter.getItem(firstVisibleItem <= 0 ? 0 : firstVisibleItem);
				if(tmp instanceof Section) {
					// Always 1 after the increment above, so the second visible child is measured.
					int pos = firstVisibleItem - firstVisiblePosition;
					if(pos > 0) {
						View v = getChildAt(pos);
						if(v != null) {
							header.marginTop = v.getTop() - (header.rect.bottom);
							if(header.marginTop > 0) {
								header.marginTop = 0;
							} 
						}
					}
				} else {
					header.marginTop = 0;
				}
			}
		}
	}

	private boolean isRefreshInserted() {
		return getHeaderViewsCount() > 0;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(isRefreshInserted()) {
			// Converts the list position to an adapter index, and the adjusted index is what the
			// outside listener receives.
			firstVisibleItem -= getHeaderViewsCount();
		}
		if( adapter != null  ) {
			Section tmp = adapter.getCurrentSection(firstVisibleItem);
			if( tmp == null ) {
				curSection = null;
			} else {
				BaseLog.d("curSection = " + tmp.getTitle() + ", pos = " + firstVisibleItem);
				if(!tmp.equals(curSection) ) {
					curSection = tmp;
				}
				HeaderView header = headers.get(curSection);
				updateHeaderMagin(header, firstVisibleItem);
			}
		} else {
			curSection = null;
		}
		if( mOnScrollListener != null ) {
			mOnScrollListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		// Clears the header cache on each scroll so the pinned header is rebuilt for the new
		// position.
		requestLayout();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if( mOnScrollListener != null ) {
			mOnScrollListener.onScrollStateChanged(this, scrollState);
		}
		// Load-more starts only when scrolling settles at the bottom with no refresh or load-more
		// pending.
		if (!isMore && !isRefreshing && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isBottom()) {
				startMore();
			} 
		}
	}

	/**
	 * marginTop is the vertical draw offset, 0 or below, and rect holds the bounds measured in
	 * ensureHeaderLayout.
	 */
	class HeaderView {
		int marginTop;
		Section section;
		View view;
		Rect rect;
	}
	
	/**
	 * Each callback should be answered by onRefreshComplete or onMoreComplete.
	 */
	public interface OnRefreshListener {
		void onRefresh();
		void onMore();
	}
}
