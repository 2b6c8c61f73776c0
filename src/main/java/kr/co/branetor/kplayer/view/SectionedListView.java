/*
 * A ListView that draws the current section's header pinned over its top rows. It registers itself
 * as its own scroll listener to track the first visible position and current section. A listener
 * set by the caller is stored and called afterwards. dispatchDraw builds and measures each
 * section's header on demand and caches it, and every requestLayout empties that cache. When the
 * next section's header row comes close, the pinned header shifts up by a negative marginTop and
 * fades in proportion. Touches inside the pinned header go to its view first.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

public class SectionedListView extends ListView implements AbsListView.OnScrollListener {
	SectionedAdapter adapter;
	/**
	 * Header views per section, created on demand in dispatchDraw and dropped on each
	 * requestLayout.
	 */
	HashMap<Section, HeaderView> headers;
	
	Section curSection;
	int curFirstPosition;
	
	class HeaderView {
		Rect rect;
		View view;
		Section section;
		int marginTop;
	}
	
	public SectionedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	public SectionedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	public SectionedListView(Context context ) {
		super(context);
		
		init();
	}
	
	boolean headerVisible = true;
	
	public boolean isHeaderVisible() {
		return headerVisible;
	}
	
	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
	}
	
	/**
	 * Only a SectionedAdapter or null is accepted; any other adapter throws
	 * IllegalArgumentException.
	 */
	public void setAdapter(ListAdapter adapter)
	{
		if(adapter instanceof SectionedAdapter)	{
			this.adapter = (SectionedAdapter) adapter;
			super.setAdapter(adapter);
		}else {
			if(adapter!=null)
				throw new IllegalArgumentException("adapter is not SectionedAdapter :: " + adapter);
			
			this.adapter = null;
			super.setAdapter(adapter);
			curSection = null;
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)	{
		super.onRestoreInstanceState(state);
	}
	
	@Override
	public void requestLayout () {
		super.requestLayout ();
		// Guards against calls made before init has created the map.
		if(headers!=null)
			headers.clear();
	}

	private void init() {
		headers = new HashMap<Section, HeaderView>();
		// Goes through super because the overridden setOnScrollListener only stores the listener.
		super.setOnScrollListener(this);
	}
	
	AbsListView.OnScrollListener mOnScrollListener;

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		if(isHeaderVisible() && adapter!=null && curSection!=null)
		{
			HeaderView header = headers.get(curSection);
			if(header==null)
			{
				header = createHeaderView(curSection);
				headers.put(curSection, header);
				// Measures and lays out the new header only if its view still has a layout request
				// pending.
				ensureHeaderLayout(curSection);
			}
			drawHeader(canvas, header);
		}else {
			for(Section key : headers.keySet()) {
				HeaderView view = headers.get(key);
			}
		}
			
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The pinned header gets the first chance at touch events inside its bounds; if it
		// consumes one, the list never sees it.
		if(isHeaderVisible() && adapter!=null && curSection!=null)
		{
			HeaderView header = headers.get(curSection);
			if(header!=null && header.rect!=null)
			{
				// The header is drawn shifted by the padding and marginTop, so the touch is
				// shifted back by the same amount for the hit test and dispatch, then restored so
				// super sees the original coordinates.
				float dx = mHeaderPaddingLeft;
				float dy = header.marginTop + mHeaderPaddingTop;
				if(header.rect.contains((int)(ev.getX() - dx), (int)(ev.getY() - dy)))
				{
					ev.offsetLocation(-dx, -dy);
					boolean handled = header.view.dispatchTouchEvent(ev);
					ev.offsetLocation(dx, dy);
					if(handled)
					{
						invalidate ();
						return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private int mHeaderPaddingLeft;

	private RectF mBounds = new RectF();
	private int mHeaderPaddingTop;
	private void drawHeader(Canvas canvas, HeaderView header) {
		
		View view = header.view;
		int saveCount = canvas.save();
		canvas.translate(mHeaderPaddingLeft, header.marginTop + mHeaderPaddingTop );
		 // 페이딩되는 alpha 적용
		mBounds.set(0, 0, mHeaderWidth, view.getHeight());
		// Example: header height 60 with marginTop -15 gives 45/60 of 255, or 191; marginTop 0
		// gives full opacity.
		int alpha = (int)((float)(view.getHeight()+header.marginTop)/(float)view.getHeight() * 255);
		canvas.saveLayerAlpha(mBounds, alpha, Canvas.ALL_SAVE_FLAG);
		view.draw(canvas);
		// Restoring to the count saved before the translate pops both the layer and the
		// translation.
		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderPaddingLeft = getPaddingLeft();
		mHeaderPaddingTop = getPaddingTop();
		// The header width is the list width minus the left and right padding.
		mHeaderWidth = r - l - mHeaderPaddingLeft - getPaddingRight();
	}
    
	int mHeaderWidth;
	
	private void ensureHeaderLayout(Section section)
	{

		HeaderView header = headers.get(section);
		View view = header.view;

		if(view.isLayoutRequested())
		{
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec( mHeaderWidth, MeasureSpec.EXACTLY ); 

			int heightMeasureSpec;
			ViewGroup.LayoutParams p = view.getLayoutParams();
			// A fixed height in the layout params is used exactly; anything else is measured
			// without a height limit.
			if(p!=null && p.height > 0)
			{
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
			}
			else
			{
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			
			if(view.getLayoutParams()==null)
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			view.measure(widthMeasureSpec, heightMeasureSpec);
			
			int height = view.getMeasuredHeight();
			if(header.rect==null)
				header.rect = new Rect();
			header.rect.left = 0;
			header.rect.top = 0;
			header.rect.right = mHeaderWidth;
			header.rect.bottom = height;
			
			view.layout(0, 0, mHeaderWidth, height);
			
			// The point just inside the top-left corner gives the first visible position.
			int firstPosition = pointToPosition(getPaddingLeft()+1, 1);
			updateHeaderMagin(header, firstPosition);
		}
	}
	
	private HeaderView createHeaderView(Section section) {
		HeaderView header = new HeaderView();
		
		header.view = adapter.getHeaderView(section, this);
		header.section = section;
		
		header.view.setVisibility(View.VISIBLE);
		header.view.setEnabled(true);
		return header;
	}
	
	private void updateHeaderMagin(HeaderView header, int writePosition)
	{
		if(header!=null)
		{
			// Looks at the row after the first visible one. If that row is a section header, the
			// pinned header moves up by the overlap: a next-header top of 40 against a header
			// bottom of 60 gives marginTop -20. A positive value is clamped to 0, and any other
			// row gives 0.
			int position = writePosition +1;
			
			if(position < 0 ) return ;
			Object o = adapter.getItem(position);
			
			if(o instanceof Section)
			{
				// This is always 1, so the second visible child is the row that follows the first
				// visible one.
				int index = position - writePosition;
				if(index > 0)
				{
					View v = getChildAt(index); 
					if(v!=null)
					{
						header.marginTop = v.getTop() - header.rect.bottom;
						if(header.marginTop >0)
						{
							header.marginTop = 0;
						}
					}
				}
			}else
			{
				header.marginTop = 0;
			}
		}
		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		curFirstPosition = firstVisibleItem;
		if(adapter!=null)
		{
			Section tmp = adapter.getCurrentSection(curFirstPosition);
			if(tmp==null) curSection = null;
			else
			{
				if(!tmp.equals(curSection))
					curSection = tmp;
				
				// The header may not exist yet; updateHeaderMagin ignores a null header.
				HeaderView header = headers.get(curSection);
				updateHeaderMagin(header, firstVisibleItem);
			}
		}else
		{
			curSection = null;
		}
		// The caller's listener is called only after the section and header margin are updated.
		if(mOnScrollListener!=null)
			mOnScrollListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mOnScrollListener!=null)
			mOnScrollListener.onScrollStateChanged(this, scrollState);
	}
	
	
	
}
