package kr.co.branetor.kplayer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.launcher.view.CircleLayout;
import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.IntroActivity;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import wei.mark.standout.ui.Window;

/**
 * The floating launcher: its icon window, the circle menu of the server's launcher items and the
 * settings panel. Its on switch lives on the quick-mode tab and dialog, which nothing opens, so the
 * tests start with the switch stored on, as a user who turned it on there would have it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FloatingLauncherTest {
	private static final int[] SLOTS = {R.id.launcher_01, R.id.launcher_02, R.id.launcher_03, R.id.launcher_04,
			R.id.launcher_05, R.id.launcher_06, R.id.launcher_07, R.id.launcher_08};
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		MainApp.app.getSetting().setLauncherUse(true);
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
	}

	@After
	public void tearDown() throws Exception {
		// the launcher's check timer runs until the service is told to stop
		FloatingLauncherService.stopLauncher(RuntimeEnvironment.getApplication(), FloatingLauncherService.class);
		host.run(100);
		host.stop();
	}

	private static void touch(View v, float x, float y, float upX, float upY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (upX != x || upY != y) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, upX, upY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	private static void tap(View v) {
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	private Window icon() throws Exception {
		FloatingLauncherService launcher = host.service(FloatingLauncherService.class);
		host.runUntil(() -> launcher.getWindow(1) != null && launcher.getWindow(1).isAttachedToWindow(), 5000);
		return launcher.getWindow(1);
	}

	/** Taps the icon; the circle menu's window. */
	private Window openMenu() throws Exception {
		tap(icon());
		host.run(500);
		Window menu = host.service(FloatingCircleMenuService.class).getWindow(2);
		assertNotNull(menu);
		assertTrue(menu.isAttachedToWindow());
		return menu;
	}

	/** Taps a slot of the circle where it is drawn. */
	private void tapSlot(Window menu, int slot) throws Exception {
		CircleLayout circle = (CircleLayout) menu.findViewById(R.id.main_circle_layout);
		View item = circle.findViewById(SLOTS[slot - 1]);
		float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
		touch(circle, x, y, x, y);
		host.run(500);
	}

	private static List<Intent> started() {
		List<Intent> out = new ArrayList<Intent>();
		Intent i;
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) out.add(0, i);
		return out;
	}

	@Test
	public void theIconOpensTheCircleOfTheServersItemsAndItsPanelSwitchesTheLauncherOff() throws Exception {
		Window icon = icon();
		Window menu = openMenu();
		// the eight items the server lists, each slot showing the server's picture (64 px wide)
		CircleLayout circle = (CircleLayout) menu.findViewById(R.id.main_circle_layout);
		assertEquals(View.VISIBLE, circle.getVisibility());
		for (int slot = 1; slot <= 8; slot++) {
			assertEquals(host.server.baseUrl() + "/img/launcher/" + new String[] {"player", "news", "radio", "weather", "schedule", "event", "notice", "setting"}[slot - 1] + ".png",
					LauncherParam.loadItem(slot).getImageUrl());
			// (the image loader's threads put the picture in place of the loading image)
			ImageView picture = (ImageView) circle.findViewById(SLOTS[slot - 1]);
			host.runUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64, 5000);
		}

		// the settings item opens the panel in place of the menu
		tapSlot(menu, 8);
		assertFalse(menu.isAttachedToWindow());
		Window panel = host.service(FloatingSettingService.class).getWindow(3);
		assertTrue(panel.isAttachedToWindow());
		CompoundButton use = (CompoundButton) panel.findViewById(R.id.auto_login_toggle);
		assertTrue(use.isChecked());
		use.performClick();
		panel.findViewById(R.id.launch_ok_button).performClick();
		host.run(500);
		assertFalse(MainApp.app.getSetting().getLauncherUse());
		assertFalse(panel.isAttachedToWindow());
		assertFalse(icon.isAttachedToWindow());
		assertNull(host.service(FloatingLauncherService.class));
	}

	@Test
	public void itemsOpenTheirPageOrStorePageAndAnOutsideTapOrADragLeavesTheMenu() throws Exception {
		// FloatingLauncherActivity, which nothing in the app starts, puts up the icon and the menu
		host.launch(FloatingLauncherActivity.class, new Intent(RuntimeEnvironment.getApplication(), FloatingLauncherActivity.class));
		host.run(500);
		Window menu = host.service(FloatingCircleMenuService.class).getWindow(2);
		assertTrue(menu.isAttachedToWindow());
		assertTrue(icon().isAttachedToWindow());

		// an item with an address opens it in the browser, and the menu closes
		started();
		tapSlot(menu, 5);
		assertFalse(menu.isAttachedToWindow());
		Intent page = started().get(0);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(host.server.baseUrl() + "/web/page/launcher/schedule", page.getDataString());

		// an item whose app is not installed opens its store page
		tapSlot(menu = openMenu(), 2);
		assertFalse(menu.isAttachedToWindow());
		assertEquals("market://details?id=kr.example.news", started().get(0).getDataString());

		// a slot with no stored item opens nothing
		menu = openMenu();
		new File(LauncherParam.getPath(4)).delete();
		tapSlot(menu, 4);
		assertTrue(started().isEmpty());

		// a tap beside the circle closes the menu
		menu = openMenu();
		menu.findViewById(R.id.main_circle_frame_layout).performClick();
		host.run(300);
		assertFalse(menu.isAttachedToWindow());

		// a drag moves the icon to the nearer side instead of opening the menu
		Window icon = icon();
		touch(icon, 30, 30, -900, 200);
		host.run(300);
		assertFalse(menu.isAttachedToWindow());
		assertNull(host.service(FloatingCircleMenuService.class).getWindow(2));
		assertEquals(-20, icon.getLayoutParams().x);
	}
}
