/*
 * Sets up both widgets in onCreate, then 300 ms later sizes the pager's page margin from the
 * current page's content width. ViewPagerAdapter wraps each page's TextView in a centered
 * FrameLayout and records the content view per position in a map, which is how the delayed task
 * finds the width to measure. TestFragment carries its label across recreation through the saved
 * instance state.
 */
package kr.co.branetor.kplayer.view.test;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;

/**
 * Test screen with a horizontal list (HorizontalPagingScrollView) of 100 inflated items and a
 * ViewPager of 10 pages.
 */
public class HorizontalListViewTest extends FragmentActivity {
	
	ViewPagerAdapter mAdapter;
	HorizontalPagingScrollView mHorizontalListView;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horizontal_listview_test);
		mHorizontalListView = (HorizontalPagingScrollView) findViewById(R.id.horizontalListView1);
		mHorizontalListView.setAdapter(new TestAdapter(getLayoutInflater()));
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new ViewPagerAdapter(this);
		mViewPager.setAdapter(mAdapter);
		
		// The delay gives layout time to run, since getWidth() returns 0 before layout. With a
		// 1000 px pager and the 100 px content width set in instantiateItem, margin = -((1000 -
		// 100) / 2) = -450, and the page margin becomes -460, which moves neighbouring pages
		// closer by that amount.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View view = mAdapter.getContentView(mViewPager.getCurrentItem());
				int blankWidth = view.getWidth(); // 뷰에 가려져야하는 영역
				int totalWidth = mViewPager.getWidth(); // 보여야하는 전체 영역
				int margin = -((totalWidth - blankWidth) / 2); // 가려진 영역
				mViewPager.setPageMargin(margin - 10);
			}
		}, 300);
	}
	
	class ViewPagerAdapter extends PagerAdapter {
		
		Context mContext;
		LayoutInflater mInflater;
		HashMap<Integer, View> viewList;
		
		public ViewPagerAdapter(Context context) {
			super();
			mContext = context;
			mInflater = LayoutInflater.from(context);
			viewList = new HashMap<Integer, View>();
		}

		@Override
		public int getCount() {
			return 10;
		}
		
		/**
		 * Returns null for a position whose page has not been instantiated yet.
		 */
		public View getContentView(int position) {
			return viewList.get(position);
		}
		
		public View instantiateContentView(LayoutInflater inflator, FrameLayout container, int position) {
			TextView tv = new TextView(mContext);
			tv.setText(position+"");
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(0xff000000);
			tv.setBackgroundColor(0x33000000);
			return tv;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, final int position) {
			FrameLayout layout = new FrameLayout(mContext);
			View v = instantiateContentView(mInflater, layout, position);
			viewList.put(position, v);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if ( params != null && params instanceof FrameLayout.LayoutParams ) {
				FrameLayout.LayoutParams gp = (FrameLayout.LayoutParams) params;
				gp.gravity = Gravity.CENTER;
				layout.addView(v);
			} else {
				params = new FrameLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				v.setLayoutParams(params);
				layout.addView(v);
			}
			container.addView(layout);
			// The wrapper itself is returned as the page key. That is why isViewFromObject can
			// compare by identity and destroyItem can remove the object as a View.
			return layout;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			( (ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}
	
	class TestAdapter extends BaseAdapter {

		LayoutInflater mLayoutInflater;
		
		public TestAdapter(LayoutInflater inflater) {
			super();
			mLayoutInflater = inflater;
		}

		@Override
		public int getCount() {
			return 100;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflating with attachToRoot false builds the item's layout params from parent but
			// returns the view unattached, leaving the horizontal list to add it.
			return mLayoutInflater.inflate(R.layout.horizontal_list_test_item_, parent, false);
		}
		
	}
	
	public static class TestFragment extends Fragment {
		
		String text;
		
		public TestFragment() {
			super();
		}

		/**
		 * The framework re-creates fragments through the no-argument constructor, which leaves
		 * text null. onCreateView then restores it from the "text" entry written in
		 * onSaveInstanceState.
		 */
		public TestFragment(String text) {
			this.text = text;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if ( text == null && savedInstanceState != null ) {
				text = savedInstanceState.getString("text");
			}
			FrameLayout layout = new FrameLayout(getActivity());
			layout.setPadding(30, 30, 30, 30);
			TextView tv = new TextView(getActivity());
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(0xff000000);
			tv.setBackgroundColor(0x33000000);
			layout.addView(tv, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			return layout;
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("text", text);
		}
	}
	
}
