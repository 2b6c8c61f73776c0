/*
 * Expandable menu entry made of a title row that opens and closes a list of sub items built at run
 * time. Sub items and divider images alternate in subMenuLayout, so sub item n sits at child 2n
 * and carries n as its tag. Closing hides the list and sets its top padding to minus its height.
 * Opening shows the list again and, when animated, steps the padding back up through OpenThread
 * and OpenHandler. Clicks on a sub item arrive here and become check requests to the listener,
 * which can refuse them.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

public class CategoryMainMenu extends CategoryMenu implements View.OnClickListener {

	/**
	 * Both values are captured on the first layout that has sub items and stay 0 until then.
	 */
	private int closeTopPadding, openTopPadding;
	private Handler handler;
	private View titleLayout;
	private LinearLayout subMenuLayout;
	private ImageView lineImage, mainImageView;
	private TextView mainTitleText;
	private boolean mOpened;
	
	public CategoryMainMenu(Context context) {
		super(context);
	}

	public CategoryMainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryMainMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();

		inflate(getContext(), R.layout.cate_main, this);
		
		closeTopPadding = openTopPadding = 0;
		titleLayout = findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(this);
		
		mainTitleText = (TextView)findViewById(R.id.main_titleText);
		mainImageView = (ImageView)findViewById(R.id.menu_img);
		lineImage = (ImageView)findViewById(R.id.line);
		subMenuLayout = (LinearLayout)findViewById(R.id.subMenu_layout);
		
		handler = new OpenHandler();
		// Starts expanded, which matches the list being visible.
		setOpened(true);
		
		lineImage.setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// With a list 120 px high and top padding 0, closeTopPadding becomes -120 and the guard
		// stops later updates. A list of height 0 leaves the value at 0, so it is measured again
		// on the next pass.
		if (closeTopPadding == 0 && subMenuLayout.getChildCount() > 0) {
			openTopPadding = subMenuLayout.getPaddingTop();
			closeTopPadding = -subMenuLayout.getHeight();
		}
	}

	@Override
    public void setTitle(String title) {
		super.setTitle(title);
		mainTitleText.setText(title);
		
    };
	
	public void addSubMenu(String subTitle) {
		// The child count is even here because each item brings one divider, so index/2 is the
		// item's position. With two items (four children), the new item goes to child 4 with tag
		// 2, and its divider goes to child 5.
		int index = subMenuLayout.getChildCount();
		CategoryMenu subMenu = new CategorySubMenu(getContext());
		subMenu.setTag(index / 2);
		// CategorySubMenu hands this listener to its inner layout, so clicks on the item reach
		// onClick here instead of the item's own handler.
		subMenu.setOnClickListener(this);
		subMenu.setTitle(subTitle);
		
		subMenuLayout.addView(subMenu, index);
		addLine(index + 1);
	}
	
	public void addSubMenus(String[] subTitles) {
		for (int i = 0; i < subTitles.length; i++) {
			addSubMenu(subTitles[i]);
		}
	}
	
	private void addLine(int index) {
		ImageView line = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(params);
		line.setImageResource(R.drawable.btn_gnb_sub_line);
		subMenuLayout.addView(line, index);
	}
	
	public void clearSubMenu() {
		subMenuLayout.removeAllViews();
	}
	
	/**
	 * An out-of-range index gives null from getChildAt, which setChildChecked treats as a no-op.
	 */
	public CategoryMenu getSubMenu(int index) {
		return (CategoryMenu) subMenuLayout.getChildAt(index * 2);
	}

	public void toggle(boolean anim) {
		if (mOpened) {
			closeMenu();
		} else {
			openMenu(anim);
		}
		// The flag flips even when openMenu or closeMenu did nothing.
		setOpened(!isOpened());
	}
	
	private void openMenu(boolean anim) {
		// Counts this view's own inflated children, not the sub items.
		if (getChildCount() > 0) {
			lineImage.setVisibility(View.GONE);
			subMenuLayout.setVisibility(View.VISIBLE);
			if (anim) {
				// The thread never touches views. It sends padding values to the handler, which
				// was built during construction, in 2 px steps about 1 ms apart, then sends the open
				// padding itself. For example, -120 to 0 takes 60 steps plus that last message.
				new OpenThread().start();
			} else {
				setDefaultPadding(openTopPadding);
			}
		}
		
	}

	private void closeMenu() {
		if (getChildCount() > 0) {
			lineImage.setVisibility(View.VISIBLE);
			subMenuLayout.setVisibility(View.GONE);
			setDefaultPadding(closeTopPadding);
		}
	}
	
	public void setOpened(boolean opened) {
		mOpened = opened;
	}
	public boolean isOpened() {
		return mOpened;
	}


	@Override
	public void onClick(View v) {
		// CategoryGroup assigns the listener on its first layout; clicks before then are ignored.
		if (listener != null) {
			if (titleLayout.getId() != v.getId()) {
				// SubMenu Click 된경우
				int index = (Integer)v.getTag();
				setChildChecked(index);
			} else {
				// MainMenu Click 된 경우 - open / close
				toggle(true);
			}
		}
	}
	
	/**
	 * Requires a listener. The main menu and the sub item are checked before onCheckedChange, so
	 * the group can clear the previous selection afterwards. An item that is already checked, or a
	 * refused change, only refreshes the look.
	 */
	public void setChildChecked(int index) {
		CategoryMenu sub = getSubMenu(index);
		if (sub != null) {
			if (!sub.isChecked() && listener.onBeforeCheckedChange(this, index)) {
				setChecked(true);
				sub.setChecked(true);
				listener.onCheckedChange(this, index);
			}
			applyCheckState();
			invalidate();
		}
	}
	
	private void setDefaultPadding(int topPadding) {
		// Caps the padding at openTopPadding; with an open padding of 10, a request of 12 sets 10.
		topPadding = topPadding > openTopPadding ? openTopPadding : topPadding;
		subMenuLayout.setPadding(subMenuLayout.getPaddingLeft(), topPadding, subMenuLayout.getPaddingRight(), subMenuLayout.getPaddingBottom());
	}
	class OpenHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries the padding value. The change runs on the looper of the thread that
			// built the handler, one message per step.
			setDefaultPadding(msg.what);
		}
	}
	
	class OpenThread extends Thread {
		@Override
		public void run() {
			super.run();
			// If the thread is interrupted, the loop stops early, but the final message below
			// still opens the list fully.
			for (int i = closeTopPadding ; i < openTopPadding;i+=2) {
				handler.sendEmptyMessage(i);
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			handler.sendEmptyMessage(openTopPadding);
		}
	}
	
	@Override
	protected void applyCheckState() {
		// The text color changes at once. Image swaps are posted through a new Handler on the
		// calling thread's looper, so they land after the current pass.
		if (isChecked()) {
			// selected
			mainTitleText.setTextColor(Color.WHITE);
			if (getCheckedImage() != null) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						mainImageView.setImageDrawable(getCheckedImage());
					}
				});
			}
		} else {
			// un selected
			mainTitleText.setTextColor(0xffbcc3cd);
			if (getUnCheckedImage() != null) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						mainImageView.setImageDrawable(getUnCheckedImage());
					}
				});
			}
		}
	}
	
}
