/*
 * A GridView that, in edit mode, lets the user long-press a cell and drag it to a new place. A
 * long click copies the cell into a bitmap and sets dragStatus to DRAG_START. Touch moves then
 * re-centre that image under the finger and report each new cell to the DragAndDropAdapter through
 * startDrag, drag and drop. While edit mode is on, an AutoScrollThread polls every 20 ms and posts
 * scroll and move steps to the UI thread when the finger is near the top or bottom edge. Edit mode
 * also paints an edit icon on each cell. setAdapter must receive a DragAndDropAdapter before any
 * drag.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import kr.co.branetor.kplayer.tab.R;

public class DragAndDropGridView extends GridView {
		
	/**
	 * Values for setDragAndDropMode; only MODE_EDIT enables dragging and the per-cell edit icon.
	 */
	public final static int MODE_DEFAULT = 0;
	public final static int MODE_EDIT = 1;
	
	public final static int DRAG_IDLE = 0;
	public final static int DRAG_START = 1;
	
	private int mMode = MODE_DEFAULT;
	/**
	 * Holds DRAG_START from an edit-mode long click until ACTION_UP or ACTION_CANCEL resets it to
	 * DRAG_IDLE.
	 */
	int dragStatus;
	
	View dragView;
	/**
	 * Adapter position the dragged item currently occupies; it follows the finger, so it is the
	 * "from" argument of the next adapter.drag call.
	 */
	int dragPosition = -1;
	
	/**
	 * Only called in default mode, since the inner listener is the one registered with the
	 * superclass.
	 */
	OnItemLongClickListener mOutterItemLongClickListener;
	OnDragAndDropListener mDragListener;
	
	Drawable dragImage;
	private Bitmap dragBitmap; 
	Rect dragRect;
	DragAndDropAdapter mAdapter;
	
	/**
	 * Computed by refreshNumColumns; the auto-scroll thread steps its row counter by this amount.
	 */
	int mNumColumns;
	int mRequestedColumnWidth;
	int mRequestedNumColumns;
	int mRequestedHorizontalSpacing = 0;
	
	/**
	 * Last touch point; moveItem centres the dragged image on it.
	 */
	float lx = -1, ly = -1;
	
	protected AutoScrollThread mAutoScrollThread;
	
	public DragAndDropGridView(Context context) {
		this(context, null);
	}

	public DragAndDropGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		orderEditButtonImage = context.getResources().getDrawable(R.drawable.icon_collection_edit);
		buttonRightMargin = 10;
		
		// Goes to super directly, because this class's override only stores the caller's listener.
		super.setOnItemLongClickListener(mInnerItemLongClickListener);
	}
	
	/**
	 * Touch and long-click handling in edit mode call mAutoScrollThread directly, so edit mode
	 * must have a running thread. Default mode stops it and drops the reference, as does detaching
	 * until the view is attached again.
	 */
	public void setDragAndDropMode(int mode){
		mMode = mode;
		switch(mode){
		case MODE_DEFAULT:
			if (mAutoScrollThread != null) {
				mAutoScrollThread.kill();
			}
			mAutoScrollThread = null;
			break;
		case MODE_EDIT:
			mAutoScrollThread = new AutoScrollThread();
			mAutoScrollThread.start();
			break;
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mMode == MODE_EDIT && mAutoScrollThread == null) {
			mAutoScrollThread = new AutoScrollThread();
			mAutoScrollThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAutoScrollThread != null) {
			mAutoScrollThread.kill();
		}
		mAutoScrollThread = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getMode(){
		return mMode;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// The image is painted after the children, so the dragged copy appears above the grid.
		if(dragStatus==DRAG_START && dragImage!=null){
			dragImage.draw(canvas);
			canvas.saveLayerAlpha(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom, 0x50, Canvas.ALL_SAVE_FLAG);			
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	Drawable orderEditButtonImage;
	int buttonRightMargin;
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int itemTop = child.getTop();
		int itemBottom = child.getBottom();
		int itemLeft = child.getLeft();
		boolean more = false;
		if(getMode() == DragAndDropGridView.MODE_EDIT){
			// The icon is clamped to the cell height; a 48 px icon on a 40 px cell is drawn 40 px
			// tall.
			int buttonHeight = Math.min(orderEditButtonImage.getIntrinsicHeight(), itemBottom - itemTop);
			int buttonTop = itemTop;
			int buttonBottom = buttonTop + buttonHeight;
			
			int buttonWidth = orderEditButtonImage.getIntrinsicWidth();
			int buttonLeft = itemLeft;
			int buttonRight = buttonLeft + buttonWidth;
			// The child is drawn first so the icon overlays its top-left corner.
			more = super.drawChild(canvas, child, drawingTime);

			orderEditButtonImage.setBounds(buttonLeft, buttonTop, buttonRight, buttonBottom);
			orderEditButtonImage.draw(canvas);
		}else{
			more = super.drawChild(canvas, child, drawingTime);
		}
		return more;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Drag callbacks go through mAdapter, so any other adapter type is rejected.
		if(!(adapter instanceof DragAndDropAdapter)) throw new IllegalArgumentException("need DragAndDropAdapter");
		this.mAdapter = (DragAndDropAdapter)adapter;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if(getMode() == MODE_EDIT && getAdapter() != null){
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Down is passed to GridView so it can detect the long press that starts a drag.
				lx = x; ly = y;
				return super.onTouchEvent(ev);				
			case MotionEvent.ACTION_MOVE:
				if(dragStatus == DRAG_START){
					scrollYOnDrag(y);
					lx = x; ly = y;
					moveItem();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragStatus == DRAG_START) {
					int tPos = pointToPosition((int) x, (int) y) - getFirstVisiblePosition();
					mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_STOP);
					
					// nPos equals pointToPosition's result; over a gap it is
					// AdapterView.INVALID_POSITION (-1) and reaches drop unchanged.
					int nPos = getFirstVisiblePosition() + tPos;
					mAdapter.drop(nPos);
					
					dragRect = null;
					dragImage = null;
					dragView = null;
					dragStatus = DRAG_IDLE;
					// The bitmap is a private copy made on long click, so it is recycled once
					// nothing draws it.
					dragBitmap.recycle();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragStatus == DRAG_START) {
					if (mAutoScrollThread != null) {
						mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_STOP);
					}
					// A cancelled drag drops at the last position the item reached.
					mAdapter.drop(dragPosition);
					dragRect = null;
					dragImage = null;
					dragView = null;
					dragStatus = DRAG_IDLE;
					dragBitmap.recycle();
					invalidate();
				}
				break;

			default:
				break;
			}
			lx = x; ly = y;
			return (dragStatus==DRAG_START) ? true /* DragStatus 인 경우 touch 이벤트를 소비한다. */
					: super.onTouchEvent(ev);
		}else{
			return super.onTouchEvent(ev);
		}
	}
	
	OnItemLongClickListener mInnerItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,	int position, long id) {
			if(getMode()==MODE_EDIT){
				int index = position-getFirstVisiblePosition();
				// index is the child slot among visible cells, so dragPosition ends up equal to
				// position.
				dragPosition = getFirstVisiblePosition()+index;
				View v = getChildAt(index);
				v.setDrawingCacheEnabled(true);
				Bitmap tmp = v.getDrawingCache();
				
				// The drawing cache is copied before it is disabled, so the image survives after
				// the cache is turned off.
				dragBitmap = Bitmap.createBitmap(tmp);
				v.setDrawingCacheEnabled(false);
				dragImage = new BitmapDrawable(dragBitmap);

				dragView = v;
				dragRect = new Rect();
				dragRect.left = v.getLeft();
				dragRect.right = v.getRight();
				dragRect.top = v.getTop();
				dragRect.bottom = v.getBottom();
				dragImage.setBounds(dragRect);

				dragStatus = DRAG_START;
				invalidate();

				mAdapter.startDrag(dragPosition);
				
				// The thread starts counting rows from the first visible position, and one cell
				// height of scrolling counts as one row.
				mAutoScrollThread.setInitialCurrentPosition(getFirstVisiblePosition(), 0);
				mAutoScrollThread.setHeight(dragRect.height());
				return true;
			}else{
				return (mOutterItemLongClickListener!=null) 
						? mOutterItemLongClickListener.onItemLongClick(parent, view, position, id) : false;
			}
		}		
	};
	
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOutterItemLongClickListener = listener;
	}


	private void scrollYOnDrag(float y) {

		// Worked example with a padded height of 1000: y < 100 scrolls up at 12, y < 200 up at 6,
		// y > 900 down at 12, y > 800 down at 6, and anything else stops.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();

		float modifiedY = y - getPaddingTop();
		if (modifiedY < 0) {
		} else if (modifiedY > height) {
		}

		if (y < ((height / 10))) {

			mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_UP);
			mAutoScrollThread.setSpeed(12);

		} else if (y < (height / 5 )) {

			mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_UP);
			mAutoScrollThread.setSpeed(6);
					
		} else if (y > (height * 9 )/10) {

			mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_DOWN);
			mAutoScrollThread.setSpeed(12);
					
		} else if (y > (height * 4 )/5 ) {

			mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_DOWN);
			mAutoScrollThread.setSpeed(6);
					
		} else {
			mAutoScrollThread.setDirection(AutoScrollThread.DIRECTION_STOP);
		}
	}
	
	private void moveItem(){
		if (dragStatus == DRAG_START && dragImage != null) {
			int height = dragRect.height();
			int width = dragRect.width();
			// The rect keeps its size and is re-centred; a 200x100 image at (300,400) becomes left
			// 200, right 400, top 350, bottom 450.
			int left = (int) (lx - width / 2);
			int right = (int) (lx + width / 2);
			int top = (int) (ly - height / 2);
			int bottom = (int) (ly + height / 2);
			dragRect.left = left;
			dragRect.right = right;
			dragRect.top = top;
			dragRect.bottom = bottom;
			dragImage.setBounds(dragRect);
			
			int tPos = pointToPosition((int) lx, (int) ly) - getFirstVisiblePosition();

			int nPos = getFirstVisiblePosition() + tPos;
			// A negative nPos means the finger is over no cell. Otherwise the adapter moves the
			// item, and dragPosition follows so the next move starts from the new spot.
			if (nPos >= 0 && dragPosition != nPos) {
				mAdapter.drag(dragPosition, nPos);
				dragPosition = nPos;
			}
		}		
	}
	
    public void setHorizontalSpacing(int horizontalSpacing) {
    	super.setHorizontalSpacing(horizontalSpacing);
        // GridView keeps the requested spacing, width and column count to itself, so they are
        // mirrored here for refreshNumColumns.
        mRequestedHorizontalSpacing = horizontalSpacing;

        if (mRequestedNumColumns == AUTO_FIT) {
            refreshNumColumns();
        }
    }
    
    public void setColumnWidth(int columnWidth) {
    	super.setColumnWidth(columnWidth);
        mRequestedColumnWidth = columnWidth;

        if (mRequestedNumColumns == AUTO_FIT) {
            refreshNumColumns();
        }
    }
    
    public void setNumColumns(int numColumns) {
    	super.setNumColumns(numColumns);
        mRequestedNumColumns = numColumns;
        refreshNumColumns();
    }
	
    private void refreshNumColumns() {
        int availableSpace = getWidth() - getPaddingRight() - getPaddingLeft();
        
        if (mRequestedNumColumns == AUTO_FIT) {
            if (mRequestedColumnWidth > 0) {

                // Worked example: 1000 px of space, 10 px spacing and 240 px columns give
                // (1000+10)/(240+10) = 4 columns.
                mNumColumns = (availableSpace + mRequestedHorizontalSpacing) /
                        (mRequestedColumnWidth + mRequestedHorizontalSpacing);
            } else {
                // AUTO_FIT with no column width is assumed to mean 2 columns.
                mNumColumns = 2;
            }
        } else {
            mNumColumns = mRequestedNumColumns;
        }

        // At least one column is kept, so the auto-scroll row step is never zero.
        if (mNumColumns <= 0) {
            mNumColumns = 1;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }
    
    public void setOnDragAndDropListener(OnDragAndDropListener listener){
    	mDragListener = listener;
    }

	public interface OnDragAndDropListener{
		void onDragStart(int position);
		void onDragLocationChange(int previous, int current);
		void onDrop(int to, int from);
	}
	
	/**
	 * Runs a loop until kill; every interval ms it acts on the current direction, touching the
	 * view only through post so scrolling and moveItem run on the UI thread. drag accumulates
	 * scrolled pixels, and each time it passes one cell height currentPosition moves by one row.
	 */
	public class AutoScrollThread extends Thread{
		int currentPosition;
		int drag;
		int height;
		
		int speed;
		int direction = DIRECTION_STOP;
		int interval = 20;
		/**
		 * volatile so a kill from the UI thread is seen by the loop.
		 */
		volatile boolean alive = true;
		
		public final static int DIRECTION_STOP = 0;
		public final static int DIRECTION_UP = 1;
		public final static int DIRECTION_DOWN = 2;

		public void setInitialCurrentPosition(int pos, int drag){
			currentPosition = pos;
			this.drag = 0;
		}
		
		public void setHeight(int height){
			this.height = height;
		}
		
		public void setSpeed(int speed){
			this.speed = speed;
		}
		
		@Override
		public void run() {
			super.run();

			while(alive){
				try {
					sleep(interval);
				} catch (InterruptedException e) {
				}
				switch(direction){
				case DIRECTION_DOWN:
					drag -= speed;
					if(drag < -height){
						drag = 0;
						// Downward rows advance only while currentPosition plus the visible child
						// count is below the item count plus two rows; with 30 items, 3 columns
						// and 12 children that is while currentPosition < 24.
						if((currentPosition+getChildCount()) < getCount()+(mNumColumns*2))
							currentPosition+=mNumColumns;
					}
					if((currentPosition + getChildCount()) < (getCount()+(mNumColumns*2))){
						post(new Runnable() {
							
							@Override
							public void run() {
								smoothScrollBy(speed, interval);
								moveItem();
							}
						});
					}
					break;
				case DIRECTION_STOP:
					// Even when stopped, moveItem is posted each tick, so the drop target is
					// rechecked while the grid settles.
					post(new Runnable() {
						
						@Override
						public void run() {
							moveItem();
						}
					});
					break;
				case DIRECTION_UP:
					drag += speed;
					if(drag > (height)){
						drag = 0;
						// The upward row counter stops changing once it reaches 0.
						if(currentPosition != 0)
							currentPosition-=mNumColumns;
					}
					post(new Runnable() {
						
						@Override
						public void run() {
							smoothScrollBy(-speed, interval);
							moveItem();
						}
					});
					break;
					
				}
			}
		}
		
		public void setDirection(int direction){
			this.direction = direction;
		}
		
		public boolean isThreadAlive(){
			return alive;
		}
		
		public void kill(){
			this.alive = false;
		}
	} 
}
