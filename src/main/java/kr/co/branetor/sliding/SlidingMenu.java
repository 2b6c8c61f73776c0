package kr.co.branetor.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kr.co.branetor.kplayer.tab.R;

/**
 * A content view that slides sideways over the menus lying behind it. The menu sits under the
 * left edge and the secondary menu under the right edge, each behind width wide (by default
 * R.dimen.slidingmenu_width). showMenu moves the content right by that width, showSecondaryMenu
 * moves it left, and showContent moves it back; the listeners hear when a slide has ended.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Called when a menu has slid fully open.
	 */
	public interface OnOpenedListener {
		public void onOpened();
	}

	/**
	 * Called when the content has slid back over the menus.
	 */
	public interface OnClosedListener {
		public void onClosed();
	}

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;
	private static final int SLIDE_DURATION = 250;

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	private int mBehindWidth;
	private int mShowing = SHOWING_CONTENT;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehindWidth = getResources().getDimensionPixelSize(R.dimen.slidingmenu_width);
	}

	/**
	 * The content always stays the top child, so it covers the menus while closed.
	 */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResID) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResID, this, false));
	}

	public void setMenu(View menu) {
		mMenu = replaceBehind(mMenu, menu, Gravity.LEFT);
	}

	public void setSecondaryMenu(View menu) {
		mSecondaryMenu = replaceBehind(mSecondaryMenu, menu, Gravity.RIGHT);
	}

	// A menu goes in at index 0, under the content, on its own edge.
	private View replaceBehind(View old, View menu, int gravity) {
		if (old != null) {
			removeView(old);
		}
		if (menu != null) {
			addView(menu, 0, new LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
			menu.setVisibility(mShowing == (gravity == Gravity.LEFT ? SHOWING_MENU : SHOWING_SECONDARY) ? VISIBLE : INVISIBLE);
		}
		return menu;
	}

	public void showMenu() {
		slide(SHOWING_MENU);
	}

	public void showSecondaryMenu() {
		slide(SHOWING_SECONDARY);
	}

	public void showContent() {
		slide(SHOWING_CONTENT);
	}

	/**
	 * Closes whichever menu is open; opens the (left) menu when none is.
	 */
	public void toggle() {
		if (mShowing == SHOWING_CONTENT) {
			showMenu();
		} else {
			showContent();
		}
	}

	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	/**
	 * Only the menu being revealed is made visible, so the other one never shows through the
	 * gap the content leaves. Asking for the state already shown does nothing.
	 */
	private void slide(final int showing) {
		if (mContent == null || showing == mShowing) {
			return;
		}
		mShowing = showing;
		if (mMenu != null && showing == SHOWING_MENU) {
			mMenu.setVisibility(VISIBLE);
		}
		if (mSecondaryMenu != null && showing == SHOWING_SECONDARY) {
			mSecondaryMenu.setVisibility(VISIBLE);
		}
		float x = showing == SHOWING_MENU ? mBehindWidth : showing == SHOWING_SECONDARY ? -mBehindWidth : 0;
		mContent.animate().cancel();
		mContent.animate().translationX(x).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// A later slide may have replaced this one before it ended.
				if (mShowing == showing) {
					onSlideEnd();
				}
			}
		});
	}

	private void onSlideEnd() {
		if (mMenu != null && mShowing != SHOWING_MENU) {
			mMenu.setVisibility(INVISIBLE);
		}
		if (mSecondaryMenu != null && mShowing != SHOWING_SECONDARY) {
			mSecondaryMenu.setVisibility(INVISIBLE);
		}
		if (mShowing == SHOWING_CONTENT) {
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		} else if (mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}
}
