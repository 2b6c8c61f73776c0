package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import kr.co.branetor.kplayer.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sleep timer: set on the wheels of the settings' shutdown tab, KAlarmService stops playback when it is up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingShutdownFragmentTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** How often the player was told to close (KAlarmService's broadcast to PlayerService). */
	private static long closed() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> PlayerService.ACTION_PLAYER_CLOSE.equals(i.getAction())).count();
	}

	/** A tap on the wheel's slot (0 to 4; 2 is the current item). */
	private static void tap(View wheel, int slot) {
		float y = (slot + 0.5f) * wheel.getHeight() / 5;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent ev = MotionEvent.obtain(now, now, action, wheel.getWidth() / 2f, y, 0);
			wheel.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	private long setAt;

	/** The shutdown tab with the timer set to two minutes on its wheels. */
	private View twoMinutes(MainActivity main) throws Exception {
		PersonalSteps.settingsTab(host, main, R.id.shutdown_btn);
		host.run(1000);
		View tab = main.getSupportFragmentManager().findFragmentByTag(SettingShutdownFragment.TAG).getView();
		tap(tab.findViewById(R.id.hourWheel), 1); // 1 hour → 0
		tap(tab.findViewById(R.id.minWheel), 4); // 0 minutes → 2
		tab.findViewById(R.id.timeSetbutton).performClick();
		setAt = SystemClock.uptimeMillis();
		host.run(1000);
		assertTrue(tab.findViewById(R.id.restTimeLayout).isShown());
		assertFalse(tab.findViewById(R.id.timeSetLayout).isShown());
		return tab;
	}

	/** Back to the live channel; the device's clock runs on to the timer's end. */
	private Dialog timeIsUp(MainActivity main) throws Exception {
		PersonalSteps.watch(host, main, "1TV");
		ShadowLooper.idleMainLooper(setAt + 2 * 60000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		host.run(500);
		Dialog ask = PersonalSteps.dialog(host);
		assertTrue(PersonalSteps.texts(ask.getWindow().getDecorView()).contains(main.getString(R.string.setting_shutdown_on_alarm_text)));
		return ask;
	}

	@Test
	public void whenTheTimeIsUpPlaybackStopsAndTheAppCloses() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		twoMinutes(main);
		timeIsUp(main);
		assertEquals(0, closed());
		// 30 s later the player is told to close and the app's screens end
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		host.runUntil(() -> host.current() == null, 5000);
		assertEquals(1, closed());
		assertTrue(host.service(PlayerService.class).getStatus() != PlayerService.STATUS_PLAYING);
	}

	@Test
	public void cancellingTheLastWarningOrTheCountdownKeepsPlaying() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		twoMinutes(main);
		timeIsUp(main).findViewById(R.id.posButton).performClick();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		host.run(1000);
		assertEquals(main, host.current());
		assertEquals(0, closed());

		View tab = twoMinutes(main);
		tab.findViewById(R.id.cancelButton).performClick();
		host.run(500);
		assertTrue(tab.findViewById(R.id.timeSetLayout).isShown());
		ShadowLooper.idleMainLooper(150, TimeUnit.SECONDS);
		host.run(500);
		assertEquals(main, host.current());
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertEquals(0, closed());
	}
}
