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
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HorizontalPagingScrollView snaps to the nearer item after a drag and pages by the visible count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizontalPagingScrollViewTest {

	static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, 50, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	static void settle() {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void dragSnapsToTheNearerItemAndPagesStayInsideTheList() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalPagingScrollView view = new HorizontalPagingScrollView(a);
		a.setContentView(view, new ViewGroup.LayoutParams(300, 100));
		// ten items; three are visible, so each is 100 px wide
		view.setAdapter(new BaseAdapter() {
			public int getCount() { return 10; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(parent.getContext());
				tv.setText("" + position);
				return tv;
			}
		});
		settle();
		assertEquals("0", ((TextView) view.getChildAt(0)).getText().toString());

		// Dragged 1.7 items to the left: item 2 is less hidden, so it comes to the left edge.
		touch(view, MotionEvent.ACTION_DOWN, 250);
		touch(view, MotionEvent.ACTION_MOVE, 80);
		touch(view, MotionEvent.ACTION_UP, 80);
		settle();
		assertEquals(2, view.getFirstVisiblePosition());
		assertEquals(0, view.getChildAt(0).getLeft());
		assertEquals("2", ((TextView) view.getChildAt(0)).getText().toString());

		// Dragged 0.3 items back: the move is undone.
		touch(view, MotionEvent.ACTION_DOWN, 50);
		touch(view, MotionEvent.ACTION_MOVE, 80);
		touch(view, MotionEvent.ACTION_UP, 80);
		settle();
		assertEquals(2, view.getFirstVisiblePosition());

		view.next();
		settle();
		assertEquals(5, view.getFirstVisiblePosition());
		// The last page is a full one: 10 items, 3 visible, so it starts at 7.
		view.next();
		settle();
		assertEquals(7, view.getFirstVisiblePosition());
		view.prev();
		settle();
		assertEquals(4, view.getFirstVisiblePosition());
		view.animateTo(-3);
		settle();
		assertEquals(0, view.getFirstVisiblePosition());
	}
}
