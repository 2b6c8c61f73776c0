/*
 * Drives VastAdLoader with an in-memory HTTP wrapper that answers from a map of VAST documents, so
 * wrapper chains of any length need no server. chain builds wrapper documents 0 to n-1, each
 * pointing at the next address, and ends with the inline AD. load runs loadVastAd and returns the
 * result array the listener fills. Because DocumentsWrapper calls back before requestDocument
 * returns, that array is already filled when load returns; only the backup-address test goes
 * through the local server and runUntil. A test that changes WRAPPER_CALL_LIMIT has the value
 * restored afterwards.
 */
package kr.co.ralrorio.ad.model.vast2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import java.util.concurrent.Callable;

import kr.co.ralrorio.ad.AdServer;
import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.ralrorio.ad.listener.IVastAdLoadListener;
import kr.co.ralrorio.ad.model.adformat.BaseAdFormat;
import kr.co.ralrorio.ad.model.adformat.VideoAdFormat;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientAdWrapper;
import kr.co.ralrorio.ad.model.communicator.AsyncHttpClientTransaction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastAdLoaderTest {

	/**
	 * An inline ad with one impression, a 15 s linear creative, a click-through and one
	 * progressive mp4.
	 */
	private static final String AD = "<VAST version=\"2.0\"><Ad name=\"ad\"><InLine><AdSystem>test</AdSystem><AdTitle>광고</AdTitle>"
			+ "<Impression id=\"ad\">http://ads.test/imp/ad</Impression><Creatives><Creative id=\"c\" sequence=\"1\"><Linear>"
			+ "<Duration>00:00:15</Duration><VideoClicks><ClickThrough>http://ads.test/click</ClickThrough></VideoClicks>"
			+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">http://ads.test/ad.mp4</MediaFile></MediaFiles>"
			+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";

	/**
	 * Captured when JUnit creates the instance for each test, which happens before the test body
	 * changes the limit.
	 */
	private int savedLimit = Vast2StaticVariables.WRAPPER_CALL_LIMIT;

	@After
	public void restoreLimit() {
		Vast2StaticVariables.WRAPPER_CALL_LIMIT = savedLimit;
	}

	/** Answers each GET from the documents given, at once, and records the addresses asked for. */
	static class DocumentsWrapper extends AsyncHttpClientAdWrapper {
		final Map<String, String> documents = new HashMap<String, String>();
		final List<String> requested = new ArrayList<String>();

		DocumentsWrapper() {
			super(RuntimeEnvironment.getApplication(), 1000);
		}

		@Override
		public void requestDocument(AsyncHttpClientTransaction transaction) {
			requested.add(transaction.getUrl());
			try {
				// documents.get gives null for an address with no entry; the resulting exception
				// is caught like a parse error and reported as a failure.
				transaction.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(documents.get(transaction.getUrl()).getBytes("UTF-8"))));
			} catch (Exception e) {
				// The exception is stored before the listener is called, so the listener can read
				// it from the transaction.
				transaction.setException(e);
				transaction.getListener().onFailure(transaction);
				return;
			}
			// Success is reported synchronously, inside requestDocument.
			transaction.getListener().onSuccess(transaction);
		}
	}

	/** A chain of the given number of wrappers, each pointing at the next, ending at the ad. */
	private static DocumentsWrapper chain(int wrappers) {
		DocumentsWrapper http = new DocumentsWrapper();
		for (int i = 0; i < wrappers; i++) {
			http.documents.put("http://ads.test/vast/" + i, "<VAST version=\"2.0\"><Ad name=\"w" + i + "\"><Wrapper><AdSystem>test</AdSystem>"
					+ "<Impression id=\"w" + i + "\">http://ads.test/imp/w" + i + "</Impression>"
					+ "<VASTAdTagURI>http://ads.test/vast/" + (i + 1) + "</VASTAdTagURI></Wrapper></Ad></VAST>");
		}
		// The last address holds the inline AD, so chain(0) maps vast/0 straight to the ad.
		http.documents.put("http://ads.test/vast/" + wrappers, AD);
		return http;
	}

	private static Object[] load(DocumentsWrapper http) {
		VastPlayerPolicyVideo preRoll = new VastPlayerPolicyVideo();
		preRoll.setUrl("http://ads.test/vast/0");
		// Every chain is entered at vast/0.
		return load(new VastAdLoader(http), preRoll);
	}

	private static Object[] load(VastAdLoader loader, VastPlayerPolicyVideo preRoll) {
		final Object[] result = new Object[2];
		loader.loadVastAd(preRoll, new IVastAdLoadListener() {
			@Override
			public void onSuccess(BaseAdFormat baseAdFormat) {
				result[0] = baseAdFormat;
			}

			@Override
			public void onFailure(Throwable thrown) {
				result[1] = thrown;
			}
		});
		// Returned at once; the array is filled only when the wrapper answers synchronously, and a
		// real client needs runUntil afterwards.
		return result;
	}

	@Test
	public void wrapperLimitStopsTheChain() {
		Vast2StaticVariables.WRAPPER_CALL_LIMIT = 3;

		// the count starts at 0 and must exceed the limit: four wrappers are followed ...
		DocumentsWrapper http = chain(4);
		Object[] result = load(http);
		assertNull(result[1]);
		VideoAdFormat ad = (VideoAdFormat) result[0];
		assertEquals("http://ads.test/ad.mp4", ad.getResourceUrl());
		// Worked: 4 wrapper impressions plus the ad's own make 5.
		assertEquals(5, ad.getImpressionUrls().size());

		// ... the fifth stops the chain before its ad is requested
		http = chain(5);
		result = load(http);
		assertNull(result[0]);
		assertNotNull(result[1]);
		assertTrue(((Throwable) result[1]).getMessage().contains("wrapper"));
		// The 5 requests are vast/0 to vast/4, all of them wrappers.
		assertEquals(5, http.requested.size());
		assertFalse(http.requested.contains("http://ads.test/vast/5"));
	}

	@Test
	public void aMacroPlaceholderInAnAddressKeepsTheAd() {
		DocumentsWrapper http = chain(0);
		// Only the impression address is changed.
		http.documents.put("http://ads.test/vast/0", AD.replace("http://ads.test/imp/ad", "http://ads.test/imp/[CACHEBUSTING]/ad"));
		Object[] result = load(http);
		assertNull(result[1]);
		// The brackets are percent-encoded as %5B and %5D, and the ad is still built.
		assertEquals("http://ads.test/imp/%5BCACHEBUSTING%5D/ad", ((VideoAdFormat) result[0]).getImpressionUrls().get(0));
	}

	@Test
	public void failingAddressFallsBackToTheBackupAddress() throws Exception {
		AdServer ads = new AdServer();
		try {
			VastPlayerPolicyVideo preRoll = new VastPlayerPolicyVideo();
			// The main address points at an entry the server does not have.
			preRoll.setUrl(ads.base() + "/ad/vast@nothing_here");
			preRoll.setBackupUrl(ads.base() + "/ad/vast@preroll_inline");
			// This loader is built from the application context and uses the real HTTP path, so it
			// needs the server and the looper wait.
			final Object[] result = load(new VastAdLoader(RuntimeEnvironment.getApplication()), preRoll);
			AdServer.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return result[0] != null || result[1] != null;
				}
			}, 10);

			assertNull(result[1]);
			// The resource comes from the inline document at the backup address.
			assertEquals(ads.base() + "/ad/media/preroll.mp4?duration=15", ((VideoAdFormat) result[0]).getResourceUrl());
		} finally {
			// The stop sits in finally, so the server and the property are released even when an
			// assertion fails.
			ads.stop();
		}
	}
}
