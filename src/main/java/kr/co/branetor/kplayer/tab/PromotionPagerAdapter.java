/*
 * Supplies one WebImageView page per PromotionItem to a ViewPager, loading each image from its
 * URL. Clicks go to an OnPromotionItemClickListener along with the pager and the page position.
 * setPromotionItems copies the given list into the adapter's own list and refreshes the pager.
 * Pages after the first also ask the pager's parent not to intercept their touches.
 */
package kr.co.branetor.kplayer.tab;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.PromotionItem;
import kr.co.branetor.kplayer.view.WebImageView;

public class PromotionPagerAdapter extends PagerAdapter {

	final BaseFragment mFragment;
	final LayoutInflater inflater;

	final List<PromotionItem> items;

	OnPromotionItemClickListener mListener;

	ViewPager promotionPager;
	
	List<WebImageView> views;

	public PromotionPagerAdapter(BaseFragment bf, ViewPager pager, OnPromotionItemClickListener listener)
			throws BaseFragment.NotAttachedException {
		promotionPager = pager;
		mFragment = bf;
		mListener = listener;
		inflater = LayoutInflater.from(mFragment.getBaseActivity());
		items = new ArrayList<PromotionItem>();
	}

	public void setPromotionItems(List<PromotionItem> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public PromotionItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the page key, so comparing the view with
		// the key is enough.
		return view.equals(obj);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		WebImageView view;
		try {
			view = new WebImageView(mFragment.getBaseActivity());
			view.setLoadingImage(R.drawable.loading_img_type_02);
			final PromotionItem item = getItem(position);
			view.setURL(item.getImageUrl());
			
			// On ACTION_DOWN, and on ACTION_UP while the parent has a layout pending, the pager's
			// parent is told not to intercept, so the pager keeps the gesture. Returning false
			// leaves the click listener working.
			if (position != 0) {
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN :
							promotionPager.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						case MotionEvent.ACTION_UP:
							if (v.getParent().isLayoutRequested()) {
								promotionPager.getParent().requestDisallowInterceptTouchEvent(true);
							}
							break;
						}
						return false;
					}
				});
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(promotionPager, position);
					}
				}
			});
			// The page goes in at index 0 of the container. If building it fails, the error is
			// logged and null is returned as the page key.
			container.addView(view, 0);
		} catch (Exception e) {
			BaseLog.e(e);
			view = null;
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnPromotionItemClickListener {
		public void onItemClick(ViewPager pager, int position);
	}
}
