/*
 * Drives the alerts tab of the settings inside a Robolectric app host. Each test works the notices
 * and weather switches and answers the confirmation dialog that switching on raises. It then
 * checks the switch state, the stored Setting values and the one device record held by the host's
 * server. setUp opens the tab before every test and tearDown stops the host, so no test sees
 * another's state. switchOn is the shared step for turning a switch on, and device reads back what
 * the server keeps.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;

import java.util.Map;

import kr.co.branetor.pref.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The push switches of 알림 설정: registration through the push stand-in and the server, agreements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PushSettingTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The order matters: notices() and weather() look their views up in main, so the alerts
		// tab must be open before any test body runs.
		host = new AppHost();
		main = PersonalSteps.start(host);
		FromStart.settings(host, main);
		FromStart.tap(host, R.id.noti_btn);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Read from the app's singleton on every call, so the checks see whatever the app has written
	 * by then.
	 */
	private static Setting setting() {
		return MainApp.app.getSetting();
	}

	private CompoundButton notices() {
		return (CompoundButton) main.findViewById(R.id.normalNotiSwitch);
	}

	private CompoundButton weather() {
		return (CompoundButton) main.findViewById(R.id.notiSwitch);
	}

	/** Switches on, and answers the question it asks. */
	private void switchOn(CompoundButton s, int question, int button) throws Exception {
		// The 300 ms run lets the question dialog appear before it is looked up by its text.
		s.performClick();
		host.run(300);
		Dialog ask = FromStart.dialogWith(main.getString(question));
		assertNotNull(ask);
		// button is posButton to agree or negButton to cancel; the 1000 ms run that follows gives
		// the server request time to finish before the caller checks.
		ask.findViewById(button).performClick();
		host.run(1000);
	}

	/** What the server last heard from this tablet. */
	private Map<String, Object> device() {
		// Requiring exactly one device makes a second registration fail the test instead of being
		// passed over; the first record's values are returned.
		assertEquals(1, host.server.pushDevices().size());
		return host.server.pushDevices().values().iterator().next();
	}

	@Test
	public void switchingAlertsOnRegistersTheTabletAndEachChangeReachesTheServer() throws Exception {
		switchOn(notices(), R.string.noti_ask_noti, R.id.posButton);
		assertTrue(notices().isChecked());
		assertEquals(main.getString(R.string.noti_set_success_text), ShadowToast.getTextOfLatestToast());
		Map<String, Object> d = device();
		// push_device_reg with the push stand-in's registration id, then push_alarm_agree
		assertEquals(setting().getString("gcm_reg_id", null), d.get("deviceId"));
		assertEquals("local-push-app", d.get("appkey"));
		assertEquals("gcm", d.get("pushType"));
		assertEquals("y", d.get("noticeYN"));
		assertEquals("n", d.get("weatherYN"));
		// While weather is off the server gets an empty locations value; switching weather on
		// fills it with L1000000.
		assertEquals("", d.get("locations"));
		assertTrue(setting().isPushRegistered());
		assertTrue(setting().getBoolean("normal_push_setting", false));

		switchOn(weather(), R.string.noti_ask_weather, R.id.posButton);
		assertEquals("y", device().get("weatherYN"));
		assertEquals("L1000000", device().get("locations"));
		assertTrue(setting().getBoolean("push_setting", false));

		// off goes out at once, without a question
		notices().performClick();
		host.run(1000);
		assertEquals("n", device().get("noticeYN"));
		// Turning notices off leaves the weather agreement as it was.
		assertEquals("y", device().get("weatherYN"));
		assertFalse(setting().getBoolean("normal_push_setting", true));
	}

	@Test
	public void aCancelledQuestionSendsNothingAndAFailedRequestShowsTheStoredSwitches() throws Exception {
		// negButton cancels the question, so the switch stays off and the server holds no device.
		switchOn(notices(), R.string.noti_ask_noti, R.id.negButton);
		assertFalse(notices().isChecked());
		assertTrue(host.server.pushDevices().isEmpty());

		// With the server stopped, agreeing makes the request fail, and the test waits up to 10 s
		// for the failure dialog.
		host.server.stop();
		switchOn(notices(), R.string.noti_ask_noti, R.id.posButton);
		host.runUntil(() -> FromStart.dialogWith(main.getString(R.string.noti_set_fail_text)) != null, 10000);
		// both switches show what is stored: the one not touched stays off too
		assertFalse(notices().isChecked());
		assertFalse(weather().isChecked());
		assertFalse(setting().isPushRegistered());
		// nothing was kept: the tab shows it off when it opens again
		FromStart.tap(host, R.id.faq_btn);
		FromStart.tap(host, R.id.noti_btn);
		assertFalse(notices().isChecked());
		assertFalse(weather().isChecked());
	}
}
