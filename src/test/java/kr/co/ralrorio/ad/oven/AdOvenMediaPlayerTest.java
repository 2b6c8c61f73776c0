/*
 * Plays pre-roll ads through AdOvenMediaPlayer against the local ad server and checks which
 * tracking events reach it. Setup adds a prepared listener that starts playback and a completion
 * listener that sets adsOver. playPreRollsOn sets the channel, starts the pre-rolls and runs the
 * looper until that flag is set. One test expects each tracking event on channel 11 exactly once,
 * and the other uses channel 61 and expects no ad traffic.
 */
package kr.co.ralrorio.ad.oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.pelbedex.android.ovenmediaplayer.OvenPreparedListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kr.co.ralrorio.ad.AdServer;
import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.listener.IVideoAdCompletionListener;
import kr.co.ralrorio.ad.model.playerdataformat.ChannelPlayDataFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdOvenMediaPlayerTest {
	private AdServer ads;
	private AdOvenMediaPlayer player;
	/**
	 * A one-element array that the completion listener sets and the wait in playPreRollsOn reads.
	 */
	private final boolean[] adsOver = new boolean[1];

	@Before
	public void start() throws Exception {
		ads = new AdServer();
		player = new AdOvenMediaPlayer(RuntimeEnvironment.getApplication());
		// as the player services do: a prepared source starts playing
		player.setOnPreparedListener(new OvenPreparedListener() {
			@Override
			public void onPrepared(OvenMediaPlayer mp, boolean initPlayer) {
				// start is called only on a prepare flagged initPlayer, and only if playback has
				// not already begun.
				if (initPlayer && !mp.isPlaying()) mp.start();
			}
		});
		player.setOnVideoAdCompletionListener(new IVideoAdCompletionListener() {
			@Override
			public void onVideoAdCompletion(AdOvenMediaPlayer p) {
				adsOver[0] = true;
			}
		});
	}

	@After
	public void stop() {
		// The player is released before the server stops.
		player.release();
		ads.stop();
	}

	private void playPreRollsOn(String channel) throws Exception {
		ChannelPlayDataFormat playing = new ChannelPlayDataFormat();
		playing.setVod_cat("live");
		playing.setChannel_code(channel);
		player.setChannelData(playing);
		player.playPreRollAds(false);
		// Steps of 500 ms move the looper clock on in large jumps, so the 15 s ad's timed events
		// come up well within the 20 s real-time limit.
		AdServer.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return adsOver[0];
			}
		}, 500);
	}

	@Test
	public void preRollPlaysToTheEndAndItsTrackingReachesTheServer() throws Exception {
		playPreRollsOn("11");

		final List<String> expected = Arrays.asList("preroll_wrapper:impression", "preroll:impression", "preroll:start",
				"preroll:firstQuartile", "preroll:midpoint", "preroll:thirdQuartile", "preroll:cpv", "preroll:complete");
		// Tracking requests can still be arriving after completion, so there is a second wait for
		// all of them, in 10 ms steps.
		AdServer.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ads.server.adTracking().containsAll(expected);
			}
		}, 10);
		List<String> tracked = ads.server.adTracking();
		for (String event : expected) {
			// Each event must appear exactly once, so a repeated request fails as surely as a
			// missing one.
			assertEquals(event, 1, Collections.frequency(tracked, event));
		}
		assertTrue(Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION);
	}

	@Test
	public void channelWithoutAdsGoesStraightToTheContent() throws Exception {
		playPreRollsOn("61");

		// Channel 61 is in the denied channel list of the server's policy, as
		// Vast2StaticVariablesTest shows, so no ad document is requested.
		assertEquals(Collections.emptyList(), ads.server.adRequests());
		assertEquals(Collections.emptyList(), ads.server.adTracking());
	}
}
