/*
 * Exercises DragAndDropGridView in edit mode through its test screen, under Robolectric with
 * native graphics. A long press starts a drag and a cancel ends it. A drag held near the bottom
 * edge scrolls the grid, and the auto-scroll thread stops and starts with the view's attachment.
 * Each touch is one synthetic event followed by advancing the main looper's clock, so delayed work
 * posted by the grid gets to run. Every test returns the grid to the default mode at its end.
 */
package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.test.DragAndDropGridTest;

/** Dragging cells of DragAndDropGridView in edit mode, through its test screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragAndDropGridViewTest {

	/**
	 * Dispatches the event, recycles it, then advances the main looper by idleMs. Waits such as
	 * the 1000 ms that a press needs before it counts as a drag are made this way.
	 */
	static void touch(View v, int action, float x, float y, long idleMs) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs));
	}

	/** The test screen's grid (4 columns of 50 cells), switched to edit mode by its toggle. */
	static DragAndDropGridView editGrid() {
		// Checking the screen's toggle switches its grid into edit mode.
		DragAndDropGridTest screen = Robolectric.buildActivity(DragAndDropGridTest.class).setup().get();
		((ToggleButton) screen.findViewById(R.id.toggleButton1)).setChecked(true);
		return (DragAndDropGridView) screen.findViewById(R.id.orderEditableListView1);
	}

	@Test
	public void gridBuiltInCodeDrawsAndDragsInEditMode() {
		DragAndDropGridTest screen = Robolectric.buildActivity(DragAndDropGridTest.class).setup().get();
		// The grid is built in code rather than from the layout, reusing the layout grid's
		// adapter, to show that a grid made this way also draws and drags.
		DragAndDropGridView grid = new DragAndDropGridView(screen);
		grid.setAdapter(((DragAndDropGridView) screen.findViewById(R.id.orderEditableListView1)).getAdapter());
		// A fixed 320 by 400 size matches the bitmap drawn onto below.
		screen.setContentView(grid, new ViewGroup.LayoutParams(320, 400));
		grid.setDragAndDropMode(DragAndDropGridView.MODE_EDIT);
		shadowOf(Looper.getMainLooper()).idle();

		// Drawing onto an offscreen bitmap passes as long as it does not throw.
		grid.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
		// Holding the press for 1000 ms at (100, 40) is long enough for it to become a drag.
		touch(grid, MotionEvent.ACTION_DOWN, 100, 40, 1000);
		assertEquals(DragAndDropGridView.DRAG_START, grid.dragStatus);
		grid.setDragAndDropMode(DragAndDropGridView.MODE_DEFAULT);
	}

	@Test
	public void cancelDuringADragDropsTheCell() {
		DragAndDropGridView grid = editGrid();
		touch(grid, MotionEvent.ACTION_DOWN, 30, 30, 1000);
		touch(grid, MotionEvent.ACTION_MOVE, 30, 150, 100);
		// Press, move 120 px down, then a cancel in place of an up.
		touch(grid, MotionEvent.ACTION_CANCEL, 30, 150, 100);

		assertEquals(DragAndDropGridView.DRAG_IDLE, grid.dragStatus);
		// After the cancel the grid is idle again and the drag image has been released.
		assertNull(grid.dragImage);
		// The screen's adapter hides the dragged cell until it is told of the drop.
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
		}
		grid.setDragAndDropMode(DragAndDropGridView.MODE_DEFAULT);
	}

	@Test
	public void dragHeldAtTheBottomEdgeScrollsTheGrid() throws InterruptedException {
		DragAndDropGridView grid = editGrid();
		// All 50 cells fit the default screen, so the grid is made short enough to scroll.
		grid.getLayoutParams().height = 100;
		grid.requestLayout();
		// Idles so the new 100 px height is laid out before getHeight is read below.
		shadowOf(Looper.getMainLooper()).idle();
		touch(grid, MotionEvent.ACTION_DOWN, 30, 10, 1000);
		// The finger is held 5 px above the grid's bottom edge.
		touch(grid, MotionEvent.ACTION_MOVE, 30, grid.getHeight() - 5, 20);
		// Auto-scroll runs on the grid's own thread. The loop therefore sleeps in real time and
		// advances the looper together, for up to 250 rounds (about 5 s), until the first visible
		// position moves.
		for (int i = 0; i < 250 && grid.getFirstVisiblePosition() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(grid.getFirstVisiblePosition() > 0);
		grid.setDragAndDropMode(DragAndDropGridView.MODE_DEFAULT);
	}

	@Test
	public void detachingStopsTheScrollThreadAndAttachingRestartsIt() throws InterruptedException {
		DragAndDropGridView grid = editGrid();
		// The thread reference is kept from before the detach. After reattaching, the field is
		// read again.
		Thread thread = grid.mAutoScrollThread;
		ViewGroup parent = (ViewGroup) grid.getParent();
		parent.removeView(grid);
		// Waits up to 5 s for the detached grid's thread to end.
		thread.join(5000);
		assertFalse(thread.isAlive());

		parent.addView(grid);
		assertTrue(grid.mAutoScrollThread.isAlive());
		grid.setDragAndDropMode(DragAndDropGridView.MODE_DEFAULT);
	}
}
