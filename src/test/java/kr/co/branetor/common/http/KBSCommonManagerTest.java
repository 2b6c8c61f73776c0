/*
 * Runs the common-init request of KBSCommonManager against a LocalServer started fresh for each
 * test and checks which listener callback fires and what settings the manager then exposes. The
 * helper starts the call, then pumps the main looper until a callback has written its word into
 * the shared outcome field. One test reads the returned settings on success; the other tells a
 * refused request apart from a server that cannot be reached.
 */
package kr.co.branetor.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localserver.LocalServer;

/** The common-init call IntroActivity makes, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KBSCommonManagerTest {

	LocalServer server;
	/**
	 * Stays null until a callback fires; the wait loop in call ends once it is set.
	 */
	String outcome;

	final KBSCommonManager.KbsCommon_OnInitListener listener = new KBSCommonManager.KbsCommon_OnInitListener() {
		public void onBadRequest() {
			outcome = "bad request";
		}

		public void onInitFailed(String msg) {
			outcome = "failed";
		}

		public void onInitSuccess() {
			outcome = "success";
		}
	};

	@Before
	public void start() throws Exception {
		server = LocalServer.start(0);
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The device type is the only argument the tests vary.
	 */
	private KBSCommonManager call(String url, String deviceType) throws Exception {
		KBSCommonManager m = new KBSCommonManager(RuntimeEnvironment.getApplication());
		m.kbsCommonAsync(url, deviceType, "3.0", "APP_ID", "APP_SECRET", "플레이어", listener);
		// Waits at most 500 rounds of 10 ms, about 5 s, idling the main looper each round so
		// callbacks posted to it run; if none fires, outcome stays null and the assertion fails.
		for (int i = 0; i < 500 && outcome == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return m;
	}

	@Test
	public void successHandsOnTheServersSettings() throws Exception {
		KBSCommonManager m = call(server.baseUrl() + "/common/init", "android_tab");
		assertEquals("success", outcome);
		assertEquals("help@player.example", m.getAdmin_email());
		assertEquals(server.baseUrl() + "/web/page/intro", m.getIntro_popup_url());
		assertEquals(server.baseUrl() + "/web/page/update", m.getApp_update_url());
		assertEquals("30", m.getLast_version_code());
		assertEquals("2025-03-01", m.getLast_version_date());
	}

	@Test
	public void refusedRequestAndUnreachableServerAreReportedApart() throws Exception {
		// An empty device type makes the server refuse, so onBadRequest fires and no setting is
		// filled in.
		KBSCommonManager m = call(server.baseUrl() + "/common/init", "");
		assertEquals("bad request", outcome);
		assertNull(m.getAdmin_email());

		String url = server.baseUrl() + "/common/init";
		server.stop();
		// Nulled so the @After method does not stop the server a second time.
		server = null;
		// Reset so the wait loop does not end at once on the earlier result.
		outcome = null;
		call(url, "android_tab");
		assertEquals("failed", outcome);
	}
}
