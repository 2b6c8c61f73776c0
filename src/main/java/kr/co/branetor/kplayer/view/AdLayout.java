package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import kr.co.branetor.kplayer.tab.R;

/**
 * Holds an ad view; the params helpers size the ad to a fixed height across the full width and pin
 * the close button to the right.
 */
public class AdLayout extends FrameLayout {
	/** 닫기 버튼 */
	ImageButton closeButton;

	/**
	 * 광고 레이아웃을 생성한다.
	 * 
	 * @param context
	 *            컨텍스트
	 */
	public AdLayout(Context context) {
		this(context, null);
	}

	/**
	 * 광고 레이아웃을 생성한다.
	 * 
	 * @param context
	 *            컨텍스트 객체.
	 * @param attrs
	 *            속성 객체.
	 */
	public AdLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 광고 레이아웃을 생성한다.
	 * 
	 * @param context
	 *            컨텍스트 객체.
	 * @param attrs
	 *            속성 객체.
	 * @param defStyle
	 *            표현 스타일 정의.
	 */
	public AdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The layout starts hidden and takes no space until a caller makes it visible.
		setVisibility(GONE);
	}


	/**
	 * 레이아웃이 떨어지거나 보이지 않을 때 호출된다.
	 * 
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	/**
	 * 닫기 버튼 레이아웃을 생성한다.
	 * 
	 * @return 레이아웃 객체.
	 */
	private FrameLayout.LayoutParams createCloseLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only horizontal gravity is set, so FrameLayout places the button at the top, giving the
		// top-right corner.
		params.gravity = Gravity.RIGHT;
		return params;
	}

	/**
	 * 광고 레이아웃을 생성한다.
	 * 
	 * @return 광고 레이아웃 객체.
	 */
	private FrameLayout.LayoutParams createAdLayoutParams() {
		// The height comes from the t_ad_height dimension resource, converted to whole pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.t_ad_height));
		return params;
	}

	/**
	 * 광고 레이아웃을 닫는다.
	 */
	public void closeAd() {
	}
}
