/*
 * Shows a program guide grid built from three synchronized scroll views: a horizontal time header,
 * a vertical channel column and a two-way program area, all filled from a BaseEPGAdapter. A shared
 * scroll listener mirrors each scroll so the header, the column and the grid stay aligned, and the
 * program area's scrolls are also passed to an outer listener. In basic mode setAdapter builds
 * every program view at once. In time-content mode it builds only the header and the channels, and
 * program views are created later for the visible cells through startPostViewAdder,
 * getVisibleLocations and the posted postViewAdder. Call setType before setAdapter, since the mode
 * is read only when the adapter is applied.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.branetor.kplayer.tab.R;

public class ElectronicProgramGuideView extends FrameLayout {

    /**
     * Build modes read by applyAdapter and startPostViewAdder; setType stores one of them.
     */
    public static final int TYPE_BASIC = 0, TYPE_TIME_CONTENT = 1;

    ScrollListenableHorizontalScrollView timeLayoutScrollView;
    ScrollListenableScrollView channelLayoutScrollView;
    MultiDirectionScrollView programLayoutScrollView;
    LinearLayout programLayout;
    RelativeLayout timeLayout;
    RelativeLayout channelLayout;

    RelativeLayout mTimePosiotionProgramLayout;
    BaseEPGAdapter mAdapter;
    View[] mTimeView;
    /**
     * Program view cache for time-content mode, indexed [channel][time]. A null entry means the
     * cell has not been created yet, which is how postViewAdder avoids adding a view twice.
     */
    View[][] mProgramView;
    View[] mChannelView;
    OnScrollListener mOuterListener;
    /**
     * Visible range captured by startPostViewAdder and read later by postViewAdder, when the
     * posted runnable runs.
     */
    VisibleLoc mCurrLoc;
    /**
     * True from the moment a program-area scroll schedules postViewAdder until it has run, so
     * further scroll events don't post it again.
     */
    boolean onPostAction = false;
    // Creates program views for the visible cells that have not been added yet.
    Runnable postViewAdder = new Runnable() {

        @Override
        public void run() {
            // When getVisibleLocations found no rows, start and end are both -1, so the loop runs
            // once with -1 and the guard below skips it.
            for (int i = mCurrLoc.startRow; i <= mCurrLoc.endRow; i++) {
                for (int j = mCurrLoc.startColumn; j <= mCurrLoc.endColumn; j++) {
                    if (i < 0 || j < 0 || i >= mProgramView.length || j >= mProgramView[i].length) {
                        continue;
                    }

                    View v = mProgramView[i][j];
                    if (v == null && mAdapter != null) {
                        v = mAdapter.getTimePositionProgramView(i, j);
                        // The cell takes its top and height from the channel view at the same
                        // index, so it lines up with that channel row; only the horizontal
                        // placement comes from the adapter's params. This relies on channelLayout
                        // holding the channel views in index order, as setViewTimeContentType adds
                        // them.
                        View channelView = channelLayout.getChildAt(i);
                        RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) channelView.getLayoutParams();
                        RelativeLayout.LayoutParams pParmas = mAdapter.getTimePositionProgramViewParams(i, j);
                        pParmas.topMargin = cParams.topMargin;
                        pParmas.height = cParams.height;
                        mTimePosiotionProgramLayout.addView(v, pParmas);
                        mProgramView[i][j] = v;
                    }
                }
            }
            // Cleared only after the pass, so a later scroll can schedule the next one.
            onPostAction = false;
        }
    };

    /**
     * Dragging the time header moves the program area horizontally and keeps its Y. Dragging the
     * channel column moves it vertically and keeps its X. A scroll of the program area is copied
     * to both headers and triggers lazy view creation.
     */
    OnScrollListener listener = new OnScrollListener() {

        @Override
        public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
            switch (v.getId()) {
                case R.id.timeLayoutScrollView:
                    programLayoutScrollView.scrollTo(l, programLayoutScrollView.getScrollY());
                    break;
                case R.id.channelLayoutScrollView:
                    programLayoutScrollView.scrollTo(programLayoutScrollView.getScrollX(), t);
                    break;
                case R.id.programLayoutScrollView:
                    if (mOuterListener != null) {
                        // The outer listener is given this view as the source, not the inner
                        // scroll view.
                        mOuterListener.onScrollChanged(ElectronicProgramGuideView.this, l, t, oldl, oldt);
                    }
                    timeLayoutScrollView.scrollTo(l, 0);
                    channelLayoutScrollView.scrollTo(0, t);
                    if (!onPostAction) {
                        startPostViewAdder();
                    }
                    break;

            }
        }
    };

    /**
     * Only ACTION_DOWN is forwarded to the linked scroll views; returning false leaves the touched
     * view to handle the event itself.
     */
    OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.timeLayoutScrollView:
                            programLayoutScrollView.onTouchEvent(event);
                            break;
                        case R.id.channelLayoutScrollView:
                            programLayoutScrollView.onTouchEvent(event);
                            break;
                        case R.id.programLayoutScrollView:
                            timeLayoutScrollView.onTouchEvent(event);
                            channelLayoutScrollView.onTouchEvent(event);
                            break;
                    }
                    break;
            }
            return false;
        }
    };

    int mLastScrollX = -1, mLastScrollY = -1;
    int mCurType = TYPE_BASIC;

    public ElectronicProgramGuideView(Context context) {
        this(context, null);
    }

    public ElectronicProgramGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicProgramGuideView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor nothing is inflated, so every child field stays null.
        if (isInEditMode()) {
            return;
        }

        // The inflated layout must hold views with these ids and exactly these types, or the casts
        // below fail.
        LayoutInflater.from(context).inflate(R.layout.default_epg_layout, this, true);
        timeLayoutScrollView = (ScrollListenableHorizontalScrollView) findViewById(R.id.timeLayoutScrollView);
        channelLayoutScrollView = (ScrollListenableScrollView) findViewById(R.id.channelLayoutScrollView);
        programLayoutScrollView = (MultiDirectionScrollView) findViewById(R.id.programLayoutScrollView);

        timeLayoutScrollView.setOnScrollListener(listener);
        channelLayoutScrollView.setOnScrollListener(listener);
        programLayoutScrollView.setOnScrollListener(listener);

        timeLayoutScrollView.setOnTouchListener(touchListener);
        channelLayoutScrollView.setOnTouchListener(touchListener);
        programLayoutScrollView.setOnTouchListener(touchListener);

        programLayout = (LinearLayout) findViewById(R.id.programLayout);
        timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        channelLayout = (RelativeLayout) findViewById(R.id.channelLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the adapter gone, a pending postViewAdder and any later startPostViewAdder create
        // nothing.
        mAdapter = null;
    }

    public void startPostViewAdder() {
        onPostAction = true;

        if (mCurType == TYPE_BASIC) {
            return;
        }

        if (mCurType == TYPE_TIME_CONTENT) {
            if (mAdapter == null) {
                return;
            }
            // The visible range is captured now and used when the posted runnable runs on the UI
            // thread.
            mCurrLoc = getVisibleLocations();
            post(postViewAdder);
        }
    }

    /**
     * A column or row counts as visible when its left/right (or top/bottom) edge lies strictly
     * inside the viewport, or when a column spans the whole viewport. Example: with scrollX 100 and width 300, a column at 50..150 counts,
     * and one at 400..500 does not. This needs the timeLayout and channelLayout children to be in
     * index order.
     */
    private VisibleLoc getVisibleLocations() {
        int timeSize = mAdapter.getTimeCount();
        int chSize = mAdapter.getChannelCount();
        int width = timeLayoutScrollView.getWidth();
        int height = channelLayoutScrollView.getHeight();
        int scrollX = timeLayoutScrollView.getScrollX();
        int scrollY = channelLayoutScrollView.getScrollY();
        VisibleLoc loc = new VisibleLoc();

        int i;
        // When a column outside the viewport follows a visible run, endColumn is set to that
        // column's index and the scan stops, so one column past the viewport is included. Example:
        // slots 100 wide from 0, scrollX 150, width 300. Column 1 (100..200) starts the run,
        // columns 2 to 4 have an edge inside 150..450, and column 5 (500..600) does not, so the
        // range is 1..5.
        for (i = 0; i < timeSize; i++) {
            View v = timeLayout.getChildAt(i);
            if ((scrollX < v.getLeft() && scrollX + width > v.getLeft())
                    || (scrollX < v.getRight() && scrollX + width > v.getRight())
                    || (v.getLeft() <= scrollX && v.getRight() >= scrollX + width)) {
                if (loc.startColumn < 0) {
                    loc.startColumn = i;
                }
                loc.endColumn = i;
            } else {
                if (loc.startColumn > 0) {
                    loc.endColumn = i;
                    break;
                }
            }
        }
        mLastScrollX = scrollX;

        // Rows use only the top and bottom edge tests, and end their range one past the run in the
        // same way.
        for (i = 0; i < chSize; i++) {
            View v = channelLayout.getChildAt(i);
            if ((scrollY < v.getTop() && scrollY + height > v.getTop()) || (scrollY < v.getBottom() && scrollY + height > v.getBottom())) {
                if (loc.startRow < 0) {
                    loc.startRow = i;
                }
                loc.endRow = i;
            } else {
                if (loc.startRow > 0) {
                    loc.endRow = i;
                    break;
                }
            }
        }

        return loc;
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOuterListener = l;
    }

    /**
     * Only stores the mode; nothing is rebuilt until the next setAdapter.
     */
    public void setType(int type) {
        if (mCurType != type) {
            mCurType = type;
        }
    }

    public MultiDirectionScrollView getProgramView() {
        return programLayoutScrollView;
    }

    /**
     * Scrolling is delegated to the program area, whose scroll listener then moves the time header
     * and the channel column to match; smoothScrollTo and scrollBy below work the same way.
     */
    @Override
    public void scrollTo(int x, int y) {
        programLayoutScrollView.scrollTo(x, y);
    }

    public void smoothScrollTo(int x, int y) {
        programLayoutScrollView.smoothScrollTo(x, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        programLayoutScrollView.scrollBy(x, y);
    }

    /**
     * The previous adapter is unbound through setView(null) before the new one is bound and the
     * views are rebuilt. The adapter must be non-null, since setView is called on it.
     */
    public void setAdapter(BaseEPGAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setView(null);
        }
        mAdapter = adapter;
        adapter.setView(this);

        applyAdapter();
    }

    /**
     * A type other than the two constants leaves the old views in place and builds nothing.
     */
    void applyAdapter() {
        if (mCurType == TYPE_BASIC) {
            setViewBasicType();
        } else if (mCurType == TYPE_TIME_CONTENT) {
            setViewTimeContentType();
        }
    }

    /**
     * Each channel gets its own RelativeLayout row inside programLayout, and that channel's
     * program views are placed in it by the adapter's params; a null program view is skipped.
     */
    private void setViewBasicType() {
        timeLayout.removeAllViews();
        channelLayout.removeAllViews();
        programLayout.removeAllViews();

        int size = mAdapter.getTimeCount();
        for (int i = 0; i < size; i++) {
            View v = mAdapter.getTimeView(i);
            timeLayout.addView(v, mAdapter.getTimeViewParams(i));
        }

        size = mAdapter.getChannelCount();
        for (int i = 0; i < size; i++) {
            View v = mAdapter.getChannelView(i);
            channelLayout.addView(v, mAdapter.getChannelViewParams(i));

            RelativeLayout layout = new RelativeLayout(getContext());
            programLayout.addView(layout);

            int programSize = mAdapter.getProgramCount(i);
            for (int j = 0; j < programSize; j++) {
                View programView = mAdapter.getProgramView(i, j);
                if (programView != null) {
                    layout.addView(programView, mAdapter.getProgramViewParams(i, j));
                }
            }
        }
    }

    private void setViewTimeContentType() {
        // The horizontal scroll position is saved before the rebuild and restored by the delayed
        // runnable below.
        beforeApplyScrollX = programLayoutScrollView.getScrollX();
        timeLayout.removeAllViews();
        channelLayout.removeAllViews();
        programLayout.removeAllViews();

        final int timeSize = mAdapter.getTimeCount();
        final int channelSize = mAdapter.getChannelCount();
        int sumOfWidth = 0;

        int i;
        for (i = 0; i < timeSize; i++) {
            View v = mAdapter.getTimeView(i);
            RelativeLayout.LayoutParams params = mAdapter.getTimeViewParams(i);
            timeLayout.addView(v, params);
            // The total width sizes the program container, so time view params need explicit pixel
            // widths; the MATCH_PARENT and WRAP_CONTENT constants are negative and would shrink
            // the sum. Example: three slots of 200 give 600.
            sumOfWidth += params.width;
        }

        int sumOfHeight = 0;
        // One entry per channel and time slot, all null until postViewAdder fills them.
        mProgramView = new View[channelSize][timeSize];

        for (i = 0; i < channelSize; i++) {
            View v = mAdapter.getChannelView(i);
            RelativeLayout.LayoutParams chParam = mAdapter.getTimePositionChannelViewParams(i);
            // Channel rows are stacked by topMargin: heights 80 and 80 give tops 0 and 80 and a
            // total of 160. postViewAdder copies these values onto the program cells.
            chParam.topMargin = sumOfHeight;
            channelLayout.addView(v, chParam);
            sumOfHeight += chParam.height;
        }

        mTimePosiotionProgramLayout = new RelativeLayout(getContext());
        // One container with the full grid size gives the scroll area its whole extent before any
        // program cell exists.
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(sumOfWidth, sumOfHeight);
        programLayout.addView(mTimePosiotionProgramLayout, params);

        // After 100 ms the saved X is restored only if it was positive, with Y reset to 0, and
        // then the visible cells are created.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (beforeApplyScrollX > 0) {
                    programLayoutScrollView.scrollTo(beforeApplyScrollX, 0);
                    beforeApplyScrollX = 0;
                }
                startPostViewAdder();
            }
        }, 100);

    }

    int beforeApplyScrollX = 0;

    public void clearViews() {
        // Unlike setAdapter, this does not unbind the adapter with setView(null); with mAdapter
        // null, pending view creation does nothing.
        mAdapter = null;

        timeLayout.removeAllViews();
        channelLayout.removeAllViews();
        programLayout.removeAllViews();
    }

    /**
     * Inclusive channel-row and time-column range; -1 means no matching row or column was found.
     */
    class VisibleLoc {
        int startRow = -1, startColumn = -1, endRow = -1, endColumn = -1;

        @Override
        public String toString() {
            return String.format("(%d, %d) - (%d, %d)", startRow, startColumn, endRow, endColumn);
        }
    }

}
