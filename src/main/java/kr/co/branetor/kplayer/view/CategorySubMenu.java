/*
 * Single selectable entry that shows either a main style with an image or a sub item style with a
 * text title, chosen by the isMain attribute. The inner subLayout takes its clicks. Inside a main
 * menu's list, clicks go to that main menu, which reads the tag mirrored onto subLayout. On its
 * own, the item checks itself through its listener with index -1.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

public class CategorySubMenu extends CategoryMenu implements View.OnClickListener {

	private View subLayout, subTitleLayout, mainInclude;
	private TextView mainTitleText, subTitleText;
	private ImageView mainImageView;
	/**
	 * Without an isMain attribute, as for items built in code, this stays false and the sub item
	 * style is used.
	 */
	private boolean isMain;

	public CategorySubMenu(Context context) {
		super(context);
	}

	public CategorySubMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategorySubMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init() {
		super.init();
		inflate(getContext(), R.layout.cate_sub, this);
		
		subLayout = findViewById(R.id.sub_layout);
		mainInclude = findViewById(R.id.title_include);
		mainImageView = (ImageView)findViewById(R.id.menu_img);
		subTitleLayout = findViewById(R.id.sub_title_layout);
		mainTitleText = (TextView)findViewById(R.id.main_titleText);
		subTitleText = (TextView)findViewById(R.id.sub_titleText);
		
		// Installs this item as the click handler of subLayout through the override below;
		// CategoryMainMenu.addSubMenu later replaces it with itself.
		setOnClickListener(this);
	}
	
	protected void initAttrs(AttributeSet attrs) {
		super.initAttrs(attrs);

		TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.CategorySubMenu);
		for (int i = 0; i < typeArray.getIndexCount(); i++) {
			int attr = typeArray.getIndex(i);
			switch (attr) {
			case 0 : // isMain
				isMain = typeArray.getBoolean(attr, true);
				break;
			}
		}
		typeArray.recycle();
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	};

	@Override
    public void setTitle(String title) {
		super.setTitle(title);
		mainTitleText.setText(title);
		subTitleText.setText(title);
	};
	
	/**
	 * Sends every click listener to subLayout, so the whole item responds through that inner view.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		subLayout.setOnClickListener(l);
	}
	
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// Mirrors the tag so the view passed to onClick, which is subLayout, carries the sub item
		// index.
		subLayout.setTag(tag);
	}
	

	public void setChecked() {
		// Needs a listener and acts only when the item is not yet checked; a refused change still
		// refreshes the look.
		if (listener != null && !isChecked()) {
			if (listener.onBeforeCheckedChange(this, -1)) {
				setChecked(true);
				listener.onCheckedChange(this, -1);
			}
		}
		applyCheckState();
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// Forwards to a CategoryMainMenu only when that is the direct parent; otherwise the item
		// checks itself.
		ViewParent parent = getParent();
		if (parent instanceof CategoryMainMenu) {
			((CategoryMainMenu)parent).onClick(v);
		} else {
			setChecked();
		}
	}

	@Override
	protected void applyCheckState() {
		if (isMain) {
			mainInclude.setVisibility(View.VISIBLE);
			subTitleLayout.setVisibility(View.GONE);
			
			if (isChecked()) {
				// selected
				mainTitleText.setTextColor(Color.WHITE);
				if (getCheckedImage() != null) {
					mainImageView.setImageDrawable(getCheckedImage());
				}
			} else {
				// un selected
				mainTitleText.setTextColor(0xffbcc3cd);
				if (getUnCheckedImage() != null) {
					mainImageView.setImageDrawable(getUnCheckedImage());
				}
			}
		} else {
			// Sub items set their background drawable here, so the checked drawable state from
			// CategoryMenu applies to them.
			setBackgroundResource(R.drawable.btn_gnb_submenu);
			mainInclude.setVisibility(View.GONE);
			subTitleLayout.setVisibility(View.VISIBLE);
			if (isChecked()) {
				// selected
				subTitleText.setTextColor(0xff1f6099);
			} else {
				// un selected
				subTitleText.setTextColor(0xffbcc3cd);
			}
		}
		
	}
}
