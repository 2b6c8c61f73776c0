/*
 * Runs Vast2StaticVariables' policy load against the local ad server and checks how it changes the
 * process-wide ad settings. Before each test, AdServer resets those settings and points the
 * "kplayer.server" property at the server. loadPolicy then starts a load and runs the main looper
 * until one of the listener callbacks fills the shared result array. One test checks the values a
 * successful load sets and that the cached policy is reused, and the other checks that a failed
 * load leaves the defaults in place.
 */
package kr.co.ralrorio.ad.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.concurrent.Callable;

import kr.co.ralrorio.ad.AdServer;
import kr.co.ralrorio.ad.listener.IAdPolicyLoadListener;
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
public class Vast2StaticVariablesTest {
	private AdServer ads;
	/**
	 * Slot 0 receives the policy from onSuccess and slot 1 the Throwable from onFailure; an array
	 * is used so the anonymous listener can write to it.
	 */
	private final Object[] result = new Object[2];

	@Before
	public void start() throws Exception {
		ads = new AdServer();
	}

	@After
	public void stop() {
		ads.stop();
	}

	private void loadPolicy() throws Exception {
		// Both slots are cleared so the wait cannot end at once on the result of an earlier call.
		result[0] = result[1] = null;
		Vast2StaticVariables.loadAdPolicyIfUnLoaded(RuntimeEnvironment.getApplication(), new IAdPolicyLoadListener() {
			@Override
			public void onSuccess(VastPlayerPolicy policy) {
				result[0] = policy;
			}

			@Override
			public void onFailure(Throwable thrown) {
				result[1] = thrown;
			}
		});
		// Each round moves the main looper clock on by 10 ms.
		AdServer.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null || result[1] != null;
			}
		}, 10);
	}

	@Test
	public void policyLoadsFromTheServerAndSetsTheAdSettings() throws Exception {
		loadPolicy();

		VastPlayerPolicy policy = (VastPlayerPolicy) result[0];
		assertNotNull(policy);
		assertSame(policy, Vast2StaticVariables.VAST_AD_POLICY);
		assertTrue(Vast2StaticVariables.IS_AD_ON);
		// AdServer's defaults are 500 and an empty list, so these values can only have come from
		// the server's policy.
		assertEquals(Integer.valueOf(2000), Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
		assertEquals(Arrays.asList("61", "81"), Vast2StaticVariables.AD_DENIED_CHANNELS);
		assertEquals(Integer.valueOf(3), Vast2StaticVariables.WRAPPER_CALL_LIMIT);
		assertEquals(ads.base() + "/ad/vast@preroll", policy.getPreRolls().get(0).getUrl());

		// a loaded policy is handed out again without a new load
		ads.stop();
		// The server is already stopped, so a success here can only come from the cached policy.
		loadPolicy();
		assertSame(policy, result[0]);
	}

	@Test
	public void failedLoadKeepsTheSettingsAndCachesNothing() throws Exception {
		ads.stop(); // nothing answers at the address any more
		// AdServer.stop clears the property, so it is set again to keep the load aimed at the
		// address where nothing answers.
		System.setProperty("kplayer.server", ads.base());

		loadPolicy();

		assertNotNull(result[1]);
		assertNull(Vast2StaticVariables.VAST_AD_POLICY);
		assertFalse(Vast2StaticVariables.IS_AD_ON);
		// 500 is still AdServer's default, so the failure overwrote nothing.
		assertEquals(Integer.valueOf(500), Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);
	}
}
