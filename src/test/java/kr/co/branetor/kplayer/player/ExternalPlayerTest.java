package kr.co.branetor.kplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.PlayerJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The player other apps open: KPlayerActivity started with a URI carrying the address to play. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPlayerTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The addresses the renderer was given, without the server's base. */
	private List<String> sources() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OvenMediaPlayer")) {
			if (l.msg.startsWith("prepared ")) out.add(l.msg.substring(9, l.msg.lastIndexOf(", duration")).replace(host.server.baseUrl(), ""));
		}
		return out;
	}

	/** Another app opens the player (explicit intent: the activity has no filter) with the address and the ad flag. */
	private KPlayerActivity open(String adOn) {
		String url = host.server.baseUrl() + "/stream/vod/T1003-20240101" + "0900/1000.m3u8";
		Uri uri = Uri.parse("kplayer://play").buildUpon().appendQueryParameter("url", url).appendQueryParameter("videotype", "video")
				.appendQueryParameter("AdOn", adOn).build();
		return host.launch(KPlayerActivity.class, new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), KPlayerActivity.class));
	}

	private static final String PLAYED = "/stream/vod/T1003-202401010900/1000.m3u8";

	@Test
	public void anotherAppsAddressPlaysAfterThePreRollWhenThePolicyAllowsAdsThere() throws Exception {
		host.server.setExtPlayerOn(true);
		KPlayerActivity player = open("1");
		host.runUntil(() -> sources().contains(PLAYED), 30000);
		// the pre-roll (15 s) first, then the address, playing
		assertEquals("/ad/media/preroll.mp4?duration=15", sources().get(0));
		assertEquals(PLAYED, sources().get(sources().size() - 1));
		assertTrue(host.server.adTracking().contains("preroll:complete"));
		host.runUntil(() -> player.mPlayer.isPlaying(), 5000);
	}

	@Test
	public void withTheExternalPlayerOffInThePolicyTheAddressPlaysWithoutAds() throws Exception {
		// the server's policy: AdOn 1, ExtPlayerOn 0
		KPlayerActivity player = open("1");
		host.runUntil(() -> sources().contains(PLAYED) && player.mPlayer.isPlaying(), 10000);
		assertEquals(Collections.singletonList(PLAYED), sources());
		assertEquals(0, Collections.frequency(host.server.adRequests(), "preroll"));
	}
}
