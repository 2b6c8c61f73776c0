/*
 * A vertical container that slides its SubMenuView children in and out by changing its own top
 * padding. When open, the top padding is originPaddingTop; when closed, it is minus the measured
 * height and the layout is GONE. addView, removeView and removeAllViews keep subMenus in step with
 * the children and hand each tracked child the shared MenuView. An animated open or close sets
 * mOpen, mInAnimation and a start time, then starts mHandler, which re-sends itself each frame and
 * moves the padding in proportion to elapsed time until mAnimationDuration has passed.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.co.branetor.kplayer.tab.R;

public class SubMenuLayout extends LinearLayout {
	/**
	 * Holds only the SubMenuView children, in the order they were added; open and close use its
	 * size to decide whether there is anything to show.
	 */
	ArrayList<SubMenuView> subMenus = new ArrayList<SubMenuView>();
	MenuView menu;
	boolean firstMeasure = false;
	
	int mTransition;
	/**
	 * Length of an animated open or close, in milliseconds.
	 */
	int mAnimationDuration = 500;
	/**
	 * Size from the last measure pass outside an animation; the closed position shifts the content
	 * up by exactly mMeasuredHeight.
	 */
	int mMeasuredHeight, mMeasuredWidth;
	Runnable openTask = new Runnable() {
		@Override
		public void run() {
		}
	};
	private boolean mInAnimation = false;
	long mAnimationStartTime = -1;
	/**
	 * Holds the target state, set as soon as open or close starts, so during an animation it gives
	 * the direction mHandler moves in.
	 */
	private boolean mOpen = false;
	
	/**
	 * Top padding of the open position; -1 means not yet captured, in which case the constructor,
	 * open and close copy the current top padding.
	 */
	int originPaddingTop = -1;
	public SubMenuLayout(Context context) {
		this(context, null);
	}
	
	public SubMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(VERTICAL);

		// Field initializers have already run, so this is still -1 here and the padding from XML
		// attributes is captured.
		if (originPaddingTop < 0) {
			originPaddingTop = getPaddingTop();
		}
	}
	
	/**
	 * Only records the open-position padding; the visible padding changes on the next open,
	 * measure pass or open animation frame.
	 */
	public void setPaddingTop(int paddingTop) {
		originPaddingTop = paddingTop;
	}
	
	/**
	 * Children added later get the menu in addView, so both paths keep every tracked child
	 * pointing at the same MenuView.
	 */
	void setMenu(MenuView view) {
		menu = view;
		for (SubMenuView sub : subMenus) {
			sub.setMenu(menu);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Skipping during an animation keeps mHandler's frame padding from being reset and keeps
		// the stored size fixed for the frame formulas.
		if (mInAnimation) return;
		mMeasuredHeight = getMeasuredHeight();
		mMeasuredWidth = getMeasuredWidth();

		// initialize position.
		if (mOpen) {
			// A measure pass outside an animation snaps to the final position. During an
			// animation mHandler sets the padding.
			mInAnimation = false;
			setPadding(getPaddingLeft(), originPaddingTop, getPaddingRight(), getPaddingBottom());
		} else {
			mInAnimation = false;
			setPadding(getPaddingLeft(), -mMeasuredHeight, getPaddingRight(), getPaddingBottom());
			setVisibility(GONE);
		}
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		
		// Other child types are laid out normally but are not tracked, so they alone do not make
		// open show anything.
		if (child instanceof SubMenuView) {
			for (int i = 0; i < subMenus.size(); i++) {
				View view = subMenus.get(i);
			}
			child.setBackgroundResource(R.drawable.btn_gnb_submenu);
			subMenus.add((SubMenuView) child);
			((SubMenuView)child).setMenu(menu);
			
		}
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		// indexOf gives -1 for an untracked view; when the last of two or more tracked items goes,
		// the one before it becomes the new last and gets the sub-menu background.
		int index = subMenus.indexOf(view);
		if (index > 0 && index == subMenus.size()-1) {
			View item = subMenus.get(index-1);
			item.setBackgroundResource(R.drawable.btn_gnb_submenu);
		}
		if (view instanceof SubMenuView) {
			subMenus.remove((SubMenuView) view);
			((SubMenuView)view).setMenu(null);
		}
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		for (SubMenuView view : subMenus) {
			view.setMenu(null);
		}
		subMenus.clear();
	}
	
	public boolean isOpen() {
		return mOpen;
	}
	
	public void close() {
		this.close(false);
	}
	
	public void open() {
		this.open(false);
	}
	
	public void open(boolean animate) {
		// With no sub-menus the layout stays hidden, but mOpen still becomes true, so isOpen
		// reports true.
		if (subMenus.size() == 0) {
			setVisibility(GONE);
			mOpen = true;
		} else {
			if (originPaddingTop < 0) {
				originPaddingTop = getPaddingTop();
			}
			// A second animated open during an open animation is ignored; an open during a close
			// animation restarts the timer and climbs from the fully closed offset.
			if (mInAnimation && mOpen) return;
			setVisibility(VISIBLE);

			// immediately movement
			if (animate == false) {
				mOpen = true;
				setPadding(getPaddingLeft(), originPaddingTop, getPaddingRight(), getPaddingBottom());
				invalidate();
			} else {
				mOpen = true;
				mInAnimation = true;
				// The start time plus message 0 starts mHandler's loop, which keeps running until
				// the duration has passed.
				mAnimationStartTime = System.currentTimeMillis();
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
	public void close(boolean animate) {
		if (subMenus.size() == 0) {
			setVisibility(GONE);
			mOpen = false;
		} else {
			if (originPaddingTop < 0) {
				originPaddingTop = getPaddingTop();
			}
			// Unlike open, this never makes the layout visible, and the non-animated branch below
			// does not set GONE.
			if (mInAnimation && mOpen == false) return;

			// immediately movement
			if (animate == false) {
				mOpen = false;
				setPadding(getPaddingLeft(), -mMeasuredHeight, getPaddingRight(), getPaddingBottom());
			} else {
				mOpen = false;
				mInAnimation = true;
				mAnimationStartTime = System.currentTimeMillis();
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Each message is one animation frame; the no-argument Handler posts to the looper of the
	 * thread that built this view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 고정 기간 동안 총 몇 %(ratio)를 진행 했는가 구한다.
			if (!mInAnimation) {
				// 완전히 열었거나 닫았을 때
				if (mOpen) {
					mInAnimation = false;
					setPadding(getPaddingLeft(), originPaddingTop, getPaddingRight(), getPaddingBottom());
				} else {
					mInAnimation = false;
					setPadding(getPaddingLeft(), -mMeasuredHeight, getPaddingRight(), getPaddingBottom());
					setVisibility(GONE);
				}
			} else if (mOpen) {		
				long curTime = System.currentTimeMillis();
				long dt = curTime - mAnimationStartTime;
				// Once the duration has passed, the padding snaps to the exact open value instead
				// of the last computed fraction.
				if (dt > mAnimationDuration) {
					mInAnimation = false;
					setPadding(getPaddingLeft(), originPaddingTop, getPaddingRight(), getPaddingBottom());
				} else {
					// The next frame is queued before this one's padding is applied, so frames
					// follow as fast as the queue delivers them.
					sendEmptyMessage(0);
					// With height 300, originPaddingTop 0 and dt 250 of 500 ms, tmpHeight is 150
					// and the top padding becomes -150.
					int tmpHeight = (int) ((float)(mMeasuredHeight + originPaddingTop)*dt/mAnimationDuration);
					setPadding(getPaddingLeft(), -mMeasuredHeight + tmpHeight, getPaddingRight(), getPaddingBottom());
				}

			} else {
				long curTime = System.currentTimeMillis();
				long dt = curTime - mAnimationStartTime;
				// At the end of a close, the scroll is reset and the layout is hidden, so the
				// collapsed view takes no space.
				if (dt > mAnimationDuration) {
					mInAnimation = false;
					setPadding(getPaddingLeft(), -mMeasuredHeight, getPaddingRight(), getPaddingBottom());
					scrollTo(0, 0);
					setVisibility(GONE);
				} else {
					sendEmptyMessage(0);
					// With height 300 and dt 100 of 500 ms, tmpPadding is 60 and the top padding
					// is -60; the close starts from 0 rather than from originPaddingTop.
					int tmpPadding = (int) ((float)mMeasuredHeight*dt/mAnimationDuration);
					setPadding(getPaddingLeft(), -tmpPadding, getPaddingRight(), getPaddingBottom());
				}
			} 
		}
	};
}
