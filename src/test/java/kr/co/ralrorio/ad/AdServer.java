package kr.co.ralrorio.ad;

import static org.junit.Assert.fail;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;

import localserver.LocalServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * For the ad tests: the local server with the app pointed at it, the SDK's process-wide settings
 * back at their defaults, and a wait that runs the main looper while the requests go on.
 */
public class AdServer {
	public final LocalServer server;
	private final String base;
	private boolean stopped;

	public AdServer() throws Exception {
		Vast2StaticVariables.VAST_AD_POLICY = null;
		Vast2StaticVariables.IS_AD_ON = false;
		Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS = 500;
		Vast2StaticVariables.WRAPPER_CALL_LIMIT = 3;
		Vast2StaticVariables.AD_DENIED_CHANNELS = new LinkedList<String>();
		Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION = false;
		Vast2StaticVariables.VIDEO_ADS_COMPLETION_TIME = 0;
		Vast2StaticVariables.PreRollAdIndex.init();
		server = LocalServer.start(0);
		base = server.baseUrl();
		System.setProperty("kplayer.server", base);
	}

	public String base() {
		return base;
	}

	public void stop() {
		System.clearProperty("kplayer.server");
		if (!stopped) server.stop();
		stopped = true;
	}

	/** Runs the main looper, moving its clock on by stepMs each round, until done (at most 20 s). */
	public static void runUntil(Callable<Boolean> done, long stepMs) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}
}
