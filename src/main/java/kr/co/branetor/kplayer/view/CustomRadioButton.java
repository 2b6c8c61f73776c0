/*
 * Radio button that draws an extra icon beside its centred label; the icon comes from the first
 * attribute of its CustomRadioButton styleable or from a later setRadioIcon call. setRadioIcon
 * caches the icon's intrinsic size, which onDraw uses to place the icon left of the text and
 * centre it vertically before the normal button drawing runs. The icon gets the button's drawable
 * state on each draw, so a state-list icon follows the checked and pressed states.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import kr.co.branetor.kplayer.tab.R;

public class CustomRadioButton extends RadioButton {

	Drawable mRadioIcon;
	int mIconWidth = 0;
	int mIconHeight = 0;
	
    public CustomRadioButton(Context context) {
        this(context, null);
    }
     
    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The one-argument constructor passes null attrs; getDrawable then returns null and no
        // icon is drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton, 0, 0);
        Drawable drawable;
         
        // first attribute of the CustomRadioButton styleable
        drawable = a.getDrawable(0);
        setRadioIcon(drawable);
         
        a.recycle();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadioIcon != null) {
        	final int padding = 7;
            mRadioIcon.setState(getDrawableState());
            
            Rect bounds = new Rect();
            getPaint().getTextBounds(getText().toString(), 0, getText().length(), bounds);
            getPaint().setTypeface(Typeface.create("bold", Typeface.BOLD));
            
            float textx = bounds.width();
            int width = getWidth();
            int height = getHeight();
            
            Rect r = new Rect();
            // Worked example: width 200, text 60 px wide, icon 24 px gives left = (200 - 60) / 2 -
            // 24 - 7 = 39, so the icon ends 7 px before where centred text begins; a negative
            // result is clamped to 0.
            r.left = (int) ((width - textx) / 2.0f) - mIconWidth - padding;
            int tx = (mIconWidth + padding) / 2;
            if (r.left < 0) {
            	r.left = 0;
            }
            r.top = (height - mIconHeight) / 2;
            r.right = r.left + mIconWidth;
            r.bottom = r.top + mIconHeight;
            mRadioIcon.setBounds(r);
            // tx is half of icon plus gap (15 px in the example above). The translation stays in
            // effect for super.onDraw, so icon and label shift right together and the pair as a
            // whole sits centred.
            canvas.translate(tx, 0);
            mRadioIcon.draw(canvas);
        }
        super.onDraw(canvas);
    }
    
    /**
     * Caches the intrinsic size for onDraw; with a null icon the old width and height stay but
     * onDraw skips drawing.
     */
    public void setRadioIcon(Drawable radioIcon) {
        mRadioIcon = radioIcon;
        if (mRadioIcon != null) {
            mIconWidth = mRadioIcon.getIntrinsicWidth();
            mIconHeight = mRadioIcon.getIntrinsicHeight();
            mRadioIcon.setState(getDrawableState());
        }
    }
     
    public void setRadioIcon(int res) {
        setRadioIcon(getResources().getDrawable(res));
    }
}
