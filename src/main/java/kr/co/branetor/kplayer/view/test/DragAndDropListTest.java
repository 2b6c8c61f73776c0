/*
 * Runs a test screen for a reorderable list view with refresh and load-more views. onCreate builds
 * two ReloadingView subclasses, each holding a button whose label tracks the reloading hooks and a
 * rotating buffering image. It hands them to the list as refresh and more views, along with the
 * adapter and this activity as reloading listener. When the list calls onRefresh or onMore, an
 * AsyncTask waits three seconds and then, on the main thread, calls resetRefresh or resetMore. A
 * load-more also appends ten items and turns load-more off after the third request; the toggle
 * sets the edit mode flag and item taps show a toast.
 */
package kr.co.branetor.kplayer.view.test;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.AutoRotateImage;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.ReloadingView;

public class DragAndDropListTest extends Activity implements CompoundButton.OnCheckedChangeListener, DragAndDropListView.OnReloadingListener, AdapterView.OnItemClickListener {

	ToggleButton toggleButton1;
	DragAndDropListView orderEditableListView1;
	TestAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_editable_listview_test);

		toggleButton1 = (ToggleButton) findViewById(R.id.toggleButton1);
		orderEditableListView1 = (DragAndDropListView) findViewById(R.id.orderEditableListView1);
		orderEditableListView1.setOnItemClickListener(this);
		
		findViewById(R.id.setting_login_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DragAndDropListTest.this, DragAndDropGridTest.class));
				finish();
			}
		});
		
		
		toggleButton1.setOnCheckedChangeListener(this);
		
		
		// Declared final so the anonymous ReloadingView below can capture it. Each overridden hook
		// keeps the base behaviour by calling super first, then relabels this button.
		final Button b = new Button(this);
		b.setText("sjhfkhsdf");
		ReloadingView refresh = new ReloadingView(this) {
			@Override
			public void onReloading() {
				super.onReloading();
				b.setText("다운로드중");
			}
			@Override
			public void onReloadingIndicate() {
				super.onReloadingIndicate();
				b.setText("다운로드 할까요? ");
			}
			@Override
			public void onReloadingVisible() {
				super.onReloadingVisible();
				b.setText("시작");
			}
			@Override
			public void onReloadingCancel() {
				super.onReloadingCancel();
				b.setText("다운로드 말까요? ");
			}
			@Override
			public void onFinishReloading() {
				super.onFinishReloading();
				b.setText("끝");
			}
		};
		refresh.setBackgroundColor(0xffff0000);
		AutoRotateImage ari = new AutoRotateImage(this);
		ari.setImageResource(R.drawable.icon_buffering);
		refresh.addView(b);
		refresh.addView(ari);
		
		// Repeats the same setup for the load-more view, with its own button b2, so the two views'
		// labels change separately.
		final Button b2 = new Button(this);
		b2.setText("sjhfkhsdf");
		ReloadingView more = new ReloadingView(this) {
			@Override
			public void onReloading() {
				super.onReloading();
				b2.setText("다운로드중");
			}
			@Override
			public void onReloadingIndicate() {
				super.onReloadingIndicate();
				b2.setText("다운로드 할까요? ");
			}
			@Override
			public void onReloadingVisible() {
				super.onReloadingVisible();
				b2.setText("시작");
			}
			@Override
			public void onReloadingCancel() {
				super.onReloadingCancel();
				b2.setText("다운로드 말까요? ");
			}
			@Override
			public void onFinishReloading() {
				super.onFinishReloading();
				b2.setText("끝");
			}
		};
		more.setBackgroundColor(0xffff0000);
		AutoRotateImage ari2 = new AutoRotateImage(this);
		ari2.setImageResource(R.drawable.icon_buffering);
		more.addView(b2);
		more.addView(ari2);

		mAdapter = new TestAdapter();
		orderEditableListView1.setAdapter(mAdapter);
		orderEditableListView1.setOnReloadingListener(this);
		orderEditableListView1.setRefreshView(refresh);
		orderEditableListView1.setMoreView(more);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ( isChecked ) {
			orderEditableListView1.setEditModeFlag(2);	
		} else {
			orderEditableListView1.setEditModeFlag(0);
		}
	}
	
	/**
	 * Item data is an activity field, read by the adapter by position and appended to directly by
	 * MoreTask.
	 */
	ArrayList<String> list = new ArrayList<String>();
	

	
	class TestAdapter extends BaseAdapter implements DragAndDropAdapter {
		
		/**
		 * Seeds the shared list with two items each time an adapter is constructed, so building a
		 * second adapter would add two more to the same list.
		 */
		public TestAdapter () {
			for ( int i = 1; i <= 2; i++ ) {
				list.add("item "+i);
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if ( convertView == null ) {
				convertView = android.view.View.inflate(DragAndDropListTest.this, R.layout.drag_test_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.startTime);
			tv.setText(list.get(position));
			
			if ( dragingItem >= 0 && position == dragingItem ) {
				convertView.setVisibility(android.view.View.GONE);
			} else {
				convertView.setVisibility(android.view.View.VISIBLE);
			}
			return convertView;
		}
		
		int dragingItem = -1;

		@Override
		public void startDrag(int position) {
			dragingItem = position;
			notifyDataSetChanged();
		}

		@Override
		public void drag(int lastPosition, int nextPosition) {
			dragingItem = nextPosition;
			String item = list.remove(lastPosition);
			list.add(nextPosition, item);
			notifyDataSetChanged();
		}

		@Override
		public void drop(int position) {
			dragingItem = -1;
			notifyDataSetChanged();
		}

		@Override
		public void delete(int position) {
			list.remove(position);
			notifyDataSetChanged();
		}
		
	}

	@Override
	public void onRefresh() {
		new RefreshTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(this, "onItemClick :: position = "+position, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onMore() {
		// moreCount is raised before the task starts. The third request therefore already counts 3
		// when its task finishes, and load-more is then disabled.
		moreCount++;
		Toast.makeText(this, "onMore :: moreCount = "+moreCount, Toast.LENGTH_SHORT).show();
		new MoreTask().execute();
	}
	
	int moreCount = 0;
	
	class MoreTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Appends the labels item 1 to item 10 again on each load, so labels repeat: two seed
			// items plus three loads gives 32 rows.
			for ( int i = 1; i <= 10; i++ ) {
				list.add("item "+i);
			}
			// The adapter is notified before resetMore is called, so the list already holds the
			// new rows when its more view is reset.
			mAdapter.notifyDataSetChanged();
			orderEditableListView1.resetMore();
			if ( moreCount >= 3 )
				orderEditableListView1.setMoreEnable(false);
		}
		
	}
	
	class RefreshTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground runs off the main thread, so the three-second sleep does not block
			// the UI. An interrupt only ends the wait early.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A refresh changes no data; after the delay it only resets the list's refresh view.
			orderEditableListView1.resetRefresh();
		}
		
	}

}
