/*
 * Plays a radio channel from the main screen and then drives the ongoing notification's buttons,
 * checking the player service's status after each one. AppHost supplies the local server and
 * creates PlayerService up front, handing it to the app's binds and starts; setUp turns the
 * server's ad flag off. The buttons are reached by rebuilding their broadcast PendingIntents, so
 * each request code and action must match what the service registers. The order matters: stop,
 * then play (which must ask the server for a live stream again), then close.
 */
package kr.co.branetor.kplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.PlayerJobs;
import kr.co.branetor.kplayer.tab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowService;

/** The ongoing notification of audio playback: its play, stop and close buttons act on the service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.server.setAdOn(false);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Taps the notification button whose broadcast carries action (request code as PlayerService sets it). */
	private void tap(int requestCode, String action) throws Exception {
		// FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, and matching
		// compares the request code and the intent's action but not extras, so a non-null result
		// shows the service registered that button under that code.
		PendingIntent pi = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), requestCode, new Intent(action), PendingIntent.FLAG_NO_CREATE);
		assertNotNull(action, pi);
		// send() only posts the broadcast; the receiver runs on later looper steps, which is why
		// each tap is followed by host.run or runUntil.
		pi.send();
	}

	@Test
	public void theNotificationsButtonsStopPlayAndCloseRadioPlayback() throws Exception {
		MainActivity main = PlayerJobs.start(host);
		PlayerJobs.click(main.getWindow().getDecorView(), R.id.live_radio);
		host.run(500);
		PlayerJobs.choose(main, "클래식FM");
		PlayerService service = host.service(PlayerService.class);
		ShadowService shadow = Shadows.shadowOf(service);
		host.runUntil(() -> service.getStatus() == PlayerService.STATUS_PLAYING, 10000);
		// Read only after the status reaches STATUS_PLAYING; the check below needs the
		// notification's custom layout.
		Notification n = shadow.getLastForegroundNotification();
		assertNotNull(n);
		assertTrue(n.contentView.getLayoutId() == R.layout.noti_layout);

		tap(11, PlayerService.ACTION_PLAYER_STOP);
		host.run(300);
		assertEquals(PlayerService.STATUS_STOP, service.getStatus());

		// Counting the stream requests before the play tap makes the assertion prove that play
		// asked the server anew: with 1 request so far, 2 are expected.
		int streams = PlayerJobs.calls(host, "/k/live_stream").size();
		tap(12, PlayerService.ACTION_PLAYER_PLAY);
		host.runUntil(() -> service.getStatus() == PlayerService.STATUS_PLAYING, 10000);
		assertEquals(streams + 1, PlayerJobs.calls(host, "/k/live_stream").size());

		tap(13, PlayerService.ACTION_PLAYER_CLOSE);
		host.run(300);
		// Close must end the service's foreground state but leave the main activity open.
		assertFalse(main.isFinishing());
		assertTrue(shadow.isForegroundStopped());
		assertTrue(service.getStatus() != PlayerService.STATUS_PLAYING);
	}
}
