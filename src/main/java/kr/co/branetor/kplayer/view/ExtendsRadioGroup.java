/*
 * Linear container of ExtendsRadioButton items that keeps one sub-option checked across all of
 * them and passes each tap to an OnItemClickListener. Items call onItemClick, and the group
 * unchecks the previously checked box and remembers the previous main item and box for callers.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class ExtendsRadioGroup extends LinearLayout {


	public ExtendsRadioGroup(Context context) {
		super(context);
	}

	public ExtendsRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setDetaildMenu(int index, String[] subNames){
		((ExtendsRadioButton)getChildAt(index)).setDetaildRadioButton(subNames);
	}
	
	/**
	 * Checks the sub-option at subMenuIndex on each child whose id equals mainMenuId.
	 */
	public void setChecked(int mainMenuId, int subMenuIndex){
		for(int i = 0; i < getChildCount(); i++){
			View child = getChildAt(i);
			if(child.getId() == mainMenuId){
				if(child instanceof ExtendsRadioButton){
					ExtendsRadioButton btn = (ExtendsRadioButton) child;
					btn.check(subMenuIndex);
				}
			}
		}
	}
	

	private OnItemClickListener listener;

	private View curMainBtn, prevMainBtn;

	private CheckBox curCheckedBtn, prevCheckedBtn;

	public void onItemClick(View mainView, View subView) {

		if (subView != null && subView instanceof CheckBox) {

			if (curCheckedBtn != null && curCheckedBtn.getId() != subView.getId()) {
				// Unchecking the previous box makes its item enable it again through
				// onCheckedChanged.
				curCheckedBtn.setChecked(false);
			}

			if (subView != null) {
				prevMainBtn = curMainBtn;
				prevCheckedBtn = curCheckedBtn;
			}

			curMainBtn = mainView;
			curCheckedBtn = (CheckBox) subView;

		}

		if (listener != null) {
			int index = -1;
			if (subView != null) {
				// The tag is the position set in setDetaildRadioButton; a tap on the main row
				// reports -1.
				index = (Integer) subView.getTag();
			}
			listener.onItemClick(mainView, index);
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(View mainView, int index);
	}

	public View getPrevCheckBtn() {
		return prevCheckedBtn;
	}

	public ExtendsRadioButton getPrevMainBtn() {
		return (ExtendsRadioButton) prevMainBtn;
	}
}
