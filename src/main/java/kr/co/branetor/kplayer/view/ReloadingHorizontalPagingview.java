/*
 * Adds two reload gestures to a horizontal paging list: dragging right at the start reveals a
 * refresh view, and scrolling to the end reveals a more view appended as an extra row.
 * onTouchEvent tracks the drag in mRefreshRight and mRefreshStatus, dispatchDraw shifts the
 * children by that amount and draws the refresh view just to their left, and each touch event is
 * shifted back so the base class works in content coordinates. WrappingAdapter adds the more row,
 * and the internal scroll listener starts loading when that row comes into view. The host ends
 * each load with resetRefresh or resetMore.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReloadingHorizontalPagingview extends HorizontalPagingScrollView {

	public static final int STATUS_DELETE_BUTTON_PRESSED = 10;
	public static final int STATUS_DELETE_TRIGGER_BUTTON_PRESSED = 20;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_DRAG_START = 1;

	DragAndDropAdapter mAdapter;
	WrappingAdapter mWrapAdapter;
	OnDragAndDropListener mDragListener;
	OnReloadingListener mOnReloadingListener;

	/**
	 * Only STATUS_IDLE lets onTouchEvent pass events to the base class handler.
	 */
	int mStatus;
	/**
	 * MORE_ING from the time the more row appears until resetMore, blocking repeat onMore calls.
	 */
	int mMoreStatus;
	/**
	 * Touch position where the refresh drag began; the drag distance is measured from its x.
	 */
	float mRefreshSx;
	float mRefreshSy;

	ReloadingView moreView, refreshView;
	boolean paddingForButton = true;

	HashMap<View, Paddings> paddingSaver = new HashMap<View, Paddings>();

	class Paddings {
		public Paddings(int left, int right) {
			this.left = left;
			this.right = right;
		}

		int left;
		int right;
	}

	float reloadingLy = -1;
	float reloadingLx = -1;
	float refreshLy = -1;

	public static final int MORE_IDLE = 0;
	public static final int MORE_ING = 1;
	public static final int MORE_TYPE = -16777215;

	public static final int REFRESH_IDLE = 0;
	public static final int REFRESH_REFRESH_START = 1;
	public static final int REFRESH_REFRESH_OVER_THRESHOLD = 2;
	public static final int REFRESH_REFRESH_ING = 3;

	/**
	 * Drag distance in px needed to arm a refresh; replaced by the refresh view's measured width
	 * whenever that view is measured.
	 */
	int mRefreshThreshold = 30;
	int mRefreshStatus = REFRESH_IDLE;
	/**
	 * Horizontal shift of the list content during a refresh drag or refresh, in px; touch events
	 * are shifted back by the same amount.
	 */
	int mRefreshRight = 0;

	boolean mMoreEnable = true;
	/**
	 * Set when performRefresh is called while the view is not shown; the next onLayout runs the
	 * refresh.
	 */
	private boolean afterLayoutPerformRefresh = false;

	public interface OnDragAndDropListener {

		void onDragLocationChange(int from, int location);

		void onDragStart(int index);

		void onDrop(int from, int to);
	}

	public interface OnReloadingListener {
		void onRefresh();

		void onMore();
	}

	public ReloadingHorizontalPagingview(Context context) {
		this(context, null);
	}

	public ReloadingHorizontalPagingview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadingHorizontalPagingview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Installed through super because this class's setOnScrollListener only stores an outer
		// listener, which the internal one forwards to.
		super.setOnScrollListener(innerListener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (refreshView != null) {
			// Re-measured for the new height at the preferred item width; its width becomes the
			// drag threshold.
			refreshView.measure(MeasureSpec.makeMeasureSpec(mItemPreferedWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h,
					MeasureSpec.EXACTLY));
			mRefreshThreshold = refreshView.getMeasuredWidth();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (refreshView != null) {
			// Laid out at the left edge but drawn by hand in dispatchDraw at a shifted position,
			// not as a regular child.
			refreshView.layout(0, 0, refreshView.getMeasuredWidth(),
					getHeight());
		}
		if (afterLayoutPerformRefresh) {
			afterLayoutPerformRefresh = false;
			performRefresh();
		}
	}

	public ReloadingView getMoreView() {
		return moreView;
	}

	public void setMoreView(ReloadingView moreView) {
		this.moreView = moreView;
	}

	public ReloadingView getRefreshView() {
		return refreshView;
	}

	public void setRefreshView(ReloadingView view) {
		if (refreshView != null) {
			refreshView.setParentView(null);
			refreshView = null;
		}
		refreshView = view;
		if (refreshView != null) {
			// Measured with the current height, which is 0 before the first layout; onSizeChanged
			// measures it again once the size is known.
			refreshView.measure(MeasureSpec.makeMeasureSpec(mItemPreferedWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					getHeight(), MeasureSpec.EXACTLY));
			mRefreshThreshold = refreshView.getMeasuredWidth();
		}
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		int count = canvas.save();

		// While a drag or refresh is active, the children are drawn shifted right by
		// mRefreshRight.
		if (mRefreshStatus == REFRESH_REFRESH_ING
				|| mRefreshStatus == REFRESH_REFRESH_START
				|| mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
			canvas.translate(mRefreshRight, 0);
		}

		super.dispatchDraw(canvas);
		canvas.restoreToCount(count);
		long drawingTime = getDrawingTime();

		if (mRefreshStatus == REFRESH_REFRESH_ING
				|| mRefreshStatus == REFRESH_REFRESH_START
				|| mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
			count = canvas.save();
			// The refresh view's right edge meets the content's left edge. Example: width 120 and
			// a 50 px drag draw it from -70 to 50, showing 50 px of it.
			canvas.translate(mRefreshRight - refreshView.getMeasuredWidth(), 0);
			super.drawChild(canvas, refreshView, drawingTime);
			canvas.restoreToCount(count);
			// Asks for another frame on every draw while the refresh view is shown, so it keeps
			// redrawing until the status returns to idle.
			invalidate();
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mAdapter != null) {
			// Clicks at positions at or past mAdapter's count are consumed and not passed on.
			if (position >= mAdapter.getCount()) {
				// more view.
				return true;
			}
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list always gets the wrapper, so getAdapter returns it and its count includes the
		// more row.
		mWrapAdapter = adapter == null ? null : new WrappingAdapter(adapter);
		super.setAdapter(mWrapAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public boolean isTop() {
		boolean result = true;
		if (getChildCount() > 0) {
			View firstItem = getChildAt(0);
			Rect firstChildRect = new Rect();
			firstItem.getGlobalVisibleRect(firstChildRect);
			// At the start when there are no children, or when position 0 is first and the first
			// child's visible width equals its full width.
			if (getFirstVisiblePosition() != 0
					|| firstItem.getWidth() != firstChildRect.width()) {
				result = false;
			}
		}
		return result;
	}

	public void setMoreEnable(boolean b) {
		mMoreEnable = b;
		if (mWrapAdapter != null) {
			// Notifying makes the list read getCount again, which adds or drops the more row.
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	public void resetRefresh() {
		// Returns the content to offset 0 and stops the refresh view being drawn; expects a
		// refresh view to be set.
		mRefreshStatus = REFRESH_IDLE;
		mRefreshRight = 0;
		refreshView.onFinishReloading();
		invalidate();
	}

	public void resetMore() {
		mMoreStatus = MORE_IDLE;
		moreView.onFinishReloading();
		invalidate();
	}

	public void performRefresh() {
		// A running refresh is never restarted.
		if (mRefreshStatus == REFRESH_REFRESH_ING)
			return;

		// 새로 갱신시 Refresh기능 실행
		if (isShown()) {
			// Content stays shifted by the refresh view's full width, so the view stays fully
			// shown while refreshing.
			mRefreshRight = refreshView.getMeasuredWidth();
			mRefreshStatus = REFRESH_REFRESH_ING;
			refreshView.onReloading();
			if (mOnReloadingListener != null)
				mOnReloadingListener.onRefresh();
			invalidate();
		}
		// hide 일때 Refresh기능 보류
		else {
			afterLayoutPerformRefresh = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		if (refreshView != null && getAdapter() != null) {
			// The refresh gesture applies only at the start and when no refresh is running;
			// otherwise events go straight to the base class after the shift.
			if (isTop() && mRefreshStatus != REFRESH_REFRESH_ING) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Every touch-down at the start enters START with offset 0, which draws the
					// refresh view just off-screen to the left.
					mRefreshStatus = REFRESH_REFRESH_START;
					refreshView.onReloadingVisible();
					mRefreshSx = x;
					mRefreshSy = y;
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
					mRefreshRight = 0;
					mRefreshStatus = REFRESH_IDLE;
					refreshView.onReloadingCancel();
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// A release while armed starts the refresh and skips the base class; any other
					// release snaps the content back.
					if (mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
						performRefresh();
						return true;
					}
					mRefreshRight = 0;
					mRefreshStatus = REFRESH_IDLE;
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					if (mRefreshStatus == REFRESH_REFRESH_START) {
						// Example: threshold 120, down at x 10, a move to 150 gives 140, which
						// arms the refresh; moving back to 100 gives 90 and drops back to START.
						mRefreshRight = (int) (x - mRefreshSx);

						// After 20 px of horizontal travel the parent is asked not to take the
						// gesture, so the drag stays here.
						if (20 < Math.abs(mRefreshRight))
							this.getParent().requestDisallowInterceptTouchEvent(
									true);

						if (mRefreshRight < 0) {
							mRefreshRight = 0;
						}
						if (mRefreshRight > mRefreshThreshold) {
							mRefreshStatus = REFRESH_REFRESH_OVER_THRESHOLD;
							refreshView.onReloadingIndicate();
						}
						// A positive offset consumes the move so the list does not scroll with the
						// drag; an offset clamped to 0 lets it through.
						if (mRefreshRight > 0) {
							resetPressed();
							invalidate();
							return true;
						}
					} else if (mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
						mRefreshRight = (int) (x - mRefreshSx);
						if (mRefreshRight < 0) {
							mRefreshRight = 0;
						}
						if (mRefreshRight <= mRefreshThreshold) {
							mRefreshStatus = REFRESH_REFRESH_START;
							refreshView.onReloadingCancel();
						}
						invalidate();
						return true;
					}
					invalidate();
					break;
				}
			}
		}
		// Shifts the event back by the content offset so the base class sees positions where items
		// are drawn; while refreshing, the offset is the refresh view's width.
		ev.offsetLocation(-mRefreshRight, 0);

		reloadingLy = y;
		reloadingLx = x;
		boolean result = true;
		if (mStatus == STATUS_IDLE) {
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	AbsListView.OnScrollListener outerListener;

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		outerListener = l;
	}

	AbsListView.OnScrollListener innerListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (outerListener != null) {
				outerListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (moreView != null && mMoreEnable) {
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					// Compared with moreView itself, since the wrapper returns that same view for
					// the extra row.
					View v = getChildAt(visibleItemCount - 1);
					if (v != null && v.equals(moreView)) {
						// Loading starts once; later scrolls with the row still visible do nothing
						// until resetMore.
						if (mMoreStatus != MORE_ING) {
							mMoreStatus = MORE_ING;
							moreView.onReloading();
							mOnReloadingListener.onMore();
						}
					}
				}
			}

			if (outerListener != null) {
				outerListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	};

	/**
	 * Returns the index of the first child whose bottom is at or below y, the last child if y lies
	 * past all of them, or -1 with no children. Example: bottoms 100 and 200, y 150 gives 1, y 250
	 * also gives 1.
	 */
	int findChildIndex(int y) {
		int childCount = getChildCount();
		int dropIndex = -1;
		if (childCount > 0) {

			for (int i = 0; i < childCount; i++) {
				View itemView = getChildAt(i);
				if (y <= itemView.getBottom()) {
					dropIndex = i;
					break;
				} else if (i == childCount - 1) {
					dropIndex = i;
				}
			}
		}
		return dropIndex;
	}

	public void setOnDragAndDropListener(OnDragAndDropListener listener) {
		this.mDragListener = listener;
	}

	public void setOnReloadingListener(OnReloadingListener l) {
		this.mOnReloadingListener = l;
	}

	public void updateReloadingView(ReloadingView reloadingView) {
		invalidate();
	}

	/**
	 * Appends one row holding moreView after the inner adapter's rows whenever moreView is set and
	 * more is enabled; every other call goes to the inner adapter.
	 */
	private class WrappingAdapter implements ListAdapter {

		private ListAdapter mInnerAdapter;

		public WrappingAdapter(ListAdapter mAdapter) {
			super();
			this.mInnerAdapter = mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False, so the list asks isEnabled for each position, letting the more row be
			// disabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (moreView != null && mMoreEnable
					&& position >= mInnerAdapter.getCount()) {
				return false;
			}
			return mInnerAdapter.areAllItemsEnabled()
					|| mInnerAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the inner adapter, so its change notices reach the list
			// directly.
			mInnerAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInnerAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			if (moreView != null && mMoreEnable) {
				return mInnerAdapter.getCount() + 1;
			}
			return mInnerAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			if (moreView != null && mMoreEnable) {
				if (position >= mInnerAdapter.getCount()) {
					return moreView;
				}
				return mInnerAdapter.getItem(position);
			}
			return mInnerAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			if (moreView != null && mMoreEnable) {
				if (position >= mInnerAdapter.getCount()) {
					return 0;
				}
				return mInnerAdapter.getItemId(position);
			}
			return mInnerAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInnerAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (moreView != null && mMoreEnable) {
				if (position >= mInnerAdapter.getCount()) {
					return moreView;
				}
				return mInnerAdapter.getView(position, convertView, parent);
			}
			return mInnerAdapter.getView(position, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			if (moreView != null && mMoreEnable) {
				if (position >= mInnerAdapter.getCount()) {
					return MORE_TYPE;
				}
				return mInnerAdapter.getItemViewType(position);
			}
			return mInnerAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			if (moreView != null && mMoreEnable) {
				// An inner count of 0 or -1 is treated as one type, giving 2 with the more row;
				// otherwise one type is added.
				if (mInnerAdapter.getViewTypeCount() == -1
						|| mInnerAdapter.getViewTypeCount() == 0) {
					return 2;
				}
				return mInnerAdapter.getViewTypeCount() + 1;
			}
			return mInnerAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mInnerAdapter.isEmpty();
		}

		public void notifyDataSetChanged() {
			// ListAdapter declares no notifyDataSetChanged, so it is looked up by reflection on
			// the inner adapter's class; if it is missing or the call fails, the exception is
			// swallowed and nothing is notified.
			try {
				Method m = mInnerAdapter.getClass().getMethod(
						"notifyDataSetChanged");
				m.invoke(mInnerAdapter);
			} catch (Exception e) {
			}
		}
	}
}
