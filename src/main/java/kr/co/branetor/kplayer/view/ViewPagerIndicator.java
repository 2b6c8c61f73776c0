/*
 * Draws a centred row of dots, one per page, with the current page's dot in a lit colour and the
 * others dim. setPageCount can change the row's size, so it requests a new layout. onPageSelected
 * only redraws. Measuring and drawing use the same row-width formula, so the row fits its measured
 * width exactly when no tighter width is imposed.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot lit. The screen passes the
 * page count with setPageCount and each new page through onPageSelected.
 */
public class ViewPagerIndicator extends View {
	int mPageCount;
	int mCurrentPage;
	/**
	 * Radius and gap are given in dp and turned into pixels by the screen density. At density 2, 3
	 * dp and 8 dp become 6 px and 16 px.
	 */
	final float mRadius;
	final float mGap;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 8 * density;
	}

	public void setPageCount(int count, int current) {
		mPageCount = count;
		mCurrentPage = current;
		requestLayout();
		invalidate();
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Row width plus padding. Five pages with radius 6 and gap 16 give 5*12 + 4*16 = 124 px.
		// With no pages the gap term stays at 0 instead of going negative.
		int w = (int) Math.ceil(mPageCount * 2 * mRadius + Math.max(0, mPageCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The row is centred in the view.
		float rowWidth = mPageCount * 2 * mRadius + Math.max(0, mPageCount - 1) * mGap;
		// Starts at the first dot's centre, one radius in from the row's left edge. Each step then
		// moves by one dot width plus one gap.
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mPageCount; i++) {
			// A current page outside 0..count-1 leaves every dot dim.
			mPaint.setColor(i == mCurrentPage ? 0xff1f6099 : 0xffbcc3cd);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mGap;
		}
	}
}
