/*
 * Builds a two-column sectioned pull-to-refresh list to exercise
 * PullToRefreshSectionMultiListView. onCreate registers the activity as refresh listener and fills
 * an AAAdapter with ten titled sections sharing one eight-string list. It then hands the adapter
 * to the list. The adapter supplies section title views, header and footer views, and two-cell
 * rows. It switches the header's image, progress and text through initHeader, headerRelease and
 * headerRefresh. onRefresh and onMore report completion at once, so no data is reloaded or
 * appended.
 */
package kr.co.branetor.kplayer.view.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.PullToRefreshSectionMultiAdapter;
import kr.co.branetor.kplayer.view.PullToRefreshSectionMultiListView;
import kr.co.branetor.kplayer.view.Section;

public class PullToRefreshSectionMultiListViewTest extends Activity implements PullToRefreshSectionMultiListView.OnRefreshListener{

	PullToRefreshSectionMultiListView list;
	PullToRefreshSectionMultiAdapter<String> adapter;
	
	/**
	 * The row builder reads items 0 and 1, so each row list it gets needs two entries; eight
	 * strings fill exactly four two-column rows.
	 */
	String[] data = { "2", "bbb", "vvvv", "ddddd", "eeee", "fffff", "gggggg", "hhhhhhhhhh"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_r_s_m_test);
		
		list = (PullToRefreshSectionMultiListView) findViewById(R.id.pullToRefreshSectionView1);
		list.setOnRefreshListener(this);
		
		// The column count 2 matches the two TextViews that the four-argument getItemView fills
		// per row.
		adapter = new AAAdapter(2);
		
		ArrayList<String> tmp = new ArrayList<String>();
		// The same list object, tmp, is passed to all ten sections below.
		Collections.addAll(tmp, data);

		adapter.addSection(new Section("111111111"), tmp );
		adapter.addSection(new Section("222222222"), tmp );
		adapter.addSection(new Section("333333333"), tmp );
		adapter.addSection(new Section("444444444"), tmp );
		adapter.addSection(new Section("55555555"), tmp );
		adapter.addSection(new Section("36666666"), tmp );
		adapter.addSection(new Section("66666663"), tmp );
		adapter.addSection(new Section("3777773"), tmp );
		adapter.addSection(new Section("37777773"), tmp );
		adapter.addSection(new Section("388888333"), tmp );

		// Attached only after every section is added, so the list first sees the complete data.
		list.setAdapter(adapter);
		
	}


	class AAAdapter extends PullToRefreshSectionMultiAdapter<String> implements View.OnClickListener
	{
	    LayoutInflater inflater = LayoutInflater.from(PullToRefreshSectionMultiListViewTest.this);
	    
	    public AAAdapter(int columnCount) {
	        super(columnCount);
	    }

	    @Override
	    public View getSectionView(Section section, View convertView, ViewGroup parent) {
	        // A new title TextView is made on every call; convertView is ignored.
	        View textView = new TextView(PullToRefreshSectionMultiListViewTest.this);
	        ((TextView)textView).setText(section.getTitle());
	        return textView;
	    }

	    @Override
	    public View getItemView(Section section, String item, View convertView, ViewGroup parent) {
	        // This single-item form returns the recycled view unchanged. Rows are built by the
	        // four-argument getItemView below.
	        View textView = convertView;
	        return textView;
	    }
	    
	    @Override
	    public View getHeaderView(ViewGroup parent) {
	    	// Passing parent with attachToRoot false lets the root take layout params from parent
	    	// without being added to it; the list places the view.
	    	return inflater.inflate(R.layout.pulltorefresh_header, parent, false);
	    }
	    
	    @Override
	    public View getFooterView(ViewGroup parent) {
	    	return inflater.inflate(R.layout.pulltorefresh_footer, parent, false);
	    }
	    
	    @Override
	    public void initHeader(ViewGroup parent, View header) {
	    	// Resting state: arrow image shown, spinner hidden, pull prompt text.
	    	header.findViewById(R.id.header_img).setVisibility(View.VISIBLE);
	    	header.findViewById(R.id.header_progress).setVisibility(View.GONE);
	    	((TextView) header.findViewById(R.id.header_text)).setText("당겨서 새로 고침");
	    }

		@Override
		public void headerRefresh(ViewGroup parent, View header) {
			((TextView) header.findViewById(R.id.header_text)).setText("새로고침 중");
	    	header.findViewById(R.id.header_img).setVisibility(View.GONE);
	    	header.findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void headerRelease(ViewGroup parent, View header) {
			((TextView) header.findViewById(R.id.header_text)).setText("놓아서 새로고침");
		}
		
		@Override
		public View getItemView(int row, Section section, List<String> items,
				View convertView, ViewGroup parent) {
			// Inflates a fresh row each time, and both cells register this adapter as their click
			// listener.
			View view = inflater.inflate(R.layout.section_item, parent, false);
			TextView tv = (TextView) view.findViewById(R.id.loginMsg);
			tv.setText(items.get(0));
			tv.setOnClickListener(this);
			tv = (TextView) view.findViewById(R.id.textView2);
			tv.setText(items.get(1));
			tv.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Logs the tapped cell's text. The cast holds because only the row TextViews register
			// this listener.
			Log.v("test", ""+((TextView)v).getText());
			
		}
	}




	



	@Override
	public void onRefresh() {
		// Ends the refresh at once, returning the header from refreshing without loading data.
		list.onRefreshComplete();
	}

	@Override
	public void onMore() {
		// Completes the load-more request immediately; no items are appended.
		list.onMoreComplete();
	}
}
