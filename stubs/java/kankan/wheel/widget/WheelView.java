/*
 * Stand-in for the WheelView of the "kankan wheel" picker library (outside code that no registry
 * serves), written for this app: a small working wheel picker over a plain vertical LinearLayout,
 * with only the members its callers use. It shows the current item in the middle and two items
 * above and below it (dimmed); dragging up or down moves the selection one item per item height,
 * and a tap on a neighbour selects it.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class WheelView extends LinearLayout {

	/** Slots shown at once; the middle one holds the current item. */
	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private final View[] mSlots = new View[VISIBLE_ITEMS];

	private float mLastY;
	private boolean mMoved;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			mSlots[i] = null;
		}
		mCurrentItem = clamp(mCurrentItem);
		fillSlots();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int item = clamp(index);
		if (item != mCurrentItem) {
			mCurrentItem = item;
			fillSlots();
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int clamp(int index) {
		int count = getItemsCount();
		if (count <= 0 || index < 0) {
			return 0;
		}
		return index >= count ? count - 1 : index;
	}

	/**
	 * Asks the adapter for the item of each slot. Slots before the first or after the last item
	 * keep their place but are invisible, so the current item stays in the middle.
	 */
	private void fillSlots() {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int index = mCurrentItem - VISIBLE_ITEMS / 2 + i;
			boolean shown = index >= 0 && index < count;
			View old = mSlots[i];
			View view = mAdapter.getItem(shown ? index : 0, old, this);
			if (view == null) {
				continue;
			}
			if (view != old) {
				if (old != null) {
					removeView(old);
				}
				addView(view, Math.min(i, getChildCount()));
				mSlots[i] = view;
			}
			view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
			view.setAlpha(i == VISIBLE_ITEMS / 2 ? 1f : 0.4f);
		}
	}

	private float getItemHeight() {
		View middle = mSlots[VISIBLE_ITEMS / 2];
		if (middle != null && middle.getHeight() > 0) {
			return middle.getHeight();
		}
		return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() <= 0) {
			return super.onTouchEvent(event);
		}
		float itemHeight = getItemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mMoved = false;
			if (getParent() != null) {
				// keep a scrolling parent from taking the drag
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((event.getY() - mLastY) / itemHeight);
			if (steps != 0) {
				// dragging down shows earlier items
				setCurrentItem(mCurrentItem - steps);
				mLastY += steps * itemHeight;
				mMoved = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				int slot = (int) (event.getY() / itemHeight);
				setCurrentItem(mCurrentItem + slot - VISIBLE_ITEMS / 2);
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}
}
