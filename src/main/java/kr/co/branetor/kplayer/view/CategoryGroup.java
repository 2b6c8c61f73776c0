/*
 * Vertical container that keeps one selection across its category menu children. On its first
 * layout it registers itself as the check listener of each direct CategoryMenu child and selects
 * the first sub item of the first child. Each child reports a change back through onCheckedChange.
 * There the group unchecks the previous sub item and main menu, records the new pair, and forwards
 * the event to its own listener. onBeforeCheckedChange passes the veto question to that listener
 * and allows every change when none is set.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kr.co.branetor.kplayer.view.CategoryMenu.OnCheckedChangeListener;

public class CategoryGroup extends LinearLayout implements OnCheckedChangeListener{

	private OnCheckedChangeListener listener;
	private CategoryMenu checkedMenu, checkedMainMenu;
	/**
	 * Stays true until the first layout pass has wired the listeners and made the initial
	 * selection.
	 */
	private boolean mFirst;

	public CategoryGroup(Context context) {
		super(context);
		init();
	}
	
	public CategoryGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mFirst = true;
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mFirst) {
			// Registration must come before setChecked below, because
			// CategoryMainMenu.setChildChecked calls its listener without checking it for null.
			setOnChildCheckedChangeListener(this);
			setChecked(0, 0);
			mFirst = false;
		}
	}
	
	public void addSubMenu(int mainMenuIndex, String subTitle) {
		View child = getChildAt(mainMenuIndex);
		if (child instanceof CategoryMainMenu) {
			((CategoryMainMenu)child).addSubMenu(subTitle);
		}
	}
	
	/**
	 * Appends the titles in array order; an empty array adds nothing.
	 */
	public void addSubMenu(int mainMenuIndex, String[] subTitles) {
		for (int i = 0; i < subTitles.length; i++) {
			addSubMenu(mainMenuIndex, subTitles[i]);
		}
	}
	
	public void setSubMenu(int mainMenuIndex, String[] subTitles) {
		clearSubMenu(mainMenuIndex);
		addSubMenu(mainMenuIndex, subTitles);
	}

	public void clearSubMenu(int mainMenuIndex) {
		ViewGroup child = (ViewGroup)getChildAt(mainMenuIndex);
		if (child instanceof CategoryMainMenu) {
			((CategoryMainMenu)child).clearSubMenu();
		}
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener checkListener) {
		listener = checkListener;
	}
	
	public void setOnChildCheckedChangeListener(OnCheckedChangeListener checkListener) {
		for (int i = 0; i < getChildCount(); i++) {
			setOnCheckedChangeListener(checkListener, i);
		}
	}
	
	private void setOnCheckedChangeListener(OnCheckedChangeListener checkListener, int index) {
		View child = getChildAt(index);
		if (child instanceof CategoryMenu) {
			((CategoryMenu)child).setOnCheckedChangeListener(checkListener);
		}
	}

	public void setChecked(int mainMenuIndex, int subMenuIndex) {
		// Expects the child at mainMenuIndex to be a CategoryMenu, since the cast is not checked.
		CategoryMenu mainMenu = (CategoryMenu)getChildAt(mainMenuIndex);
		setChecked(mainMenu, subMenuIndex);
	}

	/**
	 * A main menu selects the given sub item. Any other menu is treated as a standalone
	 * CategorySubMenu, and subMenuIndex is ignored.
	 */
	public void setChecked(CategoryMenu mainMenu, int subMenuIndex) {
		if (mainMenu instanceof CategoryMainMenu) {
			((CategoryMainMenu)mainMenu).setChildChecked(subMenuIndex);
		} else {
			((CategorySubMenu)mainMenu).setChecked();
		}
	}
	
	/**
	 * The previous main menu stays checked when the new selection lies under that same main menu,
	 * so moving between its sub items keeps it highlighted.
	 */
	private void unChecked(CategoryMenu mainMenu) {
		if (checkedMenu != null) checkedMenu.setChecked(false);
		if (checkedMainMenu != null && checkedMainMenu != mainMenu) checkedMainMenu.setChecked(false);
	}

	@Override
	public boolean onBeforeCheckedChange(CategoryMenu mainMenu, int subMenuIndex) {
		return (listener != null) ? listener.onBeforeCheckedChange(mainMenu, subMenuIndex) : true;
	}

	@Override
	public void onCheckedChange(CategoryMenu mainMenu, int subMenuIndex) {
		// Children check themselves before calling here, so unChecked only clears the old
		// selection. A menu that was already checked never reaches this call, so the new item
		// never equals checkedMenu. Index -1 comes from a standalone sub menu; any other index
		// names a sub item of a CategoryMainMenu.
		if (mainMenu instanceof CategorySubMenu) {
			unChecked(mainMenu);
			checkedMainMenu = null;
			checkedMenu = mainMenu;
		}
		if (subMenuIndex != -1) {
			unChecked(mainMenu);
			checkedMainMenu = mainMenu;
			checkedMenu = ((CategoryMainMenu)mainMenu).getSubMenu(subMenuIndex);
		}

		if (listener != null) listener.onCheckedChange(mainMenu, subMenuIndex);
	}

}
