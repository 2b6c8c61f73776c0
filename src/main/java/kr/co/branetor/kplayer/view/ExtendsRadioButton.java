/*
 * Expandable menu item: a header row that, when tapped, shows or hides a group of sub-option check
 * boxes and swaps its image, reporting taps and checks to a parent ExtendsRadioGroup.
 * setDetaildRadioButton fills the group, and onLayout re-applies the open state on every layout.
 * onCheckedChanged, together with the group's onItemClick, lets only one sub-option stay checked
 * at a time.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

public class ExtendsRadioButton extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView title;
    private RelativeLayout btnLayout;
    private LinearLayout detaildGroup;
    private LayoutInflater inflater;

    private ImageView img;
    private boolean isOpen;

    public ExtendsRadioButton(Context context) {
        super(context);
        init();
    }

    public ExtendsRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Attributes are read after init, since they write into the inflated title view.
        initAttrs(attrs);

    }

    public ExtendsRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initAttrs(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.extends_radio_button, this);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        title = (TextView) findViewById(R.id.btn_title_text);

        img = (ImageView) findViewById(R.id.btn_img);
        btnLayout = (RelativeLayout) findViewById(R.id.btn_layout);
        btnLayout.setOnClickListener(this);

        detaildGroup = (LinearLayout) findViewById(R.id.btn_group);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExtendsRadioButton);

        // Styleable index 0 sets the title text and index 2 the initial open state; other indices
        // are ignored.
        for (int i = 0; i < typeArray.getIndexCount(); i++) {
            int attr = typeArray.getIndex(i);
            switch (attr) {
                case 0:
                    title.setText(typeArray.getString(attr));
                    break;

                case 2:
                    isOpen = typeArray.getBoolean(attr,false);
            }
        }
        typeArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout pass re-applies isOpen, so an open state read from attributes takes effect
        // here.
        if(isOpen) {
            open();
        }else{
            close();
        }
    }

    /**
     * Checking a box fires onCheckedChanged when its state changes, which reports the pick to the
     * group; index must name an existing child of the sub group.
     */
    public void check(final int index) {
        ((CheckBox) detaildGroup.getChildAt(index)).setChecked(true);
    }

    public void toggle() {
        if (isOpen) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        isOpen = true;
        detaildGroup.setVisibility(View.VISIBLE);
        img.setImageResource(R.drawable.erb_img_open);
    }

    public void close() {
        isOpen = false;
        detaildGroup.setVisibility(View.GONE);
        img.setImageResource(R.drawable.erb_img);
    }

    public boolean isOpen(){
        return isOpen;
    }

    @Override
    public void onClick(View v) {
        // Only an item with sub-options expands. The group is told of every tap with a null sub
        // view, which it reports as index -1.
        if (detaildGroup.getChildCount() > 0) {
            toggle();
        }

        if(getParent() instanceof ExtendsRadioGroup ){
            ((ExtendsRadioGroup)getParent()).onItemClick(this, null);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(getParent() instanceof ExtendsRadioGroup ){
            // A checked box is disabled so it cannot be unchecked by tapping it again; it is
            // enabled again when the group unchecks it for another pick.
            if(isChecked) {
                ((ExtendsRadioGroup) getParent()).onItemClick(this, buttonView);
                buttonView.setEnabled(false);
            }else{
                buttonView.setEnabled(true);
            }
        }
    }

    public void setDetaildRadioButton(String[] subNames) {
        if (detaildGroup.getChildCount() > 0) {
            detaildGroup.removeAllViews();
        }

        for (int i = 0; i < subNames.length; i++) {
            CheckBox subBtn = (CheckBox)inflater.inflate(R.layout.sub_radiobutton, detaildGroup, false);

            subBtn.setText(subNames[i]);
            // Ids are this view's hash code plus the position, which the group compares to tell a
            // new pick from the current one; the tag holds the position that is reported as the
            // index.
            subBtn.setId(this.hashCode() + i);
            subBtn.setTag(i);
            subBtn.setOnCheckedChangeListener(this);
            detaildGroup.addView(subBtn);
        }
    }
}
