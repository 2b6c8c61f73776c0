/*
 * Tests three touch features of DragAndDropListView under Robolectric. Rows are reordered by their
 * handle in order-edit mode. A row is deleted in delete-edit mode, but only after its trigger is
 * pressed. Pull-to-refresh steps through its states and label text. Reordering uses a recording
 * adapter that also applies each move, so both the callback sequence and the resulting order can
 * be checked; the other two tests use the list test screen. Each touch is one synthetic event
 * followed by running pending main-looper work.
 */
package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.test.DragAndDropListTest;

/** Reordering, deleting and pulling to refresh in DragAndDropListView, by touches as a finger gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragAndDropListViewTest {

	/**
	 * Logs startDrag, drag and drop as text and changes its own list on drag and delete. Delete is
	 * not logged, so the log holds only drag callbacks.
	 */
	static class Rows extends BaseAdapter implements DragAndDropAdapter {
		final List<String> items;
		final List<String> calls = new ArrayList<String>();

		Rows(String... items) {
			// Copied into an ArrayList because Arrays.asList is fixed-size, while drag and delete
			// remove and insert items.
			this.items = new ArrayList<String>(Arrays.asList(items));
		}

		public int getCount() { return items.size(); }
		public Object getItem(int position) { return items.get(position); }
		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(parent.getContext());
			tv.setText(items.get(position));
			// Every row is 100 px high, so a touch's y picks the row: y 250 is in row 2 and y 450
			// is in row 4.
			tv.setHeight(100);
			return tv;
		}

		public void startDrag(int position) { calls.add("start " + position); }
		/**
		 * Remove, then insert at the target. Moving 2 to 4 in a b c d e f takes out c and gives a
		 * b d e c f.
		 */
		public void drag(int from, int to) { calls.add("drag " + from + " " + to); items.add(to, items.remove(from)); notifyDataSetChanged(); }
		public void drop(int index) { calls.add("drop " + index); }
		public void delete(int position) { items.remove(position); notifyDataSetChanged(); }
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		// Runs pending main-looper work after each event without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void orderEditDragsARowByItsHandle() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DragAndDropListView list = new DragAndDropListView(a);
		Rows rows = new Rows("a", "b", "c", "d", "e", "f");
		// 800 px fits all six 100 px rows, so every row has a child view.
		a.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		list.setAdapter(rows);
		// In order-edit mode the list exposes the handle bounds read below.
		list.setEditModeFlag(DragAndDropListView.FLAG_ORDER_EDIT);
		shadowOf(Looper.getMainLooper()).idle();

		// The handle is at the right edge; row c (rows are 100 px) is dragged down onto row e.
		float x = (list.orderEditButtonLeft + list.orderEditButtonRight) / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, 250);
		touch(list, MotionEvent.ACTION_MOVE, x, 450);
		// The move is sent twice to the same y, yet the log below holds a single drag 2 4.
		touch(list, MotionEvent.ACTION_MOVE, x, 450);
		touch(list, MotionEvent.ACTION_UP, x, 450);
		// The drag starts at the pressed row 2, moves once to the row under the finger, and drops
		// at that final index.
		assertEquals(Arrays.asList("start 2", "drag 2 4", "drop 4"), rows.calls);
		assertEquals(Arrays.asList("a", "b", "d", "e", "c", "f"), rows.items);

		// A drag that a parent takes over (a cancel) drops the row where it is.
		rows.calls.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		x = (list.orderEditButtonLeft + list.orderEditButtonRight) / 2f;
		// y 150 is row 1 (now b), and y 250 is row 2.
		touch(list, MotionEvent.ACTION_DOWN, x, 150);
		touch(list, MotionEvent.ACTION_MOVE, x, 250);
		touch(list, MotionEvent.ACTION_MOVE, x, 250);
		touch(list, MotionEvent.ACTION_CANCEL, x, 250);
		// The cancel ends the drag the same way an up does, with drop at the current index.
		assertEquals(Arrays.asList("start 1", "drag 1 2", "drop 2"), rows.calls);

		// Away from the handle nothing is dragged.
		rows.calls.clear();
		// x 100 lies left of the handle, so no drag starts.
		touch(list, MotionEvent.ACTION_DOWN, 100, 50);
		touch(list, MotionEvent.ACTION_MOVE, 100, 350);
		touch(list, MotionEvent.ACTION_UP, 100, 350);
		assertEquals(0, rows.calls.size());

		// On an empty list a press on the handle drags nothing.
		rows.items.clear();
		rows.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// y 50 is where row 0 would be, but the list is now empty.
		touch(list, MotionEvent.ACTION_DOWN, x, 50);
		touch(list, MotionEvent.ACTION_UP, x, 50);
		assertEquals(0, rows.calls.size());
		list.setEditModeFlag(DragAndDropListView.FLAG_DEFAULT);
	}

	@Test
	public void deleteEditRemovesARowAfterItsTriggerAndOnlyThen() {
		DragAndDropListTest screen = Robolectric.buildActivity(DragAndDropListTest.class).setup().get();
		DragAndDropListView list = (DragAndDropListView) screen.findViewById(R.id.orderEditableListView1);
		((ToggleButton) screen.findViewById(R.id.toggleButton1)).setChecked(true);
		// The screen's toggle switches this list to delete-edit rather than order-edit.
		assertEquals(DragAndDropListView.FLAG_DELETE_EDIT, list.getEditModeFlag());

		float deleteX = (list.deleteButtonLeft + list.deleteButtonRight) / 2f;
		float triggerX = (list.deleteTriggerButtonLeft + list.deleteTriggerButtonRight) / 2f;
		// The middle of the first row, so every touch in this test lands on row 0.
		float y = list.getChildAt(0).getHeight() / 2f;
		// The delete button does nothing before the row's trigger is pressed.
		touch(list, MotionEvent.ACTION_DOWN, deleteX, y);
		touch(list, MotionEvent.ACTION_UP, deleteX, y);
		// Pressing delete before the trigger leaves the first item in place.
		assertEquals("item 1", list.getAdapter().getItem(0));

		touch(list, MotionEvent.ACTION_DOWN, triggerX, y);
		touch(list, MotionEvent.ACTION_UP, triggerX, y);
		touch(list, MotionEvent.ACTION_DOWN, deleteX, y);
		touch(list, MotionEvent.ACTION_UP, deleteX, y);
		// After the trigger, the same delete press removes the first item, and the former second
		// item moves up.
		assertEquals("item 2", list.getAdapter().getItem(0));
	}

	@Test
	public void pullingPastTheRefreshViewStartsARefresh() {
		DragAndDropListTest screen = Robolectric.buildActivity(DragAndDropListTest.class).setup().get();
		DragAndDropListView list = (DragAndDropListView) screen.findViewById(R.id.orderEditableListView1);
		// The label is the refresh view's first child.
		Button label = (Button) list.getRefreshView().getChildAt(0);

		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		// A down alone sets the label to its start text.
		assertEquals("시작", label.getText().toString());
		touch(list, MotionEvent.ACTION_MOVE, 100, 30);
		// A 20 px pull enters the refresh-start state.
		assertEquals(DragAndDropListView.REFRESH_REFRESH_START, list.mRefreshStatus);
		touch(list, MotionEvent.ACTION_MOVE, 100, 90);
		// At 80 px below the press, the label changes to its prompt text.
		assertEquals("다운로드 할까요? ", label.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 100, 90);
		// Releasing at that point begins the refresh, and the label and state stay so until
		// resetRefresh.
		assertEquals("다운로드중", label.getText().toString());
		assertEquals(DragAndDropListView.REFRESH_REFRESH_ING, list.mRefreshStatus);

		// resetRefresh brings the list back to idle and shows the end text.
		list.resetRefresh();
		assertEquals("끝", label.getText().toString());
		assertEquals(DragAndDropListView.REFRESH_IDLE, list.mRefreshStatus);
	}
}
