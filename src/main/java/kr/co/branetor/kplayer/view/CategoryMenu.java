/*
 * Abstract checkable base for category entries, holding a title, a checked image, an unchecked
 * image and a listener. The constructor runs init, then initAttrs, then applyCheckState.
 * Subclasses must therefore create their views in init, before attribute values such as the title
 * are pushed into them. setChecked acts only on a real change and then lets the subclass restyle
 * through applyCheckState.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import kr.co.branetor.kplayer.tab.R;

public abstract class CategoryMenu extends RelativeLayout implements Checkable {

	private String mTitle;
	private boolean mChecked;
	private Drawable checkedImage;
	private Drawable unCheckedImage;
	/**
	 * Assigned by the owning group or main menu; subclasses call it directly.
	 */
	protected OnCheckedChangeListener listener;
	
	private final static int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};
	

	public CategoryMenu(Context context) {
		this(context, null);
	}

	public CategoryMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CategoryMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initAttrs(attrs);
		applyCheckState();
	}
	
	protected void init() {
		mChecked = false;
	}
	
	protected void initAttrs(AttributeSet attrs) {
		TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.CategoryMenu);
		// getIndex gives the position inside the CategoryMenu styleable, which the cases match.
		// Attributes absent from attrs are not visited, so their fields stay null.
		for (int i = 0; i < typeArray.getIndexCount(); i++) {
			int attr = typeArray.getIndex(i);
			switch (attr) {
			case 0 : // title
				setTitle(typeArray.getString(attr));
				break;
			case 1 : // checked image
				checkedImage = typeArray.getDrawable(attr);
				break;
			case 2 : // unchecked image
				unCheckedImage = typeArray.getDrawable(attr);
				break;
			}
		}
		typeArray.recycle();
	}
	
	@Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Adds the checked state only when a background is set; the extra slot is reserved either
        // way.
        if (getBackground() != null && isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
	
    public void setTitle(String title)  {
    	mTitle = title;
    }
    
    public String getTitle() {
    	return mTitle;
    }
    
    public Drawable getCheckedImage() {
		return (checkedImage != null) ? checkedImage : null;
	}
    
    public Drawable getUnCheckedImage() {
		return unCheckedImage;
	}
	
	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		// Calls with an unchanged value do nothing, so applyCheckState and the redraw run once per
		// change.
		if (isChecked() != checked) {
            mChecked = checked;
            applyCheckState();
            Drawable d = getBackground();
            if (d != null) {
                d.setState(getDrawableState());
                refreshDrawableState();
            }
            invalidate();
        }
	}

	public void toggle() {
		setChecked(!isChecked());
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		listener = l;
	}
	
	/**
	 * onBeforeCheckedChange can refuse a change by returning false. subMenuIndex is -1 when a
	 * standalone sub menu sends the event.
	 */
	public interface OnCheckedChangeListener {
		public boolean onBeforeCheckedChange(CategoryMenu mainMenu, int subMenuIndex);
		public void onCheckedChange(CategoryMenu mainMenu, int subMenuIndex);
	}
	
	protected abstract void applyCheckState();
}
