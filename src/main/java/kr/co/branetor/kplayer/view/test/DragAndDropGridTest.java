/*
 * Runs a test screen for a drag-and-drop grid filled with fifty text items. A toggle switches the
 * grid's drag-and-drop mode, and a button swaps to the list test activity and closes this one. The
 * inner adapter keeps the item order in a list. The grid drives reordering through the
 * DragAndDropAdapter callbacks, which move strings in that list and hide the cell at the dragged
 * position until drop clears it.
 */
package kr.co.branetor.kplayer.view.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropGridView;

public class DragAndDropGridTest extends Activity implements CompoundButton.OnCheckedChangeListener {

	ToggleButton toggleButton1;
	DragAndDropGridView orderEditableListView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_and_drop_grid_test);

		toggleButton1 = (ToggleButton) findViewById(R.id.toggleButton1);
		orderEditableListView1 = (DragAndDropGridView) findViewById(R.id.orderEditableListView1);
		
		findViewById(R.id.setting_login_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DragAndDropGridTest.this, DragAndDropListTest.class));
				// finish() removes this screen from the back stack, so the two test activities
				// replace each other instead of stacking up.
				finish();
			}
		});
		
		toggleButton1.setOnCheckedChangeListener(this);
		
		orderEditableListView1.setAdapter(new TestAdapter());
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ( isChecked ) {
			orderEditableListView1.setDragAndDropMode(1);	
		} else {
			orderEditableListView1.setDragAndDropMode(0);
		}
	}
	
	class TestAdapter extends BaseAdapter implements DragAndDropAdapter {
		
		ArrayList<String> list = new ArrayList<String>();
		
		public TestAdapter () {
			for ( int i = 1; i <= 50; i++ ) {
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
				convertView = android.view.View.inflate(DragAndDropGridTest.this, R.layout.drag_grid_test_item, null);
			}
			TextView tv = (TextView) convertView;
			tv.setText(list.get(position));
			// Hiding the cell at dragingItem leaves a gap where the dragged item now sits. The >=
			// 0 test keeps every cell visible when no drag is active, since dragingItem is then
			// -1.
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
			// The item moves and the hidden slot follows it. With items 1 to 4, drag(0, 2) removes
			// item 1, giving 2, 3, 4, then inserts it at index 2, giving 2, 3, 1, 4, and the cell
			// at index 2 is hidden.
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
		}

	}

}
