/*
 * A checkable text item that asks its MenuView before checking itself: on a click,
 * notifyBeforeCheck decides, and if it returns true, notifyCheck runs and the item is checked
 * before normal click handling.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class SubMenuView extends CheckedTextView {
	/**
	 * Set by SubMenuLayout when the item is added and cleared to null when it is removed.
	 */
	MenuView mMenu;
	
	public SubMenuView(Context context) {
		this(context, null);
	}
	
	public SubMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
	
	@Override
	public boolean performClick() {
		if (mMenu.notifyBeforeCheck(this)) {
			mMenu.notifyCheck(this);
			setChecked(true);
		}
		return super.performClick();
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		refreshDrawableState();
	}

	public void setMenu(MenuView view) {
		mMenu = view;
	}
	
	public MenuView getMenu() {
		return mMenu;
	}
	
}
