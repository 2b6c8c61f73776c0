/*
 * Shows an overlay inflated from the coach_view layout; its close button hides the whole overlay
 * by setting it GONE. Callers show it with open and toggle single hint images inside it, either by
 * id through visibleView and hiddenView or through the named pairs that wrap fixed ids. Hidden
 * images use GONE, so they take no layout space.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import kr.co.branetor.kplayer.tab.R;

public class CoachView extends RelativeLayout implements View.OnClickListener {
	
	private boolean isChanged;
	private int displayWidth;
	
	public CoachView(Context context) {
		super(context);
		init();
	}

	public CoachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoachView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Inflating into this view makes the layout's children descendants of it, so the later
		// findViewById calls on this view reach close_btn and the hint images.
		inflate(getContext(), R.layout.coach_view, this);
		findViewById(R.id.close_btn).setOnClickListener(this);
		isChanged = false;
		displayWidth = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	public void open() {
		setVisibility(View.VISIBLE);
	}

	public void close() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener, so clicks from any other id
		// match no case and do nothing.
		switch (v.getId()) {
		case R.id.close_btn:
			close();
			break;
		}
	}
	
	/**
	 * The id must name a view inside the inflated layout; otherwise findViewById returns null and
	 * this call throws NullPointerException.
	 */
	public void visibleView(int id) {
		findViewById(id).setVisibility(View.VISIBLE);
	}
	
	public void hiddenView(int id) {
		findViewById(id).setVisibility(View.GONE);
	}
	
	/**
	 * Each show and hide pair fixes one image id from the layout, so callers need no resource ids.
	 */
	public void visibleRadio() {
		visibleView(R.id.radio_img);
	}
	
	public void hiddenRadio() {
		hiddenView(R.id.radio_img);
	}
	
	public void visibleCaption() {
		visibleView(R.id.caption_img);
	}
	
	public void hiddenCaption() {
		hiddenView(R.id.caption_img);
	}
	
	public void visibleMy() {
		visibleView(R.id.my_img);
	}
	
	public void hiddenMy() {
		hiddenView(R.id.my_img);
	}
	
	public void visibleLike() {
		visibleView(R.id.like_img);
	}
	
	public void hiddenLike() {
		hiddenView(R.id.like_img);
	}
	
	public void visibleComment() {
		visibleView(R.id.oneline_img);
	}
	
	public void hiddenComment() {
		hiddenView(R.id.oneline_img);
	}
}
