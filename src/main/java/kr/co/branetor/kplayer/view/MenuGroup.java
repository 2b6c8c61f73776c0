/*
 * A vertical LinearLayout that tracks its MenuView children so that at most one is left open and
 * checked. Each child added through addView is registered and given a back-reference to the group,
 * and removeView undoes both. MenuViews report to the group through notifyOpen, notifyBeforeCheck
 * and notifyCheck. The group then closes or unchecks the other menus and passes the change to the
 * optional OnCheckedChangedListener, which can veto a check beforehand.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MenuGroup extends LinearLayout {
	
	/**
	 * Registered MenuView children in the order they were added. ViewGroup's other addView
	 * overloads, XML inflation among them, pass through the indexed addView that fills this list.
	 */
	ArrayList<MenuView> mMenus = new ArrayList<MenuView>();
	OnCheckedChangedListener mOnCheckedChangedListener;
	
	public MenuGroup(Context context) {
		this(context, null);
	}
	
	public MenuGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		
		if(child instanceof MenuView) {
			mMenus.add((MenuView) child);
			((MenuView) child).setGroup(this);
		}
	}
	
	@Override
	public void removeView(View view) {
		if(view instanceof MenuView) {
			// The menu is unregistered and its group reference is cleared before the view itself
			// is removed.
			mMenus.remove((MenuView) view);
			((MenuView) view).setGroup(null);
		}
		super.removeView(view);
	}
	
	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}

	/**
	 * Closes every other registered menu that is open and leaves the given menu as it is.
	 */
	void notifyOpen(MenuView menu) {
		for(MenuView view : mMenus) {
			if(!view.equals(menu)) {
				if(view.isOpen()) 
					view.close();
			}
		}
	}
	
	/**
	 * With no listener a check is always allowed; otherwise the listener's answer decides.
	 */
	boolean notifyBeforeCheck(MenuView menu, SubMenuView subMenu) {
		if(mOnCheckedChangedListener != null) {
			boolean allow = mOnCheckedChangedListener.onBeforeCheckedChange(menu, subMenu);
			if(!allow) return false;
		}
		return true;
	}
	
	/**
	 * Every other menu is unchecked and closed if open before the listener hears of the change.
	 */
	void notifyCheck(MenuView menu, SubMenuView subMenu) {
		for(MenuView view : mMenus) {
			if(!view.equals(menu)) {
				view.setChecked(false);
				if(view.isOpen())
					view.close();
			}
		}
		
		if(mOnCheckedChangedListener != null) {
			mOnCheckedChangedListener.onCheckedChange(menu, subMenu);
		}
	}
	
	public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
		mOnCheckedChangedListener = listener;
	}
	
	/**
	 * <pre>
	 * 파일명 : MenuGroup.java
	 * 설명   : 탭메뉴 상단 전체메뉴, 바로가기 메뉴 focus 제어 메서드
	 * 
	 * @param tmpMainMenu
	 * @param tmpSubMenuIndex
	 * </pre>
	 */
	public void setChecked(MenuView tmpMainMenu, int tmpSubMenuIndex) {
		// For a menu with an inner layout, tmpSubMenuIndex is looked up as a view id inside that
		// menu and clicked; otherwise the menu's main button is clicked. In both cases the change
		// goes through the normal click handling, and any exception is printed and swallowed.
		try {
			if(tmpMainMenu.mInnerLayout != null) {
				tmpMainMenu.findViewById(tmpSubMenuIndex).performClick();
			} else {
				tmpMainMenu.buttonView.performClick();
			}
			
		} catch( Exception e) {
			e.printStackTrace();
			
		}
	}
	/**
	 * <pre>
	 * 파일명 : MenuGroup.java
	 * 설명   : 탭메뉴 상단 전체메뉴, 바로가기 메뉴 focus 제어 메서드
	 * 
	 * @param tmpMainMenu
	 * </pre>
	 */
	public void setChangeTab(MenuView tmpMainMenu) {
		try {
			if(mMenus != null) {
				for(int i = 0; i < mMenus.size(); i++) {
					// Menus are matched by view id: each registered menu whose id equals
					// tmpMainMenu's is checked and opened, and every other menu is unchecked and
					// closed if open.
					if(tmpMainMenu.getId() == ((MenuView)mMenus.get(i)).getId()) {
						((MenuView)mMenus.get(i)).setChecked(true);
						((MenuView)mMenus.get(i)).open();
					} else {
						((MenuView)mMenus.get(i)).setChecked(false);
						if(((MenuView)mMenus.get(i)).isOpen()) {
							((MenuView)mMenus.get(i)).close();
						}
					}
				}
			}
			MenuGroup.this.invalidate();
		} catch( Exception e) {
			e.printStackTrace();
			
		}
	}
	
	
	/**
	 * Lets the host veto a selection before it happens and then learn which menu and submenu were
	 * checked.
	 */
	public interface OnCheckedChangedListener {
		
		/**
		 * 메뉴가 선택되기 전에 호출됩니다.
		 * @param menu 체크하려는 대 메뉴
		 * @param subMenu 체크하려는 소 메뉴
		 * @return 선택을 허용하면 true
		 */
		boolean onBeforeCheckedChange(MenuView menu, SubMenuView subMenu);
		/**
		 * 메뉴가 선택된 경우 호출됩니다.
		 * @param subMenu 체크된 소 메뉴
		 */
		void onCheckedChange(MenuView menu, SubMenuView subMenu);
	}
}
