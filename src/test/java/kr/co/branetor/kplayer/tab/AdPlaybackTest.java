package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Video ads as the server's policy sets them (pre-roll through a wrapper, overlay). */
@RunWith(RobolectricTestRunner.class)
public class AdPlaybackTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private View view(int id) {
		return main.curFragment.getView().findViewById(id);
	}

	private boolean shown(int id) {
		View v = view(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/** The address the renderer was last given (without the host), or null. */
	private String source() {
		String last = null;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OvenMediaPlayer")) {
			if (l.msg.startsWith("prepared ")) last = l.msg.substring(9 + host.server.baseUrl().length(), l.msg.lastIndexOf(", duration"));
		}
		return last;
	}

	/** How many times the pre-roll's VAST document was asked for. */
	private int preRolls() {
		return Collections.frequency(host.server.adRequests(), "preroll");
	}

	private boolean playing(String code) {
		PlayerService.PlayerBinder p = main.mPlayer;
		return p.getStatus() == PlayerService.STATUS_PLAYING && p.getCurrentData() instanceof ChannelItem && code.equals(p.getCurrentData().getId())
				&& source() != null && source().startsWith("/stream/live/" + code + "/");
	}

	@Test
	public void aPreRollPlaysBeforeTheTvChannelItsSkipComesAfterThePolicyDelayThenTheOverlayShowsAndCloses() throws Exception {
		// the SDK's skip and overlay timers read the wall clock: the looper follows it here, and the
		// times below are wall-clock times from a moment just before each timer starts
		host.realTime = true;
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
		main = (MainActivity) host.current();
		host.runUntil(() -> host.current() != main, 10000);
		// the pre-roll (through the wrapper) on the default TV channel, started again when the intro pop-up closes
		long closed = System.currentTimeMillis();
		host.back();
		host.runUntil(() -> "/ad/media/preroll.mp4?duration=15".equals(source()) && main.mPlayer.isPlaying(), 5000);
		assertTrue(host.server.adRequests().containsAll(Arrays.asList("preroll", "preroll_inline")));
		// the policy: the skip message after 5 s, the skip button in the last of the 3 s after that (before the ad's end: no complete is tracked, below)
		host.runUntil(() -> shown(R.id.adVideoSkipMessage), 10000);
		long messageAt = System.currentTimeMillis() - closed;
		assertFalse(shown(R.id.adVideoSkip));
		host.runUntil(() -> shown(R.id.adVideoSkip), 10000);
		long skipAt = System.currentTimeMillis() - closed;
		assertTrue(messageAt + " " + skipAt, messageAt >= 5000 && skipAt >= 7000);
		long skipped = System.currentTimeMillis();
		view(R.id.adVideoSkip).performClick();
		host.runUntil(() -> playing("11"), 10000);
		// the overlay 10 s into the programme, its close button 3 s later
		host.runUntil(() -> shown(R.id.adOverlayBanner), 15000);
		long overlayAt = System.currentTimeMillis() - skipped;
		assertFalse(shown(R.id.adOverlayClose));
		host.runUntil(() -> shown(R.id.adOverlayClose), 10000);
		long closeAt = System.currentTimeMillis() - skipped;
		assertTrue(overlayAt + " " + closeAt, overlayAt >= 10000 && closeAt >= 13000);
		view(R.id.adOverlayClose).performClick();
		host.run(300);
		assertFalse(shown(R.id.adOverlayBanner));
		assertTrue(main.mPlayer.isPlaying());
		List<String> tracked = host.server.adTracking();
		assertTrue(tracked.toString(), tracked.containsAll(Arrays.asList("preroll:impression", "preroll_wrapper:impression", "preroll:start",
				"preroll_wrapper:start", "preroll:skip")));
		assertFalse(tracked.contains("preroll:complete"));
		assertTrue(host.server.adRequests().contains("overlay"));
	}

	@Test
	public void aPreRollPlayedToItsEndIsTrackedCompleteAndNoneFollowsWithinItsWindow() throws Exception {
		main = PlayerJobs.start(host);
		host.runUntil(() -> playing("11"), 15000);
		assertTrue(host.server.adTracking().containsAll(Arrays.asList("preroll:complete", "preroll_wrapper:complete", "preroll:thirdQuartile")));
		int asked = preRolls();
		PlayerJobs.choose(main, "2TV");
		host.runUntil(() -> playing("12"), 10000);
		assertEquals(asked, preRolls());
	}

	@Test
	public void aChannelListedWithoutAdsAndRadioGetNone() throws Exception {
		main = PlayerJobs.start(host);
		// the pre-roll started again when the intro pop-up closed
		host.runUntil(() -> Collections.frequency(host.server.adTracking(), "preroll:impression") == 2, 5000);
		List<String> asked = host.server.adRequests();
		// 드라마채널 (61) is on the policy's LiveChannelADUnAvail list
		PlayerJobs.click(main.getWindow().getDecorView(), R.id.live_theme);
		host.run(500);
		PlayerJobs.choose(main, "드라마채널");
		host.runUntil(() -> playing("61"), 10000);
		PlayerJobs.click(main.getWindow().getDecorView(), R.id.live_radio);
		host.run(500);
		PlayerJobs.choose(main, "라디오1");
		host.runUntil(() -> playing("21"), 10000);
		assertEquals(asked, host.server.adRequests());
		assertFalse(host.server.adTracking().contains("preroll:complete"));
	}
}
