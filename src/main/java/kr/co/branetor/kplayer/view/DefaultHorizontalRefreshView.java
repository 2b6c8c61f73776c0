/*
 * Reload indicator that stacks a spinning progress image, a rotating arrow and a status text
 * vertically in a centred container on a white background. Each of the four ReloadingView state
 * callbacks sets whether the spinner shows, updates the text, passes the state to the arrow and
 * calls the superclass. It then re-measures and lays itself out with the last measure specs it
 * received. The inner ArrowView turns a little toward a goal angle on every draw.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

public class DefaultHorizontalRefreshView extends ReloadingView {
	private AutoRotateImage ari;
	ArrowView arrow;
	TextView tv;
	boolean measured = false;
	private LinearLayout container;
	/**
	 * The two specs hold those from the latest onMeasure, which applyLayout reuses; both are 0
	 * until the view is first measured.
	 */
	int firstWidthMeasureSpec;
	int firstHeightMeasureSpec;

	public DefaultHorizontalRefreshView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		ari = new AutoRotateImage(context);
		setProgressImage(R.drawable.icon_buffering);
		arrow = new ArrowView(context);

		tv = (TextView) View.inflate(context, R.layout.default_refresh_text,
				null);
		tv.setGravity(Gravity.CENTER);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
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

		setBackgroundColor(context.getResources().getColor(R.color.white));
	}

	/** {@inheritDoc} */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public DefaultHorizontalRefreshView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public DefaultHorizontalRefreshView(Context context) {
		this(context, null);
	}

	/** {@inheritDoc} */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measured = true;
		firstWidthMeasureSpec = widthMeasureSpec;
		firstHeightMeasureSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** {@inheritDoc} */
	public void onReloading() {
		arrow.onReloading();
		ari.setVisibility(VISIBLE);
		// The loading state uses its own text; the other three states share one message.
		tv.setText("업데이트 중입니다.");
		super.onReloading();
		applyLayout();
	}

	/**
	 * Forces a measure and layout at the current size so text and visibility changes take effect
	 * even when no parent pass runs. Exceptions thrown during it are swallowed, leaving the
	 * previous layout in place.
	 */
	private void applyLayout() {
		try {
			measure(firstWidthMeasureSpec, firstHeightMeasureSpec);
			layout(0, 0, getWidth(), getHeight());
		} catch (Exception e) {
		}
	}

	/** {@inheritDoc} */
	public void onReloadingIndicate() {
		ari.setVisibility(GONE);
		arrow.onReloadingIndicate();
		tv.setText("정보를 업데이트 합니다.");
		super.onReloadingIndicate();
		applyLayout();
	}

	/** {@inheritDoc} */
	public void onReloadingVisible() {
		ari.setVisibility(View.GONE);
		arrow.onReloadingVisible();
		tv.setText("정보를 업데이트 합니다.");
		super.onReloadingVisible();
		applyLayout();
	}

	/** {@inheritDoc} */
	public void onReloadingCancel() {
		ari.setVisibility(View.GONE);
		arrow.onReloadingCancel();
		tv.setText("정보를 업데이트 합니다.");
		super.onReloadingCancel();
		applyLayout();
	}

	public void setProgressImage(int resId) {
		ari.setImageResource(resId);
	}

	/**
	 * Angles are degrees passed to Canvas.rotate about the view centre: 270 is the resting angle
	 * and 90 the angle the indicate state turns to.
	 */
	class ArrowView extends ImageView {
		long lastDrawTime = -1;
		float interval = 500;
		int angle = 270;
		float centerX;
		float centerY;
		int goalAngle = 270;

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

		/**
		 * Only the goal changes here; onDraw turns the arrow from its current angle, so the change
		 * is animated.
		 */
		public void onReloadingIndicate() {
			this.setVisibility(View.VISIBLE);
			goalAngle = 90;
		}

		/**
		 * Resetting both angles snaps the arrow to rest with no animation.
		 */
		public void onReloadingVisible() {
			this.setVisibility(View.VISIBLE);
			angle = 270;
			goalAngle = 270;
		}

		public void onReloadingCancel() {
			this.setVisibility(View.VISIBLE);
			goalAngle = 270;
		}

		/** {@inheritDoc} */
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			canvas.rotate(this.angle, centerX, centerY);
			super.onDraw(canvas);
			long time = System.currentTimeMillis();
			if (lastDrawTime < 0) {
				lastDrawTime = time;
			}
			if (goalAngle > angle) {
				// The step is 360 degrees per interval milliseconds of elapsed time, truncated to
				// int and clamped at the goal. Example: 100 ms between frames adds 72 degrees, so
				// 90 goes to 162, 234, then 306 clamped to 270 in three frames. The first frame
				// moves nothing because lastDrawTime equals time.
				angle += ((time - lastDrawTime) / interval) * 360;
				if (angle >= goalAngle) {
					angle = goalAngle;
				}
			} else {
				angle -= ((time - lastDrawTime) / interval) * 360;
				if (angle <= goalAngle) {
					angle = goalAngle;
				}
			}
			lastDrawTime = time;
			// Requesting a redraw on every frame keeps onDraw running, which is what advances the
			// rotation; it keeps redrawing after the goal is reached.
			invalidate();
			canvas.restore();
		}
	}

}
