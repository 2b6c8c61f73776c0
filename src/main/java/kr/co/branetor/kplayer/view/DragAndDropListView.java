/*
 * Extends a ListView with three behaviours: reordering rows by dragging a handle at the right
 * edge, deleting rows through a left trigger followed by a right delete button, and a pull-down
 * refresh band plus an optional extra "more" row at the end. Edit mode comes from the bit flags in
 * mFlag. onTouchEvent turns touches into the mStatus state machine and calls the
 * DragAndDropAdapter's startDrag, drag, drop and delete. drawChild pads each row and paints the
 * button images, and draw paints the floating snapshot of the dragged row on top. While a drag is
 * near the top or bottom edge, a background AutoScrollThread posts setSelectionFromTop and
 * moveItem back to the UI thread. Pull-to-refresh is tracked in both onInterceptTouchEvent and
 * onTouchEvent as a pixel offset (mRefreshBottom) that dispatchDraw uses to shift the content, and
 * a wrapping adapter appends the more row.
 */
package kr.co.branetor.kplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.HashMap;

import kr.co.branetor.kplayer.tab.R;

/**
 * ListView를 상속받아 아이템의 드래그앤드랍을 지원하도록 기능을 확장하는 클래스
 *
 */
public class DragAndDropListView extends ListView {

    /**
     * 기본 값
     */
    public static final int FLAG_DEFAULT = 0;
    /**
     * 아이템의 순서 변경 기능이 활성화된 상태인 것을 의미하는 값
     */
    public static final int FLAG_ORDER_EDIT = 1;
    /**
     * 아이템의 삭제 기능이 활성화된 상태인 것을 의미하는 값
     */
    public static final int FLAG_DELETE_EDIT = 2;

    /**
     * Values of mStatus. DRAG_START lasts from a touch on the order handle until release or
     * cancel. The two PRESSED values mark a tap on the delete button or the delete trigger that is
     * still waiting for ACTION_UP.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DRAG_START = 1;
    public static final int STATUS_DELETE_BUTTON_PRESSED = 10;
    public static final int STATUS_DELETE_TRIGGER_BUTTON_PRESSED = 20;

    /**
     * mMoreStatus becomes MORE_ING when the more row scrolls into view and loading starts, and
     * stays there until resetMore. MORE_TYPE is the view type WrappingAdapter reports for the more
     * row.
     */
    public static final int MORE_IDLE = 0;
    public static final int MORE_ING = 1;
    public static final int MORE_TYPE = -16777215;

    /**
     * Pull-to-refresh states. START means pulling below the threshold, OVER_THRESHOLD means pulled
     * past mRefreshThreshold, and ING means a refresh is running until resetRefresh is called.
     */
    public static final int REFRESH_IDLE = 0;
    public static final int REFRESH_REFRESH_START = 1;
    public static final int REFRESH_REFRESH_OVER_THRESHOLD = 2;
    public static final int REFRESH_REFRESH_ING  = 3;

    /**
     * Bit mask of FLAG_ORDER_EDIT and FLAG_DELETE_EDIT, and both bits may be set at once.
     */
    private int mFlag = FLAG_DEFAULT;
    int mStatus;
    int mMoreStatus;

    /**
     * Horizontal pixel ranges of the three buttons, recomputed on every onMeasure. Hit tests
     * compare strictly, so a touch exactly on an edge is a miss.
     */
    int orderEditButtonLeft;
    int orderEditButtonRight;

    int deleteButtonLeft;
    int deleteButtonRight;

    int deleteTriggerButtonLeft;
    int deleteTriggerButtonRight;

    /**
     * dragPosition is the adapter position of the dragged row and follows it as it moves.
     * deleteTriggeredPosition is the row whose delete button is showing, and
     * deleteTriggeredPressedPosition is the row whose trigger is held down. A value of -1 means no
     * such row.
     */
    int dragPosition = -1;
    int deleteTriggeredPosition = -1;
    int deleteTriggeredPressedPosition = -1;

    /**
     * mAdapter is the caller's adapter and mWrapAdapter is the one ListView actually holds.
     * ListView positions can therefore reach mAdapter.getCount(), which is the more row.
     */
    DragAndDropAdapter mAdapter;

    WrappingAdapter mWrapAdapter;

    /**
     * Bounds of the floating drag snapshot in list coordinates. It is null whenever no drag is in
     * progress.
     */
    Rect dragRect;

    View dragView;

    protected AutoScrollThread mAutoScrollThread;

    OnDragAndDropListener mDragListener;

    OnReloadingListener mOnReloadingListener;


    /** More */
    ReloadingView moreView;
    /**
     * When true, drawChild widens row padding so row content clears the button images.
     * paddingSaver maps each row view instance to the left and right padding it had before any
     * change, so the padding can be restored.
     */
    public boolean paddingForButton = false;
    HashMap<View, Paddings> paddingSaver = new HashMap<View, DragAndDropListView.Paddings>();

    /**
     * Private copy of the dragged row's drawing cache, recycled on drop or cancel. dragImage wraps
     * it for drawing.
     */
    private Bitmap dragBitmap;
    Drawable dragImage;

    /** Refresh */
    float mRefreshSx;
    float mRefreshSy;

    /**
     * Last touch y, read by moveItem to centre the snapshot, including from runnables posted by
     * AutoScrollThread.
     */
    float ly = -1;
    float refreshLy = -1;
    /**
     * mRefreshBottom is how many pixels the content is currently shifted down by the pull. The
     * default threshold of 30 is replaced by the refresh view's measured height once it is
     * measured.
     */
    ReloadingView refreshView;
    int mRefreshThreshold = 30;
    int mRefreshStatus = REFRESH_IDLE;
    int mRefreshBottom = 0;

    /**
     * afterLayoutPerformRefresh defers a performRefresh requested while the view was not shown
     * until the next onLayout.
     */
    boolean mMoreEnable = true;
    private boolean afterLayoutPerformRefresh = false;

    public DragAndDropListView(Context context) {
        this(context, null);
    }

    public DragAndDropListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Pixel gaps between the list edges and the buttons. buttonRightMargin also sets the left
     * offset of the delete trigger.
     */
    int buttonRightMargin;
    int buttonLeftMargin;

    /**
     * linePaint outlines the drag snapshot, and fillPaint paints an opaque backing under it.
     */
    Paint linePaint;
    Paint fillPaint;

    Drawable orderEditButtonImage;
    Drawable deleteTriggerImage;
    Drawable deleteButtonImage;

    public DragAndDropListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // The overridden setOnScrollListener only stores the caller's listener, so this direct
        // super call is what installs innerListener. innerListener then forwards every callback to
        // the stored listener.
        super.setOnScrollListener(innerListener);

        //여러가지 버튼의 크기나 여백을 지정하기 위해 사용하는 변수들.
        //자신만의 수정된 코드를 만들고자 한다면 자유롭게 수정해도 됨.
        //바뀐 값이 실제 화면에 그려지는 부분은 onMeasure에서 계산이 될 것임.
        buttonRightMargin = 13;
        buttonLeftMargin = 13;

        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Style.FILL);

        // Index 0 of the DragAndDropListView styleable can replace the order handle image, with a
        // bundled drawable as the fallback. The trigger and delete images always come from
        // resources.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DragAndDropListView, 0, 0);
        Drawable drawable = typedArray.getDrawable(0);
        if (drawable != null) {
            orderEditButtonImage = drawable;
        } else {
            orderEditButtonImage = context.getResources()
                    .getDrawable(R.drawable.icon_collection_edit);
        }
        deleteTriggerImage = context.getResources().getDrawable(
                R.drawable.btn_edit_sys02);
        deleteButtonImage = context.getResources().getDrawable(
                R.drawable.btn_folder_del);
        // Recycled only after every attribute has been read.
        typedArray.recycle();

        // Disables the platform over-scroll effect. Pull feedback comes instead from the content
        // offset applied in dispatchDraw.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDrawingCacheEnabled(false);
    }

    /**
     * Above SDK 11 this defers to the platform. Otherwise it counts true entries over positions 0
     * to mAdapter.getCount()-1, so {0:true, 2:true, 3:false} with 4 items gives 2. It returns 0
     * when no DragAndDropAdapter is set or there is no checked array.
     */
    @Override
    @SuppressLint("NewApi")
    public int getCheckedItemCount() {
        if(Build.VERSION.SDK_INT > 11) {
            return super.getCheckedItemCount();
        } else {
            int count = 0;
            if(mAdapter != null) {
                SparseBooleanArray ba = getCheckedItemPositions();
                int max = mAdapter.getCount();
                if (ba != null) {
                    for (int i = 0; i < max; i++) {
                        if (ba.get(i)) {
                            count += 1;
                        }
                    }
                }
            }
            return count;
        }
    }

    /**
     * Edit Mode를 Set한다.
     * {@link #FLAG_ORDER_EDIT}, {@link #FLAG_DELETE_EDIT},<br/>
     * 또는 두 값을 Or(|) 연산한 값을 설정할 수 있다. flag에 숫자를 넣어서 설정해도 되지만 <br/> 가급적이면
     * {@link #FLAG_ORDER_EDIT} 또는 {@link #FLAG_DELETE_EDIT}의 상수를 사용하길 권장함.
     *
     * @param flag
     *            설정하고자 하는 Flag
     */
    public void setEditModeFlag(int flag) {
        // Thread changes happen only when a DragAndDropAdapter is set. Flag 0 stops the
        // auto-scroll thread, and a flag with the order bit starts one if none is running.
        mFlag = flag;
        if (mAdapter != null && mAdapter instanceof DragAndDropAdapter) {
            // A non-zero flag without the order bit, such as FLAG_DELETE_EDIT alone, leaves a
            // running thread alive.
            if (flag == 0 && mAutoScrollThread != null) {
                mAutoScrollThread.kill();
                mAutoScrollThread = null;
            }
            if ((flag & FLAG_ORDER_EDIT) == FLAG_ORDER_EDIT && mAutoScrollThread == null) {
                mAutoScrollThread = new AutoScrollThread();
                mAutoScrollThread.start();
            }
            // Repaints so drawChild applies the new button layout.
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the thread stopped on detach if order editing is still on.
        if (mAdapter != null && (mFlag & FLAG_ORDER_EDIT) == FLAG_ORDER_EDIT
                && mAutoScrollThread == null) {
            mAutoScrollThread = new AutoScrollThread();
            mAutoScrollThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // kill only clears the alive flag, so the thread exits after its current 20 ms sleep.
        if (mAutoScrollThread != null) {
            mAutoScrollThread.kill();
            mAutoScrollThread = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Order Edit 버튼의 크기를 구한다.
        int w = orderEditButtonImage.getIntrinsicWidth();
        // Button x ranges are measured back from the list's right edge less padding and margin.
        // With getWidth()=480, no padding, margin 13 and a 40px icon, the range is 427..467.
        orderEditButtonRight = getWidth() - getPaddingRight()
                - buttonRightMargin;
        orderEditButtonLeft = orderEditButtonRight - w;

        // Delete Button 버튼의 크기를 구한다.
        w = deleteButtonImage.getIntrinsicWidth();
        // The delete button shares its right edge with the order handle, so the two occupy the
        // same slot.
        deleteButtonRight = getWidth() - getPaddingRight() - buttonRightMargin;
        deleteButtonLeft = deleteButtonRight - w;

        // Delete Trigger 버튼의 크기를 구한다.
        w = deleteTriggerImage.getIntrinsicWidth();
        // The trigger is measured from x=0 plus the margin and ignores the list's left padding.
        deleteTriggerButtonLeft = buttonRightMargin;
        deleteTriggerButtonRight = deleteTriggerButtonLeft + w;
        // Every range above uses getWidth(), which is the width from the previous layout. Before
        // the first layout it is 0 and the right-side ranges are negative.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(refreshView != null) {
            // The refresh view is measured at exactly the list width and 50 px tall. Its measured
            // height becomes the pull threshold.
            refreshView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));

            mRefreshThreshold = refreshView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(refreshView != null) {
            // The refresh view is laid out at the top. dispatchDraw moves it into place, since it
            // is not a list child.
            refreshView.layout(0, 0, getWidth(), refreshView.getMeasuredHeight());
        }

        // Runs a refresh that was requested while the view was hidden, once, now that layout has
        // happened.
        if(afterLayoutPerformRefresh) {
            afterLayoutPerformRefresh = false;
            performRefresh();
        }
    }

    /**
     * These four overrides drop every header and footer view, so ListView never receives one
     * through them.
     */
    @Override
    public void addHeaderView(View v) {
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
    }

    @Override
    public void addFooterView(View v) {
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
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

    /**
     * The previous refresh view is detached first. v must be non-null because setParentView is
     * called on it. It is measured here only when the width is already known; otherwise
     * onSizeChanged does it.
     */
    public void setRefreshView(ReloadingView v) {

        if(refreshView != null) {
            refreshView.setParentView(null);
            refreshView = null;
        }

        refreshView = v;
        refreshView.setParentView(this);

        if (getWidth() > 0) {
            refreshView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
            mRefreshThreshold = refreshView.getMeasuredHeight();
        }

        requestLayout();
    }

    /**
     * 설정되어 있는 Edit Mode 값을 반환한다.<br/>
     * flag에 숫자를 넣어서 설정해도 되지만 <br/>
     * 가급적이면 {@link #FLAG_ORDER_EDIT} 또는 {@link #FLAG_DELETE_EDIT}의 상수를 사용하길 권장함.
     *
     * @return Edit Mode Flag
     */
    public int getEditModeFlag() {
        return mFlag;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mStatus == STATUS_DRAG_START && dragImage != null) {
            // The closed path traces dragRect, and filling it keeps the rows beneath from showing
            // through the snapshot.
            Path path = new Path();
            path.moveTo(dragRect.left, dragRect.top);
            path.lineTo(dragRect.right, dragRect.top);
            path.lineTo(dragRect.right, dragRect.bottom);
            path.lineTo(dragRect.left, dragRect.bottom);
            path.lineTo(dragRect.left, dragRect.top);
            canvas.drawPath(path, fillPaint);
            dragImage.draw(canvas);
            canvas.drawLine(dragRect.left, dragRect.top, dragRect.right,
                    dragRect.top, linePaint);
            canvas.drawLine(dragRect.left, dragRect.top, dragRect.left,
                    dragRect.bottom, linePaint);
            canvas.drawLine(dragRect.right, dragRect.top, dragRect.right,
                    dragRect.bottom, linePaint);
            canvas.drawLine(dragRect.left, dragRect.bottom, dragRect.right,
                    dragRect.bottom, linePaint);

            // Saves a layer over dragRect with alpha 80 out of 255.
            canvas.saveLayerAlpha(dragRect.left, dragRect.top, dragRect.right,
                    dragRect.bottom, 80, Canvas.MATRIX_SAVE_FLAG
                            | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * While a pull or refresh is active, the rows are drawn shifted down by mRefreshBottom inside
     * a save and restore pair, so the refresh view drawn next is not shifted twice.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.save();

        if (mRefreshStatus == REFRESH_REFRESH_ING
                || mRefreshStatus == REFRESH_REFRESH_START
                || mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
            canvas.translate(0, mRefreshBottom);
        }

        super.dispatchDraw(canvas);

        canvas.restoreToCount(count);

        final long drawingTime = getDrawingTime();

        // Refresh View
        if (mRefreshStatus == REFRESH_REFRESH_ING
                || mRefreshStatus == REFRESH_REFRESH_START
                || mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
            count = canvas.save();
            // Places the refresh view's bottom edge at the shifted content's top. With a height of
            // 50 and a pull of 30, it spans y=-20 to 30, so only its lower 30 px show.
            canvas.translate(0, mRefreshBottom - refreshView.getMeasuredHeight());
            // super.drawChild is used because this class's drawChild would pad the refresh view
            // and paint edit buttons on it.
            super.drawChild(canvas, refreshView, drawingTime);
            canvas.restoreToCount(count);

            // Keeps scheduling frames for as long as a pull or refresh is showing.
            invalidate();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The row's vertical extent, used to centre and cap the button images.
        int roughTop = child.getTop();
        int roughBottom = child.getBottom();
        boolean drawn = false;
        boolean childDrawen = false;
        boolean orderEdit = (mFlag & FLAG_ORDER_EDIT) == FLAG_ORDER_EDIT;
        boolean deleteEdit = (mFlag & FLAG_DELETE_EDIT) == FLAG_DELETE_EDIT;
        if (orderEdit && deleteEdit) {
            // 드래그 위치 버튼과 삭제 버튼 표시

            int position = getPositionForView(child);
            if (paddingForButton) {

                Paddings paddings = paddingSaver.get(child);
                if (paddings == null) {
                    paddings = new Paddings(child.getPaddingLeft(),
                            child.getPaddingRight());
                    paddingSaver.put(child, paddings);
                }
                if (deleteTriggeredPosition == position) {
                    // Widens the padding so row content clears the buttons. With getWidth()=480,
                    // deleteButtonLeft=427 and an original right padding of 8, the right padding
                    // becomes 480-427+8=61.
                    child.setPadding(
                            deleteTriggerButtonRight + paddings.left,
                            child.getPaddingTop(),
                            getWidth() - deleteButtonLeft + paddings.right,
                            child.getPaddingBottom());
                } else {
                    // Rows without an open delete button reserve right-side room only for the
                    // order handle: the list width minus orderEditButtonLeft plus the saved right
                    // padding.
                    child.setPadding(
                            deleteTriggerButtonRight + paddings.left,
                            child.getPaddingTop(),
                            getWidth() - orderEditButtonLeft + paddings.right,
                            child.getPaddingBottom());
                }
            }
            drawn = super.drawChild(canvas, child, drawingTime);
            childDrawen = true;
            int boundSize;
            // Each image is centred on the row's midpoint and capped at the row height. A row from
            // 100 to 180 with a 48 px icon gives c=140 and bounds 116 to 164, while a 30 px row
            // clips the icon to 30.
            int c = (roughTop + roughBottom) / 2;
            if (deleteTriggeredPosition == position) {
                canvas.save();
                // 삭제 버튼을 그린다.
                boundSize = Math.min(deleteButtonImage.getIntrinsicHeight(),
                        roughBottom - roughTop);
                int top = c - boundSize / 2;
                int bottom = c + boundSize / 2;
                deleteButtonImage.setBounds(deleteButtonLeft, top,
                        deleteButtonRight, bottom);
                deleteButtonImage.draw(canvas);
                // delete trigger 회전되어서 그려진다.
                boundSize = Math.min(deleteTriggerImage.getIntrinsicHeight(),
                        roughBottom - roughTop);
                int triggerTop = c - boundSize / 2;
                int triggerBottom = c + boundSize / 2;
                deleteTriggerImage.setBounds(deleteTriggerButtonLeft,
                        triggerTop, deleteTriggerButtonRight, triggerBottom);
                // Rotating the trigger 270 degrees about its centre marks this row as the one with
                // its delete button open. The restore below undoes the rotation for later rows.
                canvas.rotate(270.0f,
                        (deleteTriggerButtonLeft + deleteTriggerButtonRight)
                                / 2,
                        (triggerTop + triggerBottom) / 2);
                deleteTriggerImage.draw(canvas);
                canvas.restore();
            } else {
                // 드래그 버튼을 그린다.
                boundSize = Math.min(orderEditButtonImage.getIntrinsicHeight(),
                        roughBottom - roughTop);
                int top = c - boundSize / 2;
                int bottom = c + boundSize / 2;
                orderEditButtonImage.setBounds(orderEditButtonLeft, top,
                        orderEditButtonRight, bottom);
                orderEditButtonImage.draw(canvas);
                // delete trigger를 그린다.
                boundSize = Math.min(deleteTriggerImage.getIntrinsicHeight(),
                        roughBottom - roughTop);
                int triggerTop = c - boundSize / 2;
                int triggerBottom = c + boundSize / 2;
                deleteTriggerImage.setBounds(deleteTriggerButtonLeft,
                        triggerTop, deleteTriggerButtonRight, triggerBottom);
                deleteTriggerImage.draw(canvas);
            }
        } else if (orderEdit) {
            // 드래그 위치만 표시
            if (paddingForButton) {
                Paddings paddings = paddingSaver.get(child);
                if (paddings == null) {
                    paddings = new Paddings(child.getPaddingLeft(),
                            child.getPaddingRight());
                    paddingSaver.put(child, paddings);
                }
                // With order editing only, the left padding is left untouched and only the right
                // side makes room for the handle.
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(),
                        getWidth() - orderEditButtonLeft + paddings.right,
                        child.getPaddingBottom());
            }
            drawn = super.drawChild(canvas, child, drawingTime);
            childDrawen = true;
            int c = (roughTop + roughBottom) / 2;
            int boundSize = Math.min(orderEditButtonImage.getIntrinsicHeight(),
                    roughBottom - roughTop);
            int top = c - boundSize / 2;
            int bottom = c + boundSize / 2;
            orderEditButtonImage.setBounds(orderEditButtonLeft, top,
                    orderEditButtonRight, bottom);
            orderEditButtonImage.draw(canvas);
        } else if (deleteEdit) {
            // 삭제 버튼만 표시

            int position = getPositionForView(child);
            if (paddingForButton) {
                Paddings paddings = paddingSaver.get(child);
                if (paddings == null) {
                    paddings = new Paddings(child.getPaddingLeft(),
                            child.getPaddingRight());
                    paddingSaver.put(child, paddings);
                }
                if (deleteTriggeredPosition == position) {
                    child.setPadding(
                            deleteTriggerButtonRight + paddings.left,
                            child.getPaddingTop(),
                            getWidth() - deleteButtonLeft + paddings.right,
                            child.getPaddingBottom());
                } else {
                    // Rows without an open delete button get their saved right padding back, since
                    // no right-side button is drawn for them.
                    child.setPadding(
                            deleteTriggerButtonRight + paddings.left,
                            child.getPaddingTop(),
                            paddings.right, child.getPaddingBottom());

                }
            }
            drawn = super.drawChild(canvas, child, drawingTime);
            childDrawen = true;
            int boundSize;
            int c = (roughTop + roughBottom) / 2;
            if (deleteTriggeredPosition == position) {
                canvas.save();
                // 삭제 버튼을 그린다.
                boundSize = Math.min(deleteButtonImage.getIntrinsicHeight(),
                        roughBottom - roughTop);
                int top = c - boundSize / 2;
                int bottom = c + boundSize / 2;

                deleteButtonImage.setBounds(deleteButtonLeft, top,
                        deleteButtonRight, bottom);
                deleteButtonImage.draw(canvas);
                // delete trigger 회전되어서 그려진다.
                boundSize = Math.min(deleteTriggerImage.getIntrinsicHeight(),
                        roughBottom - roughTop);
                int triggerTop = c - boundSize / 2;
                int triggerBottom = c + boundSize / 2;
                deleteTriggerImage.setBounds(deleteTriggerButtonLeft,
                        triggerTop, deleteTriggerButtonRight, triggerBottom);
                canvas.rotate(270.0f,
                        (deleteTriggerButtonLeft + deleteTriggerButtonRight)
                                / 2,
                        (triggerTop + triggerBottom) / 2);
                deleteTriggerImage.draw(canvas);
                canvas.restore();
            } else {
                boundSize = Math.min(deleteTriggerImage.getIntrinsicHeight(),
                        roughBottom - roughTop);
                int triggerTop = c - boundSize / 2;
                int triggerBottom = c + boundSize / 2;
                deleteTriggerImage.setBounds(deleteTriggerButtonLeft,
                        triggerTop, deleteTriggerButtonRight, triggerBottom);
                deleteTriggerImage.draw(canvas);
            }
        }

        // With no edit flag set, the saved padding is written back, but only when the current
        // padding differs from it.
        if (!childDrawen) {

            Paddings paddings = paddingSaver.get(child);
            if (paddings == null) {
                paddings = new Paddings(child.getPaddingLeft(),
                        child.getPaddingRight());
                paddingSaver.put(child, paddings);
            }

            if (child.getPaddingLeft() != paddings.left
                    || child.getPaddingRight() != paddings.right) {
                child.setPadding(paddings.left, child.getPaddingTop(),
                        paddings.right, child.getPaddingBottom());
            }

            drawn = super.drawChild(canvas, child, drawingTime);
        }
        return drawn;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Positions at or past the inner adapter's count are the more row. Clicks there are
        // consumed and never reach the item click listener.
        if (mAdapter != null && position >= mAdapter.getCount()) {
            return true;
        } else {
            return super.performItemClick(view, position, id);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a DragAndDropAdapter is wrapped and tracked. Any other adapter goes straight to
        // ListView and leaves mAdapter as it was.
        if (adapter instanceof DragAndDropAdapter) {
            mAdapter = ((DragAndDropAdapter) adapter);
            mWrapAdapter = new WrappingAdapter(mAdapter);
            super.setAdapter(mWrapAdapter);
            if (mAdapter != null
                    && (mFlag & FLAG_ORDER_EDIT) == FLAG_ORDER_EDIT
                    && mAutoScrollThread == null) {
                mAutoScrollThread = new AutoScrollThread();
                mAutoScrollThread.start();
            }
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Mirrors the pull tracking in onTouchEvent so a pull that starts over a child is still
        // taken by the list. It changes only state and calls no refresh view callbacks.
        boolean intercepted = true;

        float y = ev.getY();
        float x = ev.getX();
        boolean orderEdit = (mFlag & FLAG_ORDER_EDIT) == FLAG_ORDER_EDIT;
        boolean deleteEdit = (mFlag & FLAG_DELETE_EDIT) == FLAG_DELETE_EDIT;

        boolean refreshEnable = refreshView != null && getAdapter() != null && mRefreshStatus != REFRESH_REFRESH_ING;

        if (orderEdit || deleteEdit) {
            // Entering an edit mode collapses any visible pull.
            if(mRefreshBottom > 0) {
                resetRefresh();
            }
        } else {
            // Unlike onTouchEvent, this path tracks the pull only while the list is scrolled to
            // its top.
            if(refreshEnable && isTop()) {
                switch(ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isTop()) {
                            mRefreshStatus = REFRESH_REFRESH_START;
                            mRefreshSx = x;
                            mRefreshSy = y;
                        } else {
                            mRefreshStatus = REFRESH_IDLE;
                            mRefreshBottom = 0;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release past the threshold is intercepted and the state stays
                        // OVER_THRESHOLD. Any other release clears the pull.
                        if(mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
                            return intercepted;
                        } else {
                            mRefreshBottom = 0;
                            mRefreshStatus = REFRESH_IDLE;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if(mRefreshStatus == REFRESH_REFRESH_START) {
                            // Pull distance is the current y minus the down y, clamped at 0. Down
                            // at 40 and now at 95 gives 55, which passes a threshold of 50.
                            mRefreshBottom = (int) (y - mRefreshSy);
                            if(mRefreshBottom < 0) mRefreshBottom = 0;
                            if(mRefreshBottom > mRefreshThreshold) {
                                mRefreshStatus = REFRESH_REFRESH_OVER_THRESHOLD;
                            }
                            if(mRefreshBottom > 0)
                                return intercepted;
                        } else  if(mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
                            mRefreshBottom = (int) (y - mRefreshSy);
                            if(mRefreshBottom < 0) mRefreshBottom = 0;
                            if(mRefreshBottom <= mRefreshThreshold) {
                                mRefreshStatus = REFRESH_REFRESH_START;
                            }
                            return intercepted;
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mRefreshBottom = 0;
                        mRefreshStatus = REFRESH_IDLE;
                        break;
                }
            }

            // Shifts the event up by the pull offset so its y matches content drawn shifted down.
            ev.offsetLocation(0, -mRefreshBottom);
        }

        intercepted = super.onInterceptTouchEvent(ev);

        return intercepted;
    }

    /**
     * True when there are no children, or when the first child is position 0 with its top at
     * exactly 0.
     */
    public boolean isTop() {
        if (getChildCount() > 0) {
            View v = getChildAt(0);
            if(v != null) {
                return (v.getTop() == 0 && getFirstVisiblePosition() == 0);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Adding or removing the more row changes the count by one. The wrapper notifies through the
     * inner adapter, which is where ListView's observers are registered.
     */
    public void setMoreEnable(boolean b) {
        mMoreEnable = b;
        if(mAdapter != null) {
            if(mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets the caller end a refresh. It does nothing when already idle, so it can be called
     * freely.
     */
    public void resetRefresh() {
        if(mRefreshStatus != REFRESH_IDLE) {
            mRefreshStatus = REFRESH_IDLE;
            mRefreshBottom = 0;

            if(refreshView != null) {
                refreshView.onFinishReloading();
            }
            invalidate();
        }
    }

    /**
     * Clears MORE_ING so the next time the more row scrolls into view it can fire onMore again.
     */
    public void resetMore() {
        mMoreStatus = MORE_IDLE;
        if(moreView != null) {
            moreView.onFinishReloading();
        }
        invalidate();
    }

    /**
     * Holds the content down by the full refresh view height and sets ING, which disables pull
     * handling until resetRefresh. refreshView must be set. When the view is not shown, the work
     * waits for the next onLayout.
     */
    public void performRefresh() {
        if(mRefreshStatus != REFRESH_REFRESH_ING) {
            if(isShown()) {
                mRefreshBottom = refreshView.getMeasuredHeight();
                mRefreshStatus = REFRESH_REFRESH_ING;
                refreshView.onReloading();
                if (mOnReloadingListener != null) {
                    mOnReloadingListener.onRefresh();
                }
                invalidate();
            } else {
                afterLayoutPerformRefresh = true;
            }
        }
    }

    /**
     * The pull handling here matches onInterceptTouchEvent but also drives the refresh view
     * callbacks and redraws. After it comes the edit-mode gesture handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        float x = ev.getX();
        int action = ev.getAction();
        boolean orderEdit = (mFlag & FLAG_ORDER_EDIT) == FLAG_ORDER_EDIT;
        boolean deleteEdit = (mFlag & FLAG_DELETE_EDIT) == FLAG_DELETE_EDIT;

        boolean refreshEnable = refreshView != null && getAdapter() != null && mRefreshStatus != REFRESH_REFRESH_ING;

        if (orderEdit || deleteEdit) {
            if(mRefreshBottom > 0) {
                resetRefresh();
            }
        } else {
            if(refreshEnable) {
                switch(ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isTop()) {
                            mRefreshStatus = REFRESH_REFRESH_START;
                            // The refresh view is told it is becoming visible as soon as a down
                            // lands at the top.
                            refreshView.onReloadingVisible();
                            mRefreshSx = x;
                            mRefreshSy = y;

                            invalidate();
                        } else {
                            mRefreshStatus = REFRESH_IDLE;
                            mRefreshBottom = 0;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
                            // Releasing past the threshold starts the refresh and consumes the
                            // event.
                            performRefresh();
                            return true;
                        } else {
                            if(mRefreshStatus != REFRESH_IDLE) {
                                mRefreshBottom = 0;
                                mRefreshStatus = REFRESH_IDLE;
                                invalidate();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if(mRefreshStatus == REFRESH_REFRESH_START) {
                            mRefreshBottom = (int) (y - mRefreshSy);
                            if(mRefreshBottom < 0) mRefreshBottom = 0;
                            if(mRefreshBottom > mRefreshThreshold) {
                                mRefreshStatus = REFRESH_REFRESH_OVER_THRESHOLD;
                                // Notified once, on crossing above the threshold.
                                refreshView.onReloadingIndicate();
                            }
                            if(mRefreshBottom > 0) {
                                invalidate();
                                return true;
                            }
                        } else  if(mRefreshStatus == REFRESH_REFRESH_OVER_THRESHOLD) {
                            mRefreshBottom = (int) (y - mRefreshSy);
                            if(mRefreshBottom < 0) mRefreshBottom = 0;
                            if(mRefreshBottom <= mRefreshThreshold) {
                                mRefreshStatus = REFRESH_REFRESH_START;
                                // Notified on dropping back to or below the threshold, so a pull
                                // can cross back and forth.
                                refreshView.onReloadingCancel();
                            }
                            invalidate();
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        if(mRefreshBottom != 0) {
                            mRefreshBottom = 0;
                            mRefreshStatus = REFRESH_IDLE;
                            refreshView.onReloadingCancel();
                            invalidate();
                        }
                        break;
                }
            }

            // Shifts the event up by the pull offset so the hit tests below use content
            // coordinates.
            ev.offsetLocation(0, -mRefreshBottom);
        }

        // Check is ListView editable or not
        if (!(orderEdit || deleteEdit)) {
            return super.onTouchEvent(ev);
        }
        // get list adapter
        if (getAdapter() == null) {
            return super.onTouchEvent(ev);
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // 어떤 View에서 Touch가 되었는지 식별하기 위해 Point를 저장해놓는다.
            int index = findChildIndex((int) y);
            int position = getFirstVisiblePosition() + index;
            if (deleteEdit) {
                // Delete trigger가 눌렸는지 확인한다.
                if (x > deleteTriggerButtonLeft
                        && x < deleteTriggerButtonRight) {
                    deleteTriggeredPressedPosition = position;
                    mStatus = STATUS_DELETE_TRIGGER_BUTTON_PRESSED;
                    invalidate();
                    return true;
                } else if (deleteTriggeredPosition == position
                        && x > deleteButtonLeft && x < deleteButtonRight) {
                    mStatus = STATUS_DELETE_BUTTON_PRESSED;
                    invalidate();
                    return true;
                }
            }

            // A down anywhere else closes any open delete button.
            deleteTriggeredPressedPosition = -1;
            deleteTriggeredPosition = -1;

            // The drag snapshot is copied out of the drawing cache before the cache is disabled,
            // since disabling drops it. dragRect spans the list width inside padding and the row's
            // current vertical extent.
            if (orderEdit && index >= 0 && checkOverEditButton((int) x)) {
                // 드래그를 시작한 위치를 저장해놓는다.
                dragPosition = position;
                View v = getChildAt(index);
                v.setDrawingCacheEnabled(true);
                Bitmap tmp = v.getDrawingCache();
                dragBitmap = Bitmap.createBitmap(tmp);
                v.setDrawingCacheEnabled(false);
                dragImage = new BitmapDrawable(dragBitmap);
                dragView = v;
                dragRect = new Rect();
                dragRect.left = getPaddingLeft();
                dragRect.right = getWidth() - getPaddingRight();
                dragRect.top = v.getTop();
                dragRect.bottom = v.getBottom();
                dragImage.setBounds(dragRect);
                mStatus = STATUS_DRAG_START;
                invalidate();
                // Drag가 시작됨을 알린다.
                mAdapter.startDrag(dragPosition);
                ly = y;
                // Restarts auto-scroll from the first visible row with a zero offset, and uses the
                // row height as the step after which it moves one row.
                mAutoScrollThread.setInitialCurrentPosition(getFirstVisiblePosition(), 0);
                mAutoScrollThread.setHeight(dragRect.height());

                // Still passes the down to ListView so its own touch tracking begins.
                return super.onTouchEvent(ev);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            if (mStatus == STATUS_DELETE_TRIGGER_BUTTON_PRESSED) {
                // Completing a trigger tap opens that row's delete button.
                deleteTriggeredPosition = deleteTriggeredPressedPosition;
                deleteTriggeredPressedPosition = -1;
                mStatus = STATUS_IDLE;
                invalidate();
                return true;
            } else if (mStatus == STATUS_DELETE_BUTTON_PRESSED) {
                // Adapter의 delete를 호출한다.
                mAdapter.delete(deleteTriggeredPosition);
                mStatus = STATUS_IDLE;
                deleteTriggeredPosition = -1;
                invalidate();
                return true;
            } else if (mStatus == STATUS_DRAG_START) {
                // The drop lands on the child under the release point, offset by the first visible
                // position.
                int index = findChildIndex((int) y);
                mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_STOP);
                int nPos = getFirstVisiblePosition() + index;
                mAdapter.drop(nPos);
                dragRect = null;
                dragImage = null;
                dragView = null;
                mStatus = STATUS_IDLE;
                // Recycled only after dragImage is cleared, so draw no longer paints it.
                dragBitmap.recycle();
                invalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mStatus == STATUS_DRAG_START) {
                if (mAutoScrollThread != null) {
                    mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_STOP);
                }
                // A cancelled drag drops at the last position the row reached.
                mAdapter.drop(dragPosition);
                dragRect = null;
                dragImage = null;
                dragView = null;
                dragBitmap.recycle();
            }
            deleteTriggeredPressedPosition = -1;
            mStatus = STATUS_IDLE;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE: {
            int index = findChildIndex((int) y);
            int pos = getFirstVisiblePosition() + index;
            // Sliding off the pressed row cancels the pending trigger or delete tap, so the
            // following ACTION_UP does nothing.
            if (mStatus == STATUS_DELETE_TRIGGER_BUTTON_PRESSED
                    && deleteTriggeredPressedPosition != pos) {
                mStatus = STATUS_IDLE;
            }
            if (mStatus == STATUS_DELETE_BUTTON_PRESSED) {
                if (deleteTriggeredPosition != pos) {
                    mStatus = STATUS_IDLE;
                }
            } else if (mStatus == STATUS_DRAG_START) {
                // moveItem reads ly, which here still holds the previous event's y because ly is
                // updated after this switch.
                moveItem();
                scrollYOnDrag(y);
                invalidate();
            }
            break;
        }
        }

        ly = y;

        // Any active edit gesture consumes the event, so ListView does not scroll meanwhile.
        if (mStatus != STATUS_IDLE) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    OnScrollListener outerListener;

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener for innerListener to forward to.
        outerListener = l;
    }

    OnScrollListener innerListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (outerListener != null) {
                outerListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Fires when the last item is visible and the last child is the more row, and not
            // while a load is already running. With 20 rows plus the more row, first=14 and
            // visible=7 give 21, so child 6 is checked.
            if (moreView != null && mMoreEnable && (totalItemCount == firstVisibleItem
                            + visibleItemCount)) {
                View v = getChildAt(visibleItemCount - 1);
                if (v != null && v.equals(moreView)
                        && mMoreStatus != MORE_ING) {
                    mMoreStatus = MORE_ING;

                    moreView.onReloading();
                    if (mOnReloadingListener != null) {
                        mOnReloadingListener.onMore();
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
     * Picks the scroll zone from y against the list's inner height h. With h=600: y<100 scrolls up
     * at 12, y<150 up at 6, y>500 down at 12, y>450 down at 6, and anything else stops.
     */
    private void scrollYOnDrag(float y) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float m = y - getPaddingTop();
        if (m < 0) {
            m = 0;
        } else if (m > h) {
            m = h;
        }
        if (y < h / 6) {
            mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_UP);
            mAutoScrollThread.setSpeed(12);
        } else if (y < h / 4) {
            mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_UP);
            mAutoScrollThread.setSpeed(6);
        } else if (y > h * 5 / 6) {
            mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_DOWN);
            mAutoScrollThread.setSpeed(12);
        } else if (y > h * 3 / 4) {
            mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_DOWN);
            mAutoScrollThread.setSpeed(6);
        } else {
            mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_STOP);
        }
    }

    /**
     * Every 20 ms it steps a pixel offset by speed, and once the offset passes the row height it
     * resets and moves currentPosition by one row. It posts setSelectionFromTop and moveItem to
     * the UI thread each tick. With speed 12 and height 96, the offset passes 96 on the ninth
     * tick.
     */
    public class AutoScrollThread extends Thread {
        public static final int DIRECTION_STOP = 0;
        public static final int DIRECTION_UP = 1;
        public static final int DIRECTION_DOWN = 2;
        /**
         * volatile because the UI thread writes these fields while this thread reads them.
         */
        volatile int currentPosition;
        volatile int drag;
        volatile int height;
        volatile int speed;
        volatile int direction = DIRECTION_STOP;
        int interval = 20;
        volatile boolean alive = true;

        /**
         * Scrolling starts from currentPos with a zero pixel offset.
         */
        public void setInitialCurrentPosition(int currentPos, int drag) {
            this.currentPosition = currentPos;
            this.drag = 0;
        }

        public void setHeight(int h) {
            height = h;
        }

        public void setSpeed(int s) {
            speed = s;
        }

        @Override
        public void run() {
            super.run();
            while (alive) {
                try {
                    // An interrupt only cuts the sleep short. The loop ends only through kill.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                }
                switch (direction) {
                case DIRECTION_STOP:
                    // moveItem is posted even when stopped. It returns at once unless a drag is
                    // active.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            moveItem();
                        }

                    });
                    break;
                case DIRECTION_UP:
                    drag += speed;
                    // Scrolling up stops advancing at position 0, though the offset keeps cycling.
                    if (drag > height) {
                        drag = 0;
                        if (currentPosition != 0) {
                            currentPosition--;
                        }
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setSelectionFromTop(currentPosition, drag);
                            moveItem();
                        }
                    });
                    break;
                case DIRECTION_DOWN:
                    drag -= speed;
                    if (drag < -height) {
                        drag = 0;
                        // Scrolling down advances only while currentPosition plus the visible
                        // child count is at most ListView's count plus one. That count includes
                        // the more row when it is shown.
                        if (currentPosition + getChildCount() <= getCount() + 1) {
                            currentPosition++;
                        }
                    }
                    // The same bound gates the post, so past the end nothing is scrolled.
                    if (currentPosition + getChildCount() <= getCount() + 1) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setSelectionFromTop(currentPosition, drag);
                                moveItem();
                            }
                        });
                    }
                    break;
                }
            }
        }

        public void setDirection(int i) {
            direction = i;
        }

        public boolean isThreadAlive() {
            return alive;
        }

        public void kill() {
            alive = false;
        }
    }

    /**
     * Centres the snapshot on ly and keeps it inside the view. An odd height adds a pixel to the
     * bottom, so height 81 at ly 200 gives 160 to 241, and ly 20 clamps to 0 to 81.
     */
    private void moveItem() {
        if (mStatus == STATUS_DRAG_START && dragImage != null) {
            int height = dragRect.height();
            int top = (int) (ly - height / 2);
            int bottom = (int) (ly + height / 2);
            if (height % 2 != 0) {
                // 홀수인 경우에 대한 처리
                bottom++;
            }
            if (top < 0) {
                top = 0;
                bottom = height;
            }
            if (bottom > getHeight()) {
                top = getHeight() - height;
                bottom = getHeight();
            }
            dragRect.top = top;
            dragRect.bottom = bottom;
            dragImage.setBounds(dragRect);
            int index = findChildIndex((int) ly);
            int nPos = getFirstVisiblePosition() + index;
            // The adapter hears only about actual changes of the row under the finger, and each
            // call starts from the last reported position.
            if (dragPosition != nPos) {
                // 화면상 Drag가 보이는 위치로 항목을 이동 시킨다.
                mAdapter.drag(dragPosition, nPos);
                dragPosition = nPos;
            }
        }
    }

    // 해당 point가 edit button 사각형을 지나가는 가의 여부를 체크한다.
    boolean checkOverEditButton(int x) {
        if (x > orderEditButtonLeft && x < orderEditButtonRight) {
            return true;
        }
        return false;
    }

    // Caution! index is child view index, not base model's item index
    int findChildIndex(int y) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                if (y <= v.getBottom()) {
                    return i;
                }
            }
            return childCount - 1;
        }
        return -1;
    }

    /**
     * A row view's original left and right padding, saved before drawChild changes it.
     */
    class Paddings {
        int left;
        int right;

        public Paddings(int left, int right) {
            super();
            this.left = left;
            this.right = right;
        }
    }

    /**
     * Shows the inner adapter's rows and, when a more view is set and enabled, appends it as one
     * extra final row. Every other call is delegated.
     */
    private class WrappingAdapter implements ListAdapter {
        DragAndDropAdapter mInnerAdapter;

        public WrappingAdapter(DragAndDropAdapter adapter) {
            mInnerAdapter = adapter;
        }

        @Override
        public int getCount() {
            if (moreView != null && mMoreEnable) {
                // One extra position for the more row.
                return mInnerAdapter.getCount() + 1;
            } else {
                return mInnerAdapter.getCount();
            }
        }

        @Override
        public Object getItem(int position) {
            if (moreView != null && mMoreEnable) {
                if (position >= mInnerAdapter.getCount()) {
                    return moreView;
                } else {
                    return mInnerAdapter.getItem(position);
                }
            } else {
                return mInnerAdapter.getItem(position);
            }
        }

        @Override
        public long getItemId(int position) {
            if (moreView != null && mMoreEnable
                    && position >= mInnerAdapter.getCount()) {
                // The more row reports id 0 regardless of the inner adapter's ids.
                return 0;
            } else {
                return mInnerAdapter.getItemId(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (moreView != null && mMoreEnable) {
                if (position >= mInnerAdapter.getCount()) {
                    // The same moreView instance is returned every time, and convertView is
                    // ignored for it.
                    return moreView;
                } else {
                    return mInnerAdapter
                            .getView(position, convertView, parent);
                }
            } else {
                return mInnerAdapter.getView(position, convertView, parent);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (moreView != null && mMoreEnable
                    && position >= mInnerAdapter.getCount()) {
                return MORE_TYPE;
            } else {
                return mInnerAdapter.getItemViewType(position);
            }
        }

        @Override
        public int getViewTypeCount() {
            if (moreView != null && mMoreEnable) {
                // An inner count of 0 or -1 is treated as one type, so the more row makes 2.
                if (mInnerAdapter.getViewTypeCount() == -1
                        || mInnerAdapter.getViewTypeCount() == 0) {
                    return 2;
                } else {
                    return mInnerAdapter.getViewTypeCount() + 1;
                }
            } else {
                return mInnerAdapter.getViewTypeCount();
            }
        }

        @Override
        public boolean hasStableIds() {
            return mInnerAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            // Reports only the inner adapter's rows, so a list whose only row is the more row
            // counts as empty.
            return mInnerAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers attach to the inner adapter, so its change notifications reach ListView
            // directly.
            mInnerAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInnerAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because the more row is disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (moreView != null && mMoreEnable
                    && position >= mInnerAdapter.getCount()) {
                return false;
            } else {
                // A row is enabled if the inner adapter enables all rows or this position.
                return (mInnerAdapter.areAllItemsEnabled() || mInnerAdapter
                        .isEnabled(position));
            }
        }

        public void notifyDataSetChanged() {
            Method m;
            try {
                // Calls a public no-argument notifyDataSetChanged on the inner adapter's class by
                // reflection. If the lookup or the call throws, the exception is swallowed and
                // nothing is notified.
                m = mInnerAdapter.getClass().getMethod("notifyDataSetChanged");
                m.invoke(mInnerAdapter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 아이템의 드래그 앤 드롭 이벤트를 받기 위한 리스너
     *
     */
    public static interface OnDragAndDropListener {
        /**
         * 드래그가 시작됨을 알린다.
         *
         * @param position
         *            드래그가 시작된 아이템의 위치를 의미한다.
         */
        public void onDragStart(int position);

        /**
         * 드래그된 아이템의 위치가 변경됨을 알린다.
         *
         * @param originalPosition
         *            기존 위치
         * @param nowPosition
         *            현재 위치
         */
        public void onDragLocationChange(int originalPosition, int nowPosition);

        /**
         * 아이템이 Drop되었음 알린다.
         *
         * @param originPosition
         *            드래그 되기 전 오리지널 위치
         * @param modifiedPosition
         *            드롭되어 변경된 위치
         */
        public void onDrop(int originPosition, int modifiedPosition);

    }

    public void setOnDragAndDropListener(OnDragAndDropListener l) {
        mDragListener = l;
    }

    /**
     * onRefresh is called from performRefresh, and onMore when the more row becomes the last
     * visible child.
     */
    public static interface OnReloadingListener {
        public void onRefresh();
        public void onMore();
    }

    public void setOnReloadingListener(OnReloadingListener l) {
        mOnReloadingListener = l;
    }

    /**
     * The argument is not read, and the whole list is redrawn.
     */
    public void updateReloadingView(ReloadingView reloadingView) {
        invalidate();
    }
}
