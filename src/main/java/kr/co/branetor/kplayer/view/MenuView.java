/*
 * A vertical menu entry made of a button (a TextView, checkable when the layout provides one) with
 * a divider image below it. Adding a SubMenuLayout child turns it into an expandable entry. For an
 * expandable entry, a click opens or closes the submenu and its checked state comes from the
 * sub-menus. For a plain entry, a click checks the entry itself. Both paths report to the
 * MenuGroup, so setGroup must be called before the first click or open().
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import kr.co.branetor.kplayer.tab.R;

public class MenuView extends LinearLayout implements Checkable{
	TextView buttonView;
	SubMenuLayout mInnerLayout;
	MenuGroup mGroup;


	boolean mChecked;
	boolean selected;
	/**
	 * With a non-empty submenu, the group is told first but its answer is ignored, and the menu
	 * toggles unless mInClosingAnimation is set. A plain entry becomes checked only when the
	 * group's notifyBeforeCheck returns true. A second click does not uncheck it.
	 */
	private final OnClickListener mButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(mInnerLayout != null && mInnerLayout.subMenus.size() > 0){
        		mGroup.notifyBeforeCheck(MenuView.this, null);
                if(!mInClosingAnimation ) {
                    if (isOpen())
                    {
                        close();
                    }else{
                        open();
                    }

                }
        	}
        	else if(mGroup.notifyBeforeCheck(MenuView.this, null)){
        		mGroup.notifyCheck(MenuView.this, null);

        		mChecked = true;
        		if(buttonView instanceof Checkable)
        			((Checkable)buttonView).setChecked(mChecked);
        	}
        	
        }
        
    };

	ImageView line;
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attributes are read by index within R.styleable.MenuView: 0 is the button layout
		// (default R.layout.menu_button), 1 is the text and 2 is the left icon.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuView, 0, 0);
		
		
		int buttonLayout = a.getResourceId(0, R.layout.menu_button);
		if(buttonLayout != 0){
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with this as parent but not attached, so the root's layout params are built
			// for a LinearLayout, and addView below places it first.
			buttonView = (TextView)inflater.inflate(buttonLayout, this, false);
		}
		else
			buttonView = new ToggleButton(context);

		
		
		buttonView.setOnClickListener(mButtonClick);
		
		addView(buttonView);
		
		
		line = new ImageView(context);
		
		line.setImageResource(R.drawable.btn_gnb_line);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		int linePadding = getResources().getDimensionPixelSize(R.dimen.lnb_line_padding);
		line.setPadding(linePadding, 0 , linePadding, 0);
		addView(line, getLineLayoutParams());
		String text = a.getString(1);
		
		Drawable iconDrawable = a.getDrawable(2);

		buttonView.setText(text);
		// getCompoundDrawables returns left, top, right and bottom, so only the left icon is
		// replaced and the layout's right and top/bottom drawables stay.
		Drawable[] dr = buttonView.getCompoundDrawables();
		buttonView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, dr[1], dr[2], dr[3]);
		
		a.recycle();
		
		this.setOrientation(LinearLayout.VERTICAL);
		
	}
	
	/**
	 * Builds the entry in code; hasArrow picks the button layout with or without the arrow, and
	 * the text is capped at two lines.
	 */
	public MenuView(Context context, String text, Drawable iconDrawable, boolean hasArrow ) {
		super(context, null);

		if(hasArrow){
			buttonView = (TextView)LayoutInflater.from(context).inflate(R.layout.menu_button, this, false);
		}
		else{
			buttonView = (TextView)LayoutInflater.from(context).inflate(R.layout.menu_button_without_arrow, this, false);
		}
		
		buttonView.setOnClickListener(mButtonClick);
		
		addView(buttonView);
		
		
		line = new ImageView(context);
		
		line.setImageResource(R.drawable.btn_gnb_line);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		int linePadding = getResources().getDimensionPixelSize(R.dimen.lnb_line_padding);
		line.setPadding(linePadding, 0 , linePadding, 0);
		
		addView(line, getLineLayoutParams());
		
		
		
		buttonView.setText(text);
		Drawable[] dr = buttonView.getCompoundDrawables();
		buttonView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, dr[1], dr[2], dr[3]);
		
		buttonView.setMaxLines(2);
		
		this.setOrientation(LinearLayout.VERTICAL);
		
	}
	
	/**
	 * With null attrs the styled attributes fall back to defaults: the default button layout, no
	 * text and no icon.
	 */
	public MenuView(Context context) {
		this(context, null);
	}
	
	static class TransitionAnimation{
		ViewGroup group;
		
		public void close(boolean anim){
			
		}
		public void open(boolean anim){
			
		}
		public void isOpen(){
			
		}
		
	}

	boolean mInClosingAnimation = false;

	/**
	 * Does nothing without a submenu. Otherwise it shows the divider again and syncs the button's
	 * checked state to isOpen() after the inner close. It then swaps the right drawable to the
	 * next arrow.
	 */
	public void close(boolean anim){
		if(mInnerLayout != null){
			line.setVisibility(View.VISIBLE);
			mInnerLayout.close(anim);
			if(buttonView instanceof Checkable)
					((Checkable)buttonView).setChecked(isOpen());

            Drawable[] dr = buttonView.getCompoundDrawables();
            buttonView.setCompoundDrawablesWithIntrinsicBounds(dr[0], dr[1], getResources().getDrawable(R.drawable.lnb_arrow_next), dr[3]);
		}
	}
	public void close(){
		close(true);
	}
	/**
	 * The group is notified before the submenu opens; mGroup must be non-null. The divider is
	 * hidden while open and the right drawable becomes the down arrow.
	 */
	public void open(boolean anim){

		if(mInnerLayout != null){
			line.setVisibility(View.GONE);
			mGroup.notifyOpen(this);
			mInnerLayout.open(anim);
			if(buttonView instanceof Checkable)
					((Checkable)buttonView).setChecked(isOpen());

            Drawable[] dr = buttonView.getCompoundDrawables();
            buttonView.setCompoundDrawablesWithIntrinsicBounds(dr[0], dr[1], getResources().getDrawable(R.drawable.lnb_arrow_down), dr[3]);
		}
	}
	
    public void open() {
		open(true);
	}

    public boolean isOpen(){
    	return mInnerLayout == null ? false : mInnerLayout.isOpen();
    }
	
	/**
	 * Only replaces the field: the new button is not added to the layout and gets no click
	 * listener, but later check and open calls act on it.
	 */
	public void setButton(TextView button){
		this.buttonView = button;
	}
	
	public TextView getButton(){
		return buttonView;
	}

    private ViewGroup.LayoutParams getLineLayoutParams(){
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	
    	
    	
    	return params;
    }
	public void setButtonText(String text) {
		if(buttonView != null)
			buttonView.setText(text);
	}
	
	
	/**
	 * Every addView overload, including the constructor's two calls, ends here. A SubMenuLayout
	 * child becomes the submenu and is linked back to this menu; a later one replaces the
	 * reference.
	 */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if(child instanceof SubMenuLayout){
			this.mInnerLayout = (SubMenuLayout) child;
			mInnerLayout.setMenu(this);
		}
	}

	@Override
	public void removeView(View view){
		super.removeView(view);
		if(view instanceof SubMenuLayout)
		{
			this.mInnerLayout.setMenu(null);
			this.mInnerLayout = null;
			
		}
	}

	@Override
	public boolean isChecked() {
		if(mInnerLayout != null && mInnerLayout.subMenus.size() > 0){
			for(SubMenuView subMenu: mInnerLayout.subMenus){
				if(subMenu.isChecked())
					return true;
			}
			return false;
		}
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if(mInnerLayout != null && mInnerLayout.subMenus.size() > 0){
			if(!checked){
				for(SubMenuView subMenu: mInnerLayout.subMenus){
					subMenu.setChecked(checked);
				}
				if(buttonView instanceof Checkable)
					((Checkable)buttonView).setChecked(false);
			}
		}else{
			mChecked = checked;
			if(buttonView instanceof Checkable)
				((Checkable)buttonView).setChecked(mChecked);
		}
	}

	@Override
	public void toggle() {
		
	}

	public void setGroup(MenuGroup mGroup) {
		this.mGroup = mGroup;
	}
	
	boolean notifyBeforeCheck (SubMenuView v){
		return mGroup.notifyBeforeCheck(this, v);
	}
	/**
	 * Requires a submenu, since mInnerLayout is dereferenced. After telling the group, it unchecks
	 * every sub-menu not equal to v, so only v stays checked.
	 */
	void notifyCheck(SubMenuView v){
		if(buttonView instanceof Checkable)
			((Checkable)buttonView).setChecked(true);
		mGroup.notifyCheck(this, v);
		for(SubMenuView subMenu: mInnerLayout.subMenus){
			if(!subMenu.equals(v))
				subMenu.setChecked(false);
		}

	}

}
