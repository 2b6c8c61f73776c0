/*
 * Loads pre-roll and overlay ads through AdCMSDataHandler for live channel 11 against the local ad
 * server, then checks the ad objects it builds. Setup resets the shared settings through AdServer,
 * then loads the ad policy and waits for it, so every test runs with the server's policy in
 * Vast2StaticVariables. The load helper takes the one step that differs between tests as a Load
 * callback, then waits on the receive listener the same way the other ad tests do. The checks
 * cover the ad requests the server recorded, the resource and click addresses, the tracking lists,
 * and the overlay timings.
 */
package kr.co.ralrorio.ad.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.concurrent.Callable;

import kr.co.ralrorio.ad.AdServer;
import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.listener.IAdPolicyLoadListener;
import kr.co.ralrorio.ad.listener.IAdReceiveListener;
import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;
import kr.co.ralrorio.ad.model.adformat.OverlayAdFormat;
import kr.co.ralrorio.ad.model.adformat.VideoAdFormat;
import kr.co.ralrorio.ad.model.playerdataformat.ChannelPlayDataFormat;
import kr.co.ralrorio.ad.model.vast2.VastPlayerPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCMSDataHandlerTest {
	private AdServer ads;

	@Before
	public void start() throws Exception {
		ads = new AdServer();
		// A one-element array gives the anonymous listener a flag it can set.
		final boolean[] loaded = new boolean[1];
		Vast2StaticVariables.loadAdPolicyIfUnLoaded(RuntimeEnvironment.getApplication(), new IAdPolicyLoadListener() {
			@Override
			public void onSuccess(VastPlayerPolicy policy) {
				loaded[0] = true;
			}

			@Override
			public void onFailure(Throwable thrown) {
				// A failed policy load throws with its cause instead of setting the flag, so setup
				// can never pass without a policy.
				throw new AssertionError(thrown);
			}
		});
		AdServer.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return loaded[0];
			}
		}, 10);
	}

	@After
	public void stop() {
		ads.stop();
	}

	/**
	 * This is the only part that varies between tests: which handler method starts the load.
	 */
	private interface Load {
		void load(AdCMSDataHandler handler, ChannelPlayDataFormat playing, IAdReceiveListener listener);
	}

	/** Loads one ad for live channel 11 and returns it (the error fails the test). */
	private BaseAdFormat load(Load how) throws Exception {
		AdCMSDataHandler handler = new AdCMSDataHandler(RuntimeEnvironment.getApplication());
		// Called on each new handler before any load.
		handler.initializeAds();
		ChannelPlayDataFormat playing = new ChannelPlayDataFormat();
		// These three values come back as the query string on the click and tracking addresses
		// checked below.
		playing.setVod_cat("live");
		playing.setChannel_code("11");
		playing.setProgram_code("T1");

		final Object[] result = new Object[2];
		how.load(handler, playing, new IAdReceiveListener() {
			@Override
			public void onComplete(BaseAdFormat adformat) {
				result[0] = adformat;
			}

			@Override
			public void onFailed(Throwable thrown) {
				result[1] = thrown;
			}
		});
		AdServer.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null || result[1] != null;
			}
		}, 10);
		// Comparing with null puts the Throwable into the failure message, rather than failing
		// later on a cast.
		assertEquals(null, result[1]);
		return (BaseAdFormat) result[0];
	}

	@Test
	public void preRollResolvesThroughItsWrapperToTheVideoAndItsTrackingAddresses() throws Exception {
		VideoAdFormat ad = (VideoAdFormat) load(new Load() {
			public void load(AdCMSDataHandler handler, ChannelPlayDataFormat playing, IAdReceiveListener listener) {
				handler.loadPreRollAd(playing, listener);
			}
		});

		// The query string keeps this order (vod_cat, channel_code, program_code) on every click
		// and tracking address.
		String base = ads.base(), params = "vod_cat=live&channel_code=11&program_code=T1";
		// There are two requests: first the wrapper document, then the inline document it points
		// to.
		assertEquals(Arrays.asList("preroll", "preroll_inline"), ads.server.adRequests());
		assertEquals("봄맞이 안내 광고", ad.getName());
		assertEquals(base + "/ad/media/preroll.mp4?duration=15", ad.getResourceUrl());
		// The duration of 15 s is given in milliseconds, 15 × 1000 = 15000.
		assertEquals(Integer.valueOf(15000), ad.getDuration());
		assertEquals(base + "/web/page/ad_preroll?" + params, ad.getClickLink());
		// the wrapper's impression is kept with the ad's own
		assertTrue(ad.getImpressionUrls().contains(base + "/ad/track?ad=preroll_wrapper&event=impression&" + params));
		assertTrue(ad.getImpressionUrls().contains(base + "/ad/track?ad=preroll&event=impression&" + params));
		// and so are its start and complete (Wrapper/TrackingEvents)
		assertEquals(Arrays.asList(base + "/ad/track?ad=preroll&event=start&" + params, base + "/ad/track?ad=preroll_wrapper&event=start&" + params),
				ad.getStartPointUrls());
		assertEquals(Arrays.asList(base + "/ad/track?ad=preroll&event=complete&" + params, base + "/ad/track?ad=preroll_wrapper&event=complete&" + params),
				ad.getEndPointUrls());
		assertEquals(Arrays.asList(base + "/ad/track?ad=preroll&event=click&" + params), ad.getClickUrls());
	}

	@Test
	public void overlayResolvesToItsBannerAndItsTimes() throws Exception {
		OverlayAdFormat ad = (OverlayAdFormat) load(new Load() {
			public void load(AdCMSDataHandler handler, ChannelPlayDataFormat playing, IAdReceiveListener listener) {
				handler.loadOverlayAd(playing, listener);
			}
		});

		// The overlay resolves with a single request and no wrapper.
		assertEquals(Arrays.asList("overlay"), ads.server.adRequests());
		assertEquals(ads.base() + "/img/ad/overlay.png", ad.getResourceUrl());
		assertEquals(ads.base() + "/web/page/ad_overlay?vod_cat=live&channel_code=11&program_code=T1", ad.getClickLink());
		// shown at the policy's 10 s, closable 3 s later, gone after the policy's 20 s (longer than the ad's 10 s)
		assertEquals(Integer.valueOf(10000), ad.getOverlayShow());
		// Worked: shown at 10000 ms, plus 3000 ms until the close button appears, gives 13000.
		assertEquals(Integer.valueOf(13000), ad.getCloseBtnShow());
		// Worked: the hide time counts from the show time, 10000 + 20000 = 30000.
		assertEquals(Integer.valueOf(30000), ad.getOverlayHide());
	}
}
