/*
 * Drives the media controller test screen under Robolectric and checks its two bars. The
 * brightness bar is opened from its button, and the volume control's popup is opened by a click.
 * Each is dragged with a synthetic down/up pair, and the resulting progress is checked. Both
 * controls report to one shared listener, so the final assertion checks the order and number of
 * reports across the two.
 */
package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.controller.IProgressBar;
import kr.co.branetor.kplayer.view.test.MediaControllerTest;

/**
 * The controller's volume and brightness buttons open an upright bar; dragging on it sets the
 * value from the finger's height and tells the button's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControllerBarsTest {
	/**
	 * Reports from both controls, in arrival order. The last assertion compares the whole list, so
	 * any extra or missing callback fails the test.
	 */
	final List<String> changes = new ArrayList<String>();
	final IProgressBar.OnProgressChangeListener record = new IProgressBar.OnProgressChangeListener() {
		public void onProgressChanged(IProgressBar bar, int progress) {
			// Each entry is keyed by view id so the two controls' reports can be told apart in one
			// list.
			changes.add(bar.getId() + ":" + progress);
		}
	};

	/**
	 * Sends a down and an up at the same point, centred across the view, with no move between
	 * them. The value therefore has to come from the touch position alone.
	 */
	static void drag(View v, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(up);
	}

	@Test
	public void barsOpenFromTheirButtonsAndFollowTheFinger() {
		MediaControllerTest screen = Robolectric.buildActivity(MediaControllerTest.class).setup().get();

		ButtonProgressBar brightness = (ButtonProgressBar) screen.findViewById(R.id.brightnessControl);
		brightness.setOnProgressChangeListener(record);
		VerticalProgressBar bar = brightness.mProgressBar;
		// The bar starts hidden and is shown only by clicking its button.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		brightness.mButton.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A quarter from the top of the 120 px bar is 75 of 100.
		drag(bar, bar.getHeight() / 4f);
		assertEquals(75, brightness.getProgress());

		HiddenVerticalSeekBar volume = (HiddenVerticalSeekBar) screen.findViewById(R.id.audioControl);
		volume.setOnProgressChangeListener(record);
		// With a max of 10, a touch at the very top should give exactly 10, the ceiling.
		volume.setMax(10);
		volume.performClick();
		// Runs queued main-thread work so the popup can be shown before it is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = volume.popup;
		assertTrue(popup.isShowing());
		// The seek bar's own view hides while its popup is up.
		assertEquals(View.INVISIBLE, volume.getVisibility());
		VerticalSeekBar seek = (VerticalSeekBar) popup.getContentView().findViewById(R.id.verticalSeekBar);
		// The popup's seek bar is laid out by hand at 32 by 160 so touches have a known geometry;
		// y 0 is its top edge.
		seek.layout(0, 0, 32, 160);
		drag(seek, 0);
		assertEquals(10, volume.getProgress());

		// Progress set from code is shown without being reported back.
		volume.setProgress(3);
		assertEquals(3, seek.getProgress());
		// There are exactly two reports, 75 from brightness and 10 from volume; the setProgress(3)
		// call added none.
		assertEquals("[" + R.id.brightnessControl + ":75, " + R.id.audioControl + ":10]", changes.toString());
	}
}
