/*
 * Reload indicator with spinner, arrow and text in one horizontal row, a one-pixel gray line along
 * the bottom and a fixed height from refreshViewHeight. onMeasure forces that height exactly and,
 * when given a zero width spec, stores the display width instead. Each state callback updates
 * visibility, text and the arrow goal and calls the superclass. Then, only while the view has no
 * parent, it measures and lays itself out so it can still be drawn. The inner ArrowView rests at 0
 * degrees and turns to 180 in the indicate state.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

public class DefaultRefreshView extends ReloadingView {
	private AutoRotateImage ari;
	ArrowView arrow;
	TextView tv;
	boolean measured = false;
	private LinearLayout container;
	int firstWidthMeasureSpec;
	int firstHeightMeasureSpec;
	int mDefaultHeight;
	int mDefaultWidth;

	public DefaultRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ari = new AutoRotateImage(context);
		setProgressImage(R.drawable.icon_buffering);
		arrow = new ArrowView(context);

		tv = (TextView) View.inflate(context, R.layout.default_refresh_text,
				null);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		container.addView(ari);
		container.addView(arrow);
		container.addView(tv);
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.refresh_padding);
		container.setPadding(0, padding, 0, padding);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(container, params);

		View v = new View(context);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 1);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		v.setBackgroundColor(context.getResources()
				.getColor(R.color.gray_line));
		addView(v, params1);

		setBackgroundColor(context.getResources().getColor(R.color.white));
		
		// The fixed height that every measure pass and updateIfNeed force.
		mDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.refreshViewHeight);
		
		Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Display width in pixels at construction, used as the fallback width when onMeasure
		// receives a zero spec.
		mDefaultWidth = dis.getWidth();
	}

	public DefaultRefreshView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public DefaultRefreshView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measured = true;
		firstWidthMeasureSpec = widthMeasureSpec;
		// A zero spec is UNSPECIFIED with size 0; it is replaced so updateIfNeed later measures
		// with a real width.
		if(firstWidthMeasureSpec == 0) {
			firstWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mDefaultWidth, MeasureSpec.EXACTLY);
		}
		firstHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mDefaultHeight, MeasureSpec.EXACTLY);
		// The base class gets the caller's width spec, not the stored fallback, while the height
		// is always the fixed one.
		super.onMeasure(widthMeasureSpec, firstHeightMeasureSpec);
	}

	public void onReloading() {
		arrow.onReloading();
		ari.setVisibility(VISIBLE);
		tv.setText("업데이트 중입니다.");
		super.onReloading();
		updateIfNeed();
	}

	/**
	 * A view without a parent gets no layout pass from a hierarchy, so it measures itself with the
	 * stored specs and lays out at the fixed height; attached views wait for the normal pass. If
	 * it was never measured, both specs are 0 and the onMeasure this triggers replaces them with
	 * the display width and fixed height.
	 */
	private void updateIfNeed() {
		if(this.getParent() == null) {
			measure(firstWidthMeasureSpec, firstHeightMeasureSpec);
			layout(0, 0, getMeasuredWidth(), mDefaultHeight);
		}
	}
	
	public void onReloadingIndicate() {
		ari.setVisibility(GONE);
		arrow.onReloadingIndicate();
		tv.setText("정보를 업데이트 합니다.");
		super.onReloadingIndicate();
		updateIfNeed();
	}

	/** {@inheritDoc} */
	public void onReloadingVisible() {
		ari.setVisibility(View.GONE);
		arrow.onReloadingVisible();
		tv.setText("정보를 업데이트 합니다.");
		super.onReloadingVisible();
		updateIfNeed();
	}

	/** {@inheritDoc} */
	public void onReloadingCancel() {
		ari.setVisibility(View.GONE);
		arrow.onReloadingCancel();
		tv.setText("정보를 업데이트 합니다.");
		super.onReloadingCancel();
		updateIfNeed();
	}

	public void setProgressImage(int resId) {
		ari.setImageResource(resId);
	}

	/**
	 * Animates like the arrow in the horizontal view, but with 0 degrees at rest and 180 when
	 * indicating.
	 */
	class ArrowView extends ImageView {
		long lastDrawTime = -1;
		float interval = 500;
		int angle = 0;
		float centerX;
		float centerY;
		int goalAngle = 0;
		
		public ArrowView(Context context) {
			super(context);
			setImageResource(R.drawable.icon_update_arrow_down);
		}

		/** {@inheritDoc} */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			this.centerX = w / 2.0f;
			this.centerY = h / 2.0f;
		}

		public void onReloading() {
			this.setVisibility(View.GONE);
		}

		public void onReloadingIndicate() {
			this.setVisibility(View.VISIBLE);
			goalAngle = 180;
		}

		public void onReloadingVisible() {
			this.setVisibility(View.VISIBLE);
			angle = 0;
			goalAngle = 0;
		}

		public void onReloadingCancel() {
			this.setVisibility(View.VISIBLE);
			goalAngle = 0;
		}

		/** {@inheritDoc} */
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			canvas.rotate(this.angle, centerX, centerY);
			super.onDraw(canvas);
			long time = System.currentTimeMillis();
			if(lastDrawTime < 0) {
				lastDrawTime = time;
			}
			if(goalAngle > angle) {
				// Example: 250 ms since the last frame gives (250 / 500) * 360 = 180 degrees, so a
				// single such frame completes the turn from 0 to 180.
				angle += ((time - lastDrawTime) / interval) * 360;
				if(angle >= goalAngle) {
					angle = goalAngle;
				}
			} else {
				angle -= ((time - lastDrawTime) / interval) * 360;
				if(angle <= goalAngle) {
					angle = goalAngle;
				}
			}
			lastDrawTime = time;
			// postInvalidate schedules the next frame, which keeps the rotation advancing, and
			// unlike invalidate it may be called from any thread.
			postInvalidate();
			canvas.restore();
		}
	}
}
