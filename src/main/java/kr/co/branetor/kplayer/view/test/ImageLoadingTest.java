/*
 * Shows a grid of remote images to exercise WebImageView loading. onCreate inflates the layout,
 * finds the GridView and attaches a TestAdapter. The adapter's count is its fixed URL array. For
 * each grid position it builds a WebImageView that shows the launcher icon as its loading image
 * and is given that position's URL. Several URLs repeat, so the same image is requested for many
 * cells at once. The activity also implements the checked-change callback, which only logs the new
 * state.
 */
package kr.co.branetor.kplayer.view.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.WebImageView;

public class ImageLoadingTest extends Activity implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Assigned in onCreate after the content view is set.
	 */
	GridView gridView1;
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	        
		setContentView(R.layout.imageloading_test);

		
		// findViewById can only find the grid after setContentView has inflated the layout that
		// contains it.
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView1.setAdapter(new TestAdapter());
			
	}
	
	/**
	 * Adapter that maps each grid position directly to one entry of its URL array.
	 */
	class TestAdapter extends BaseAdapter {
		
		/**
		 * The array holds 29 entries, with runs of identical URLs. Each duplicate still gets its
		 * own cell and its own view.
		 */
		String[] urls = {
				"http://img.naver.net/static/www/up/2013/0417/mat_13474718c.jpg",
				"http://avatar.example/avatar/user1?s=32&d=identicon&r=PG",
				"http://avatar.example/avatar/user2?s=32&d=identicon&r=PG",
				"http://img.naver.net/static/www/up/2013/0417/mat_134138877c.jpg",
				"http://img.naver.net/comicthumb.phinf/20130417_246/pocket_1366186868873wl5Oe_JPEG/ice_flower.jpg?type=m194",
				"http://img.naver.net/static/www/up/2013/0404/mat_165456435c.jpg",
				"http://img.naver.net/static/www/up/2013/0418/mat_18345359c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",

				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				"http://img.naver.net/static/www/up/2013/0412/mat_184323118c.jpg",
				
				
				"http://img.naver.net/static/www/up/2013/0418/mat_2015257c.jpg",
				"http://img.naver.net/static/www/u/2013/0419/nmms_154816873.jpg",
				"http://img.naver.net/static/newsstand/up/2012/1205/nsd111948440.gif",
				"http://img.naver.net/comicthumb.phinf/20130418_114/pocket_1366270929976n8DEx_JPEG/_1.jpg?type=m194",
				"http://img.naver.net/comicthumb.phinf/20130410_76/pocket_13655841293787dYT8_JPEG/001.jpg?type=m194",
				"http://img.naver.net/comicthumb.phinf/20130410_282/pocket_13655839021181UAOC_JPEG/001.jpg?type=m194",
				"http://img.naver.net/comicthumb.phinf/20130410_159/pocket_1365583828793n7djj_JPEG/001.jpg?type=m194",

				"http://img.naver.net/thumb.opencast/opencast01/n/a/naver_story/20130419/10373373678675.jpg?type=f10060",
				"http://img.naver.net/thumb.opencast/opencast01/n/a/naver_story/20130419/10373373678675.jpg?type=f10060",
				"http://img.naver.net/thumb.opencast/opencast01/n/a/naver_story/20130419/10373373678675.jpg?type=f10060",
				"http://img.naver.net/thumb.opencast/opencast01/n/a/naver_story/20130419/10373373678675.jpg?type=f10060",
				"http://img.naver.net/thumb.opencast/opencast01/n/a/naver_story/20130419/10373373678675.jpg?type=f10060",
				"http://img.naver.net/thumb.opencast/opencast01/n/a/naver_story/20130419/10373373678675.jpg?type=f10060",

		};

		@Override
		public int getCount() {
			// The grid asks for positions 0 to 28, which getView uses directly as indexes into
			// urls.
			return urls.length;
		}

		@Override
		public Object getItem(int position) {
			// The adapter exposes no item object; getView reads urls itself, so the grid never
			// needs this value to draw a cell.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every position reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView is not reused. A cell scrolled
			// back into view therefore gets a fresh view and has its URL set again.
			WebImageView wiv = new WebImageView(ImageLoadingTest.this);
			wiv.setLoadingImage(R.drawable.ic_launcher);
			// The grid is an AbsListView, so its children take AbsListView.LayoutParams; each cell
			// is fixed at 100 by 100 pixels.
			wiv.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			wiv.setURL(urls[position]);
			return wiv;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes the switch state to the debug log; no other state changes.
		BaseLog.d("switch : isChecked = " + isChecked);
		
	}
}
