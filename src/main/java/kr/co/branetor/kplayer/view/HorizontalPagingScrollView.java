/*
 * Shows adapter items in a single horizontal row sized so that a requested number of items fills
 * the width, and snaps scrolling to item boundaries. A drag feeds scrollXBy, which updates
 * mScrollX and mFirstPosition and then calls layoutChildren; that method adds, shifts or removes
 * child views step by step and parks detached views in RecycleBin for obtainView to hand back to
 * the adapter. When the finger lifts, the item nearest the left edge is picked and
 * SmoothScrollRunnable posts itself on the view, moving a fixed step per frame until that item
 * sits flush at the left padding. A GestureDetector tracks the item under the finger for selector
 * drawing and turns fast flings into page jumps. Adapter changes or a new item width set
 * mNeedRefreshAll, so the next onLayout rebuilds every child.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.R;

/**
 * Child index i always shows adapter position mFirstPosition + i, laid out left to right with
 * mDividerWidth pixels between neighbours.
 */
public class HorizontalPagingScrollView extends ViewGroup {
    /**
     * The boolean result feeds onTouchEvent's up branch: returning true ends handling there, so
     * the row does not snap after that tap.
     */
    public static interface OnItemClickListener {
        boolean onItemClick(HorizontalPagingScrollView parent, View view, int position);
    }

    /**
     * Null until setAdapter is called; layout, measuring, clicks and scrolling all do nothing
     * while it is null.
     */
    ListAdapter mAdapter;
    /**
     * True only inside a full-refresh onLayout; it makes layoutChildren throw away all children
     * and rebuild from mFirstPosition.
     */
    private boolean mInLayout;
    private Drawable mDivider;
    /**
     * True when the divider is a ColorDrawable; drawDivider then clips the canvas to the bounds
     * instead of resizing the drawable.
     */
    private boolean mClipDivider;
    final RecycleBin mRecycler = new RecycleBin();
    /**
     * Gap in pixels left after each child before the next one is placed; forced to 0 in the
     * constructor when no divider drawable is set.
     */
    private int mDividerWidth = 0;
    private int mChildrenLeft = 0;
    private int mChildrenTop = 0;
    /**
     * Adapter position of the child at index 0; it drives which items layoutChildren fetches.
     */
    private int mFirstPosition = 0;
    private int mLastFirstPosition = 0;
    /**
     * Exact width each child is measured with, computed in onMeasure as measured width divided by
     * mRequestVisibleNumber, e.g. 900 / 3 = 300 pixels.
     */
    protected int mItemPreferedWidth = 0;
    AbsListView.OnScrollListener mOnScrollListener;
    /**
     * How far the first child has slid left past mChildrenLeft; the first child's left edge is
     * mChildrenLeft - mScrollX, and scrollXBy rolls it over into mFirstPosition whenever it passes
     * a whole item.
     */
    int mScrollX = 0;
    int mLastScrollX = -1;
    HpDataSetObserver mDataSetObserver;
    SmoothScrollRunnable mScrollRunnable;
    /**
     * Last touch position; lx is the base that each move event measures dx from.
     */
    float lx, ly;
    /**
     * Minimum horizontal velocity, as GestureDetector reports it, before a fling pages instead of
     * leaving the snap logic to handle release.
     */
    int FLING_THRESHOLD = 3000;
    static final int OVERSCROLL_LIMIT_DIVISOR = 3;
    /**
     * A drag must move more than this many pixels from the down point before the row starts
     * scrolling.
     */
    protected static final int SCROLL_THRESHOLD = 20;
    /**
     * Adapter position drawn with the pressed selector state, or -1 for none.
     */
    int mPressedPosition = -1;
    /**
     * Adapter position under the finger at touch-down; the up branch fires an item click for it
     * when it is 0 or more.
     */
    int mDownPosition = -1;
    boolean mInAnimation;
    OnItemClickListener mItemClickListener;
    public static final int INVALID_POSITION = -1;
    private Drawable mListSelector;
    /**
     * Pressed and empty state sets swapped onto the shared selector drawable per child while
     * drawing.
     */
    private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
    private static final int[] STATE_NON_PRESSED = new int[] {};
    /**
     * Fed from onTouchEvent only when the base View does not consume the event; it records the
     * touched item, marks it pressed and turns flings into page jumps.
     */
    private GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            // A tap in a divider gap or outside every child gives -1 and leaves any earlier down
            // position as it was.
            int pos = pointToPosition(x, y);
            if (pos >= 0) {
                mDownPosition = pos;
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            int pos = pointToPosition(x, y);
            if (pos >= 0) {
                mPressedPosition = pos;
                mDownPosition = mPressedPosition;
                // Redraw so dispatchDraw paints the selector in its pressed state behind this
                // item.
                invalidate();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Clears the highlight first, so a fast swipe never leaves an item drawn pressed.
            resetPressed();
            if (Math.abs(velocityX) < FLING_THRESHOLD) {
                return false;
            }

            // Pages from the position at touch-down, not the current one, so a drag followed by a
            // fling moves exactly one page from the start; e.g. start 6, page 3, leftward fling
            // (negative velocity) asks animateTo for 9, which it then clamps.
            int position = mFirstPositionOnTouchDown;
            if (velocityX < 0) {
                position += mRequestVisibleNumber;
            } else {
                position -= mRequestVisibleNumber;
            }

            animateTo(position);

            return true;
        }
    };

    /**
     * Invalidates only when something was actually pressed, so repeated calls during a drag cause
     * no extra redraws.
     */
    protected void resetPressed() {
        if (mPressedPosition >= 0 || mDownPosition >= 0) {
            mPressedPosition = -1;
            mDownPosition = -1;

            invalidate();
        }
    }

    public HorizontalPagingScrollView(Context context) {
        this(context, null);
    }

    public HorizontalPagingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPagingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices into the styleable array are read as: 2 divider width, 1 divider drawable, 0
        // list selector.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizontalPagingScrollView, 0, 0);

        try {
            int diverWidth = a.getDimensionPixelSize(2, 0);
            if (diverWidth > 0) {
                mDividerWidth = diverWidth;
            }
            Drawable divider = a.getDrawable(1);
            mDivider = divider;
            if (divider != null) {
                // A plain color can fill any rectangle, which is why it is drawn through a clip
                // instead of setBounds.
                mClipDivider = (mDivider instanceof ColorDrawable);
            } else {
                // Without a divider the width is dropped to 0 so children sit edge to edge and
                // fill code leaves no gap.
                mDividerWidth = 0;
                mClipDivider = false;
            }

            mListSelector = a.getDrawable(0);
        } finally {
            // Done in finally so the TypedArray is returned to the pool even if a read throws.
            a.recycle();
        }
    }

    /**
     * Paints the selector behind each child and the divider into the gap to its right before
     * super.dispatchDraw draws the children on top.
     */
    protected void dispatchDraw(Canvas canvas) {
        if (mDivider != null && mDividerWidth > 0) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);

                if (mListSelector != null) {
                    // ListSelector
                    int position = mFirstPosition + i;
                    int left = child.getLeft();
                    int top = child.getTop();
                    int right = child.getRight();
                    int bottom = child.getBottom();
                    mListSelector.setBounds(left, top, right, bottom);
                    if (position == mPressedPosition) {
                        mListSelector.setState(STATE_PRESSED);
                    } else {
                        mListSelector.setState(STATE_NON_PRESSED);
                    }
                    mListSelector.draw(canvas);
                }

                // Divider

                if (count - 1 == i) {
                    // The last visible child has nothing to its right, so no divider is drawn
                    // after it.
                    break;
                }
                // The divider fills exactly the gap the fill methods leave between a child's right
                // edge and the next child's left edge.
                int left = child.getRight();
                int top = child.getTop();
                int right = left + mDividerWidth;
                int bottom = child.getBottom();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Either resizes the divider to the given bounds or, for color dividers, clips to them; the
     * save and restore pair keeps the clip from leaking into later drawing.
     */
    void drawDivider(Canvas canvas, Rect bounds, int childIndex) {
        final Drawable divider = mDivider;
        final boolean clipDivider = mClipDivider;

        if (!clipDivider) {
            mDivider.setBounds(bounds);
        } else {
            canvas.save();
            canvas.clipRect(bounds);
        }

        divider.draw(canvas);

        if (clipDivider) {
            canvas.restore();
        }
    }

    /**
     * Hit-tests children by horizontal span only, using the full inner height for the vertical
     * range, so a tap above or below a short child still counts; Rect.contains excludes the right
     * edge, so divider gaps return -1.
     */
    protected int pointToPosition(float x, float y) {
        int pos = -1;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            Rect r = new Rect();
            r.left = child.getLeft();
            r.right = child.getRight();
            r.top = getPaddingTop();
            r.bottom = getHeight() - getPaddingBottom();

            if (r.contains((int) x, (int) y)) {
                pos = mFirstPosition + i;
                break;
            }
        }

        return pos;
    }

    /**
     * Sets how many items fill the width, used both for the item width in onMeasure and as the
     * page step; it must be at least 1 because onMeasure divides by it.
     */
    public void setRequestVisibleNumber(int number) {
        mRequestVisibleNumber = number;

    }

    private int mRequestVisibleNumber = 3;
    /**
     * Stays true from touch-down until the drag passes SCROLL_THRESHOLD; while true, lx is not
     * advanced.
     */
    boolean beforeThreshold = false;
    /**
     * Captured at touch-down as the base for fling paging.
     */
    int mFirstPositionOnTouchDown;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        final int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lx = x;
            ly = y;

            mFirstPositionOnTouchDown = mFirstPosition;
            beforeThreshold = true;

            // Halts any running snap animation so the finger takes over mid-scroll.
            stopScrollAnimation();

            break;
        case MotionEvent.ACTION_UP:
            if (mAdapter != null && mAdapter.getCount() > 0) {
                if (mDownPosition >= 0) {
                    // The click is tried before the snap; if the listener returns true the method
                    // returns at once and the row is left where it is.
                    handled |= performItemClick(mDownPosition);
                    resetPressed();
                    handled |= gd.onTouchEvent(event);

                    if (handled) {
                        return handled;
                    }
                }
                resetPressed();

                int target = -1;
                // Walks the children from the first child's left edge to find the one straddling
                // the left edge and snaps to whichever side is nearer; e.g. left edge 0, mScrollX
                // 120, width 300: child spans -120 to 180, dLeft 120 < dRight 180, so it stays;
                // with mScrollX 200, dLeft 200 > dRight 100, so the next item is chosen.
                int currentOffset = mChildrenLeft - mScrollX;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int childWidth = child.getWidth();
                    int childRight = currentOffset + childWidth;

                    // A child already flush at the edge is the target with no further checks.
                    if (currentOffset == mChildrenLeft) {
                        target = mFirstPosition + i;
                        break;
                    } else if (currentOffset < mChildrenLeft && childRight > mChildrenLeft) {
                        int dLeft = mChildrenLeft - currentOffset;
                        int dRight = childRight - mChildrenLeft;
                        if (dLeft < dRight) {
                            target = mFirstPosition + i;

                        } else {
                            target = mFirstPosition + i + 1;
                        }
                        break;
                    }

                    currentOffset += childWidth;
                }

                // -1 means no child was found across the edge, so no animation starts.
                if (target >= 0) {
                    animateTo(target);
                }

            }

            break;
        case MotionEvent.ACTION_CANCEL:
            // Cancel snaps the same way as release but never fires a click.
            if (mAdapter != null && mAdapter.getCount() > 0) {
                resetPressed();

                int target = -1;
                int currentOffset = mChildrenLeft - mScrollX;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int childWidth = child.getWidth();
                    int childRight = currentOffset + childWidth;

                    if (currentOffset == mChildrenLeft) {
                        target = mFirstPosition + i;
                        break;
                    } else if (currentOffset < mChildrenLeft && childRight > mChildrenLeft) {
                        int dLeft = mChildrenLeft - currentOffset;
                        int dRight = childRight - mChildrenLeft;
                        if (dLeft < dRight) {
                            target = mFirstPosition + i;

                        } else {
                            target = mFirstPosition + i + 1;
                        }
                        break;
                    }

                    currentOffset += childWidth;
                }

                if (target >= 0) {
                    animateTo(target);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // While beforeThreshold holds, lx stays at the down point, so dx is the total drag;
            // once it passes, e.g. 25 pixels against a 20 threshold, that whole 25 is applied at
            // once and later moves use per-event deltas.
            float dx = x - lx;

            if (beforeThreshold) {
                if (SCROLL_THRESHOLD < Math.abs(dx)) {
                    beforeThreshold = false;
                } else {
                    break;
                }
            }
            BaseLog.d("dx = " + dx);
            // Once horizontal scrolling starts, ancestors are told not to intercept the rest of
            // the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            scrollXBy(dx);
            lx = x;
            ly = y;
            break;
        default:

            break;
        }

        handled = super.onTouchEvent(event);
        if (!handled) {
            handled = gd.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * Shifts the row by dx pixels (positive moves content right, toward earlier items), rolls
     * mScrollX over into mFirstPosition, then relays out synchronously and notifies the scroll
     * listener.
     */
    private void scrollXBy(float dx) {
        resetPressed();

        if (mAdapter != null && mAdapter.getCount() > 0) {
            View firstChild = getChildAt(0);
            final int count = mAdapter.getCount();
            final int lastVisiblePos = mFirstPosition + getChildCount() - 1;
            final int childrenRight = getWidth() - getPaddingRight();
            final View lastChild = getChildAt(getChildCount() - 1);
            if (firstChild != null) {
                // The first child's width plus divider is used as the step for every position
                // crossed, which matches the layout because children share mItemPreferedWidth.
                final int firstWidth = firstChild.getWidth() + mDividerWidth;
                if (lastVisiblePos == count - 1) { // 맨마지막 도달
                    // Keeps the last item from moving past the inner right edge: last right 950,
                    // edge 900, dx -80 gives 50 < 80, so dx becomes -50 and the last item ends
                    // flush.
                    if ((lastChild.getRight() - childrenRight) < -dx) {
                        dx = childrenRight - lastChild.getRight();
                    }
                }
                mScrollX -= dx;

                // scroll left
                if (dx > 0) {
                    // Moving right: a negative offset means earlier items came into view; e.g.
                    // firstWidth 310, mScrollX 40, dx 100 gives -60, then one position back and
                    // 250.
                    if (mScrollX < 0) {
                        mFirstPosition--;
                        mScrollX += firstWidth;
                        while (mScrollX < 0) {
                            mFirstPosition--;
                            mScrollX += firstWidth;
                        }
                    }
                } else if (dx < 0) {
                    // Moving left: e.g. mScrollX 250, dx -100 gives 350 > 310, so one position
                    // forward and 40; landing exactly on firstWidth advances a position with
                    // offset 0.
                    if (mScrollX > firstWidth) {
                        mFirstPosition++;
                        mScrollX -= firstWidth;
                        while (mScrollX > firstWidth) {
                            mFirstPosition++;
                            mScrollX -= firstWidth;
                        }
                    } else if (mScrollX == firstWidth) {
                        mScrollX = 0;
                        mFirstPosition++;
                    }
                }

                // Nothing exists before item 0, so a drag past the start stops flush at the left
                // edge.
                if (mFirstPosition < 0) {
                    mFirstPosition = 0;
                    mScrollX = 0;
                }

                layoutChildren();
                if (mOnScrollListener != null) {
                    // The listener is given null for the AbsListView argument because this class
                    // is not one.
                    mOnScrollListener.onScroll(null, mFirstPosition, getChildCount(), mAdapter.getCount());
                }
                invalidate();
            }
        }
    }

    private void stopScrollAnimation() {
        if (mScrollRunnable != null) {
            mScrollRunnable.stop();
            mScrollRunnable = null;
        }
    }

    /**
     * Clamps the target so the last page stays full and starts a fresh animation; e.g. 10 items,
     * page 3: max 7, so 9 becomes 7; if the adapter has fewer items than a page, the target
     * becomes 0.
     */
    public void animateTo(int position) {
        if (mAdapter != null) {
            int maxPosition = mAdapter.getCount();
            if (position > maxPosition - mRequestVisibleNumber) {
                position = maxPosition - mRequestVisibleNumber;
            }

            if (position < 0) {
                position = 0;
            }

            // The old runnable is flagged stopped; if it is still queued, its run sees the flag
            // and returns without re-posting.
            if (mScrollRunnable != null) {
                mScrollRunnable.stop();
                mScrollRunnable = null;
            }

            mScrollRunnable = new SmoothScrollRunnable();
            mScrollRunnable.setTargetPosition(position);
            mScrollRunnable.startScroll();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;
        // The adapter may be null. The old adapter's observer is removed first so it no
        // longer triggers layouts.
        if (mAdapter != null) {
            // The scrap piles are rebuilt for the new adapter's view types; an adapter reporting
            // fewer than one type makes setViewTypeCount throw.
            mRecycler.setViewTypeCount(mAdapter.getViewTypeCount());
            mDataSetObserver = new HpDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }

        // Forces the next onLayout to rebuild every child instead of shifting old ones.
        mNeedRefreshAll = true;
        requestLayout();
    }

    /**
     * Keeps the visible window inside the new item count and requests a full rebuild whenever the
     * adapter reports a change.
     */
    class HpDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();

            mNeedRefreshAll = true;

            int count = mAdapter.getCount();

            // Pulls the window back if it now runs past the end; e.g. 5 items, first 4, 3
            // children: 5 < 7, so first becomes 2.
            if (count < mFirstPosition + getChildCount()) {
                mFirstPosition = count - getChildCount();
            }

            // With fewer items than children, or none at all, the subtraction above goes negative
            // and is clamped here.
            if (mFirstPosition < 0) {
                mFirstPosition = 0;
            }

            mRecycler.setViewTypeCount(mAdapter.getViewTypeCount());
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }

    }

    /**
     * Carries the adapter view type that picks the scrap pile a child returns to; forceAdd is set
     * when a child is measured in measureScrapChild.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        boolean forceAdd;

        /**
         * Item type for this view as per {@link Adapter#getItemViewType(int)}
         */
        int viewType;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, int viewType) {
            super(w, h);
            this.viewType = viewType;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);

            // Copies the view type only when the source is this class's own params; other sources
            // keep the default 0.
            if (source instanceof LayoutParams) {
                viewType = ((LayoutParams) source).viewType;
            }
        }
    }

    /**
     * First position from the previous layoutChildren pass, -1 before any; comparing it with
     * mFirstPosition picks the incremental path.
     */
    int mLastLayoutFirstPosition = -1;
    int mLastLayoutScrollX = -1;
    /**
     * Left edge given to the first child in the previous pass; the difference from the new edge is
     * how far the children must shift.
     */
    int mLastChildLeft = -1;
    /**
     * Set by setAdapter, data changes and item-width changes; onLayout clears it after a full
     * rebuild.
     */
    boolean mNeedRefreshAll = false;
    /**
     * Height spec from the last onMeasure with a known width; setupChild measures children against
     * it.
     */
    private int mHeightMeasureSpec;
    private int mScrapHeightMeasureSpec;

    /**
     * Holds detached children by view type so obtainView can give them to the adapter for reuse
     * instead of inflating new ones.
     */
    class RecycleBin {
        private View[] mActiveViews = new View[0];
        private ArrayList<View> mCurrentScrap;
        private AbsListView.RecyclerListener mRecyclerListener;
        private int mFirstActivePosition;
        private ArrayList<View>[] mScrapViews;
        private int mViewTypeCount;

        /**
         * Replaces every pile with new empty lists, so views scrapped before the call are no
         * longer held by the bin.
         */
        public void setViewTypeCount(int viewTypeCount) {
            if (viewTypeCount < 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
            }
            @SuppressWarnings("unchecked")
            ArrayList<View>[] scrapViews = new ArrayList[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                scrapViews[i] = new ArrayList<View>();
            }
            mViewTypeCount = viewTypeCount;
            // mCurrentScrap is the one pile used when there is a single view type, which skips the
            // per-type lookup.
            mCurrentScrap = scrapViews[0];
            mScrapViews = scrapViews;
        }

        /**
         * Forces scrapped views to be measured again when reused, called by onLayout when its size
         * changed.
         */
        public void markChildrenDirty() {
            if (mViewTypeCount == 1) {
                final ArrayList<View> scrap = mCurrentScrap;
                final int scrapCount = scrap.size();
                for (int i = 0; i < scrapCount; i++) {
                    if (scrap.get(i) != null) {
                        scrap.get(i).forceLayout();
                    }
                }
            } else {
                final int typeCount = mViewTypeCount;
                for (int i = 0; i < typeCount; i++) {
                    final ArrayList<View> scrap = mScrapViews[i];
                    final int scrapCount = scrap.size();
                    for (int j = 0; j < scrapCount; j++) {
                        if (scrap.get(j) != null) {
                            scrap.get(j).forceLayout();
                        }
                    }
                }
            }
        }

        /**
         * Negative view types are never put into a scrap pile.
         */
        public boolean shouldRecycleViewType(int viewType) {
            return viewType >= 0;
        }

        /**
         * Clear the cached views.
         */
        void clear() {
            // Empties each pile from its end and detaches each view from this ViewGroup.
            if (mViewTypeCount == 1) {
                final ArrayList<View> scrap = mCurrentScrap;
                final int scrapCount = scrap.size();
                for (int i = 0; i < scrapCount; i++) {
                    removeDetachedView(scrap.remove(scrapCount - 1 - i), false);
                }
            } else {
                final int typeCount = mViewTypeCount;
                for (int i = 0; i < typeCount; i++) {
                    final ArrayList<View> scrap = mScrapViews[i];
                    final int scrapCount = scrap.size();
                    for (int j = 0; j < scrapCount; j++) {
                        removeDetachedView(scrap.remove(scrapCount - 1 - j), false);
                    }
                }
            }
        }

        /**
         * Grows the array only when too small and records the current children by index for
         * getActiveView.
         */
        void fillActiveViews(int childCount, int firstActivePosition) {
            if (mActiveViews.length < childCount) {
                mActiveViews = new View[childCount];
            }
            mFirstActivePosition = firstActivePosition;

            //noinspection MismatchedReadAndWriteOfArray
            final View[] activeViews = mActiveViews;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                AbsListView.LayoutParams childLayoutParams = (AbsListView.LayoutParams) child.getLayoutParams();
                if (childLayoutParams != null) {
                    activeViews[i] = child;
                }
            }
        }

        /**
         * Each slot is handed out once and then nulled; a position outside the recorded range
         * gives null.
         */
        View getActiveView(int position) {
            int index = position - mFirstActivePosition;
            final View[] activeViews = mActiveViews;
            if (index >= 0 && index < activeViews.length) {
                final View match = activeViews[index];
                activeViews[index] = null;
                return match;
            }
            return null;
        }

        /**
         * Returns the most recently scrapped view of the position's type, or null when that pile
         * is empty or the type is out of range.
         */
        View getScrapView(int position) {
            if (mViewTypeCount == 1) {
                final ArrayList<View> scrapViews = mCurrentScrap;
                final int size = scrapViews.size();
                if (size > 0) {
                    return scrapViews.remove(size - 1);
                }
            } else {
                int whichScrap = mAdapter.getItemViewType(position);
                if (whichScrap >= 0 && whichScrap < mScrapViews.length) {
                    final ArrayList<View> scrapViews = mScrapViews[whichScrap];
                    final int size = scrapViews.size();
                    if (size > 0) {
                        return scrapViews.remove(size - 1);
                    }
                }
            }
            return null;
        }

        /**
         * Views without params or with a negative type are dropped instead of pooled; with several
         * types, viewType is used directly as the pile index.
         */
        void addScrapView(View scrap) {
            LayoutParams lp = (LayoutParams) scrap.getLayoutParams();
            if (lp == null) {
                return;

            }

            int viewType = lp.viewType;

            if (!shouldRecycleViewType(viewType)) {
                return;
            }

            if (mViewTypeCount == 1) {
                mCurrentScrap.add(scrap);
            } else {
                mScrapViews[viewType].add(scrap);
            }

            if (mRecyclerListener != null) {
                mRecyclerListener.onMovedToScrapHeap(scrap);
            }

        }

        /**
         * Copies scrapped views into the given list without removing them from the bin.
         */
        void reclaimScrapViews(List<View> views) {
            if (mViewTypeCount == 1) {
                views.addAll(mCurrentScrap);
            } else {
                final int viewTypeCount = mViewTypeCount;
                final ArrayList<View>[] scrapViews = mScrapViews;
                for (int i = 0; i < viewTypeCount; i++) {
                    final ArrayList<View> scrapPile = scrapViews[i];
                    views.addAll(scrapPile);
                }
            }
        }

    }

    GestureDetector gd = new GestureDetector(listener);

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Offers a scrap view to the adapter; if the adapter returns a different view, the scrap goes
     * back to the pile so it is not lost.
     */
    View obtainView(int position) {
        View scrapView;

        scrapView = mRecycler.getScrapView(position);

        View child;
        if (scrapView != null) {
            child = mAdapter.getView(position, scrapView, this);

            if (child != scrapView) {
                mRecycler.addScrapView(scrapView);
            }
        } else {
            child = mAdapter.getView(position, null, this);
        }

        return child;
    }

    /**
     * Measures a sample child: missing params become wrap-content width and match-parent height;
     * the width is exact only when params give a positive width, and the height comes from
     * mScrapHeightMeasureSpec minus vertical padding.
     */
    private void measureScrapChild(View child, int position, int parentWidthMeasureSpec) {
        LayoutParams p = (LayoutParams) child.getLayoutParams();
        if (p == null) {
            p = new LayoutParams(-2, -1, 0);
            child.setLayoutParams(p);
        }
        p.viewType = mAdapter.getItemViewType(position);
        p.forceAdd = true;

        int childWidthSpec;

        int hpadding = getPaddingTop() + getPaddingBottom();

        int childHeightSpec = getChildMeasureSpec(mScrapHeightMeasureSpec, hpadding, p.height);
        int lpWidth = p.width;
        if (lpWidth > 0) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes itself from the specs, falling back to measuring item 0 as a sample when either
        // dimension is unspecified, then derives the item width.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = 0;
        int heightSize = 0;
        int childWidth = 0;
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            if (count > 0) {
                if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
                    View child = obtainView(0);
                    mScrapHeightMeasureSpec = heightMeasureSpec;
                    measureScrapChild(child, 0, widthMeasureSpec);
                    widthSize = child.getMeasuredWidth();
                    heightSize = child.getMeasuredHeight();
                    childWidth = widthSize;

                    // The sample view is returned to the scrap pile so the first layout can reuse
                    // it.
                    if (mRecycler.shouldRecycleViewType(((LayoutParams) child.getLayoutParams()).viewType)) {
                        mRecycler.addScrapView(child);
                    }
                }
            }
        }

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = getPaddingLeft() + getPaddingRight() + widthSize;
        } else {
            widthSize = specWidthSize;
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = getPaddingTop() + getPaddingBottom() + heightSize;
        } else {
            heightSize = specHeightSize;
        }

        setMeasuredDimension(widthSize, heightSize);

        // Integer division, so e.g. 1000 / 3 gives each item 333 pixels.
        int tmpItemWidth = widthSize / mRequestVisibleNumber;
        if (widthMode != MeasureSpec.UNSPECIFIED && mAdapter != null) {
            // Only a changed item width or height spec triggers a rebuild, so repeated measures
            // with the same specs keep the current children.
            if (tmpItemWidth != mItemPreferedWidth || mHeightMeasureSpec != heightMeasureSpec) {
                mNeedRefreshAll = true;
                mHeightMeasureSpec = heightMeasureSpec;
                mItemPreferedWidth = tmpItemWidth;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned relative to the padding, recomputed on every layout.
        mChildrenTop = getPaddingTop();
        mChildrenLeft = getPaddingLeft();

        if (mNeedRefreshAll) {
            mInLayout = true;
            // When the size changed, live and scrapped children are forced to measure again at the
            // new item width.
            if (changed) {
                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    getChildAt(i).forceLayout();
                }
                mRecycler.markChildrenDirty();
            }

            layoutChildren();

            mInLayout = false;
            mNeedRefreshAll = false;

            invalidate();
        } else {
            layoutChildren();
        }
    }

    /**
     * Brings children in line with mFirstPosition and mScrollX along one of four paths: a full
     * rebuild, a same-position shift, prepending items when mFirstPosition moved back, or trimming
     * the left when it moved forward; each path records the state it used.
     */
    protected synchronized void layoutChildren() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();

            if (count <= 0) {
                if (mInLayout) {
                    removeAll();
                }
                return;
            }

            View view = null;
            final int childrenLeft = mChildrenLeft;
            final int childrenRight = getWidth() - getPaddingRight();
            final int scrollX = mScrollX;
            final int first = mFirstPosition;
            final int lastLayoutFirstPosition = mLastLayoutFirstPosition;
            final int lastLayoutScrollX = mLastLayoutScrollX;

            // Left edge of the first child, e.g. padding 0 and mScrollX 40 gives -40.
            int lLeftOffset = childrenLeft - scrollX;

            long ts = System.currentTimeMillis();
            if (mInLayout) {
                // Full rebuild: every child goes to scrap, then item first is placed at the edge
                // and the rest are filled rightward.
                removeAll();
                view = obtainView(first);
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                setupChild(view, params, first, true, lLeftOffset, mChildrenTop);
                LayoutParams p = (LayoutParams) view.getLayoutParams();
                addViewInLayout(view, 0, p, true);
                fillRight(first + 1, lLeftOffset + view.getMeasuredWidth() + mDividerWidth, childrenRight);
            } else if (lastLayoutFirstPosition == first) {
                // Same first item: e.g. old left -40, new scrollX 100 gives -100, so offset -60
                // moves every child 60 pixels left and the opened gap on the right is filled.
                int offset = lLeftOffset - mLastChildLeft;
                offsetLeftAndRightChildren(offset);
                if (offset < 0) {
                    fillRightIfNeed();
                } else {
                    removeRightIfNeed();
                }
            } else if (lastLayoutFirstPosition >= first) {
                final int addedTotalCount = lastLayoutFirstPosition - first;
                fillLeft(first, addedTotalCount, lLeftOffset, childrenRight);

                View offsetBeforeChild = getChildAt(addedTotalCount - 1);
                View offsetStartChild = getChildAt(addedTotalCount);

                int childCount = getChildCount();
                // The old children are then shifted so the first old child sits one divider past
                // the last inserted child.
                int offset = offsetStartChild.getLeft() - (offsetBeforeChild.getRight() + mDividerWidth);

                for (int i = addedTotalCount; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child != null) {
                        child.offsetLeftAndRight(0 - offset);
                    }
                }

                removeRightIfNeed();
                // scroll right
            } else if (lastLayoutFirstPosition < first) {
                // mFirstPosition moved forward, so that many children drop off the left before
                // survivors are aligned to the new edge.
                int removeCnt = first - lastLayoutFirstPosition;
                removeLeft(removeCnt);

                if (getChildCount() <= 0) {
                    return;
                }

                View firstChild = getChildAt(0);

                if (firstChild == null) {
                    return;
                }

                int oldLLeftOffset = firstChild.getLeft();

                int offset = lLeftOffset - oldLLeftOffset;
                offsetLeftAndRightChildren(offset);
                fillRightIfNeed();
            }

            mLastChildLeft = lLeftOffset;
            mLastLayoutScrollX = scrollX;

            mLastLayoutFirstPosition = first;
        }
    }

    /**
     * Inserts items at child indices 0 upward starting from lLeftOffset, capped at the item count,
     * and stops once a child reaches the inner right edge.
     */
    private void fillLeft(final int first, int addedTotalCount, int lLeftOffset, final int childrenRight) {
        View view;
        int count = mAdapter.getCount();

        if (addedTotalCount > count) {
            addedTotalCount = count;
        }
        for (int i = 0; i < addedTotalCount; i++) {
            int p = first + i;
            view = obtainView(p);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            setupChild(view, params, p, true, lLeftOffset, mChildrenTop);
            LayoutParams p1 = (LayoutParams) view.getLayoutParams();
            addViewInLayout(view, i, p1, true);
            int viewRight = lLeftOffset + view.getMeasuredWidth();
            lLeftOffset += (view.getMeasuredWidth() + mDividerWidth);
            if (viewRight >= childrenRight) {
                break;
            }
        }
    }

    /**
     * Removes index 0 once per original child, so every child ends up in the scrap pile.
     */
    private void removeAll() {
        View child;
        for (int i = 0, removeTotalCount = getChildCount(); i < removeTotalCount; i++) {
            child = getChildAt(0);
            if (child != null) {
                removeViewInLayout(child);
                mRecycler.addScrapView(child);
            }
        }
    }

    /**
     * A negative count does nothing; a count above the child count removes everything.
     */
    private void removeLeft(int totalRemoveCount) {
        if (totalRemoveCount < 0) {
            return;
        }
        View child;
        if (getChildCount() < totalRemoveCount) {
            totalRemoveCount = getChildCount();
        }
        for (int i = 0; i < totalRemoveCount; i++) {
            child = getChildAt(0);
            if (child != null) {
                removeViewInLayout(child);
                mRecycler.addScrapView(child);
            }
        }
    }

    /**
     * Walks from the last child backward, scrapping each child whose left edge lies beyond the
     * inner right edge, and stops at the first that does not.
     */
    private void removeRightIfNeed() {
        View child;
        int cCount = getChildCount();

        int index = cCount - 1;
        if (index < 0) {
            return;
        }
        for (; index >= 0; index--) {
            child = getChildAt(index);
            if (child == null) {
                break;
            }

            int childRight = child.getLeft();
            int width = getWidth();
            int childrenRight = width - getPaddingRight();

            if (childRight > childrenRight) {
                removeViewInLayout(child);
                mRecycler.addScrapView(child);
            } else {
                break;
            }
        }
    }

    /**
     * Places items from position available at currentRight, inserting each at index position -
     * mFirstPosition; e.g. edge 900, width 300, divider 10: children at 0, 310, 620, and the third
     * ends at 920 ≥ 900, so filling stops.
     */
    private void fillRight(final int available, int currentRight, final int childrenRight) {
        View view;
        int count = mAdapter.getCount();
        for (int i = available; i < count; i++) {
            view = obtainView(i);

            LayoutParams params = (LayoutParams) view.getLayoutParams();
            setupChild(view, params, i, true, currentRight, mChildrenTop);
            LayoutParams p = (LayoutParams) view.getLayoutParams();
            addViewInLayout(view, i - mFirstPosition, p, true);

            int viewRight = currentRight + view.getMeasuredWidth();
            currentRight += (view.getMeasuredWidth() + mDividerWidth);
            if (viewRight >= childrenRight) {
                break;
            }
        }
    }

    /**
     * If the last child ends short of the inner right edge, filling resumes with the next adapter
     * position one divider to its right.
     */
    private void fillRightIfNeed() {
        View child;
        int cCount = getChildCount();
        int rIndex = cCount - 1;
        int width = getWidth();

        int childrenRight = width - getPaddingRight();
        if (rIndex >= 0) {
            child = getChildAt(rIndex);
            if (child != null) {
                int right = child.getRight();

                if (right < childrenRight) {
                    fillRight(mFirstPosition + rIndex + 1, right + mDividerWidth, childrenRight);
                }
            }
        }
    }

    private void offsetLeftAndRightChildren(int offset) {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.offsetLeftAndRight(offset);
            }
        }
    }

    /**
     * Sets the child's view type, measures it at the exact item width (unspecified while that
     * width is still 0) and the stored height spec minus vertical padding, then lays it out at
     * childLeft; every caller in this class passes needToMeasure true.
     */
    private void setupChild(View child, LayoutParams p, int position, boolean needToMeasure, int childLeft, int childrenTop) {

        if (p == null) {
            // Children without params get the item width and match-parent height.
            p = new LayoutParams(mItemPreferedWidth, -1, 0);
        }
        p.viewType = mAdapter.getItemViewType(position);
        child.setLayoutParams(p);
        if (needToMeasure) {
            int wpadding = getPaddingTop() + getPaddingBottom();
            int childHeightSpec = getChildMeasureSpec(mHeightMeasureSpec, wpadding, p.height);

            int childWidthtSpec;
            if (mItemPreferedWidth > 0) {
                childWidthtSpec = MeasureSpec.makeMeasureSpec(mItemPreferedWidth, MeasureSpec.EXACTLY);
            } else {
                childWidthtSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            child.measure(childWidthtSpec, childHeightSpec);

        }

        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();

        if (needToMeasure) {
            child.layout(childLeft, childrenTop, childLeft + w, childrenTop + h);
        } else {
            child.offsetLeftAndRight(childLeft - child.getLeft());
            child.offsetTopAndBottom(childrenTop - child.getTop());
        }

    }

    /**
     * These overrides keep every added child on this class's LayoutParams, which the recycler and
     * setupChild read the view type from.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Moves the row toward mTargetPosition by at most mScrollSpeed pixels per run, re-posting
     * itself on the view until mFirstPosition equals the target with zero offset or stop is
     * called.
     */
    class SmoothScrollRunnable implements Runnable {
        int mTargetPosition;
        long lastRunTime = 0;
        private boolean stopCalled;

        /**
         * Pixels moved per run.
         */
        int mScrollSpeed = 80;

        private void setTargetPosition(int targetPosition) {
            this.mTargetPosition = targetPosition;
        }

        public void startScroll() {
            if (stopCalled) {
                return;
            }
            lastRunTime = getDrawingTime();

            HorizontalPagingScrollView.this.post(this);
        }

        private void stop() {
            stopCalled = true;
        }

        @Override
        public void run() {
            if (stopCalled) {
                return;
            }
            getDrawingTime();

            if (mFirstPosition == mTargetPosition) {
                // At the target, the leftover offset is removed; e.g. mScrollX 50 < 80 calls
                // scrollXBy(50), bringing it to 0 and finishing.
                if (mScrollX > 0) {
                    if (mScrollX < mScrollSpeed) {
                        scrollXBy(mScrollX);
                    } else {
                        scrollXBy(mScrollSpeed);
                    }
                } else if (mScrollX < 0) {
                    if (-mScrollX > mScrollSpeed) {
                        scrollXBy(mScrollX);
                    } else {
                        scrollXBy(-mScrollSpeed);
                    }
                }
            } else if (mFirstPosition > mTargetPosition) {
                // Before the target means items further left are needed, so content moves right a
                // full step.
                scrollXBy(mScrollSpeed);
            } else if (mFirstPosition < mTargetPosition) {
                // One position away, the second child's distance from the edge is used so the last
                // step lands exactly; e.g. distance 30 calls scrollXBy(-30), which rolls mScrollX
                // over to the next position with offset 0.
                if (mFirstPosition + 1 == mTargetPosition) {
                    if (getChildCount() > 1) {
                        View view = getChildAt(1);
                        int left = view.getLeft() - mChildrenLeft;
                        if (left < mScrollSpeed) {
                            scrollXBy(-left);
                        } else {
                            scrollXBy(-mScrollSpeed);
                        }
                    }
                } else {
                    scrollXBy(-mScrollSpeed);
                }
            }

            boolean finished = false;
            // Done only when aligned exactly; otherwise the runnable is queued again for the next
            // frame.
            if (mScrollX == 0 && mTargetPosition == mFirstPosition) {
                finished = true;
            }

            if (!finished) {
                HorizontalPagingScrollView.this.post(this);
            }
        }
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Fires only with a listener, a non-empty adapter, a position below the count and not before
     * the first visible item; getChildAt gives null when the index is past the last child.
     */
    protected boolean performItemClick(int pos) {
        boolean handled = false;
        if (mItemClickListener != null && mAdapter != null && mAdapter.getCount() > 0) {
            if (pos < mAdapter.getCount()) {
                int index = pos - mFirstPosition;

                if (index >= 0) {
                    View view = getChildAt(index);

                    handled = mItemClickListener.onItemClick(HorizontalPagingScrollView.this, view, pos);
                }

            }
        }

        return handled;
    }

    /**
     * The view and long arguments are ignored; the int is treated as the adapter position.
     */
    public boolean performItemClick(View view, int id, long l) {
        return performItemClick(id);
    }

    /**
     * Pages forward or back by mRequestVisibleNumber items; animateTo clamps the result to the
     * valid range.
     */
    public void next() {
        animateTo(mFirstPosition + mRequestVisibleNumber);
    }

    public void prev() {
        animateTo(mFirstPosition - mRequestVisibleNumber);
    }
}
