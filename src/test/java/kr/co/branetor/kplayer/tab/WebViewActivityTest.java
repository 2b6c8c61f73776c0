package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.branetor.commonlibproject.KBSCommonWebViewActivity;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Web pages in WebViewActivity (search, the web-view, magazine and K-shop menus) and the intro
 * pop-up. A WebView loads nothing under Robolectric: the tests play the page's part, fetching
 * the page the activity loads from the server and following a link of it through the activity's
 * WebViewClient, as the page would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WebViewActivityTest {
	private AppHost host;
	private UserSteps user;

	@Before
	public void setUp() throws Exception {
		user = new UserSteps();
		host = user.host;
	}

	@After
	public void tearDown() {
		user.stop();
	}

	private WebView webView() {
		return (WebView) host.current().findViewById(R.id.webView);
	}

	private String loaded() {
		return Shadows.shadowOf(webView()).getLastLoadedUrl();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** Searches on the page as its form does and follows the first link of the kind (L or R). */
	private void pickFromSearch(String keyword, String kind) throws Exception {
		host.runUntil(() -> host.current() instanceof WebViewActivity, 5000);
		assertEquals(AppEnvironmentFactory.getDefaultEnvironment().getUrlGetter().getSearchUrl(), loaded());
		String page = fetch(loaded() + "?keyword=" + URLEncoder.encode(keyword, "UTF-8"));
		Matcher m = Pattern.compile("href=\"(playerk://" + kind + "/[^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		WebViewActivity web = (WebViewActivity) host.current();
		assertTrue(Shadows.shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), m.group(1)));
		assertTrue(web.isFinishing());
		host.runUntil(() -> host.current() == user.main, 5000);
	}

	@Test
	public void aResultPickedInSearchFromCatchUpPlays() throws Exception {
		// episodes play for a signed-in user (the player's rule)
		user.login("viewer1");
		user.menu(R.id.review);
		host.runUntil(() -> user.main.findViewById(R.id.searchButton) != null, 5000);
		user.main.getSupportFragmentManager().findFragmentByTag("review_vod").getView().findViewById(R.id.searchButton).performClick();
		pickFromSearch("뉴스", "R");
		host.runUntil(() -> user.playing() instanceof Episode && ((Episode) user.playing()).getProgramTitle().contains("뉴스"), 10000);

		// the guide's search: a live channel picked there plays it
		user.menu(R.id.program_guide);
		host.runUntil(() -> user.main.getSupportFragmentManager().findFragmentByTag("EPGFragment") != null
				&& ((EPGFragment) user.main.getSupportFragmentManager().findFragmentByTag("EPGFragment")).getView() != null, 5000);
		EPGFragment guide = (EPGFragment) user.main.getSupportFragmentManager().findFragmentByTag("EPGFragment");
		host.run(1000);
		String day = guide.dateText.getText().toString();
		guide.getView().findViewById(R.id.searchButton).performClick();
		pickFromSearch("2TV", "L");
		host.runUntil(() -> user.playing() instanceof ChannelItem && ((ChannelItem) user.playing()).getId().equals("12"), 10000);
		// searching leaves the guide's day as it was
		assertEquals(day, guide.dateText.getText().toString());
	}

	/** The page the app asked the browser for, if any. */
	private static String browsed() {
		Intent i;
		String url = null;
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) url = i.getDataString();
		}
		return url;
	}

	@Test
	public void theWebMenusOpenTheirPagesInTheAppOrTheBrowserAsTheConfigSays() throws Exception {
		String base = host.server.baseUrl();
		// the intro pop-up the common init names
		assertTrue(user.introPopup instanceof KBSCommonWebViewActivity);
		assertEquals(base + "/web/page/intro", user.introPopup.getIntent().getStringExtra("url"));

		// 이벤트 (webview_menu, target in): its own address in the app, whose link to the live channel
		// (1TV) plays it in place of the one playing
		PersonalSteps.watch(host, user.main, "2TV");
		user.menu(R.id.webview_menu);
		host.runUntil(() -> host.current() instanceof WebViewActivity, 5000);
		assertEquals(base + "/web/event", loaded());
		assertTrue(host.texts().contains("이벤트"));
		Matcher link = Pattern.compile("href=\"(playerk://L/[^\"]+)\"").matcher(fetch(loaded()));
		assertTrue(link.find());
		Shadows.shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), link.group(1));
		host.runUntil(() -> host.current() == user.main && user.playing() instanceof ChannelItem && ((ChannelItem) user.playing()).getId().equals("11"), 10000);

		// 매거진 (target in, with the device type)
		user.menu(R.id.megazine);
		host.runUntil(() -> host.current() instanceof WebViewActivity, 5000);
		assertEquals(base + "/web/page/magazine?device_type=" + AppEnvironmentFactory.getDefaultEnvironment().getAppType2(), loaded());
		assertTrue(host.texts().contains("매거진"));
		host.back();
		host.runUntil(() -> host.current() == user.main, 5000);

		// 쇼핑 (target out): the config's pop-up text, then the browser
		browsed();
		user.menu(R.id.kshop);
		user.awaitDialog("쇼핑 페이지를 브라우저로 엽니다.");
		user.press(R.id.posButton);
		assertEquals(base + "/web/page/shop", browsed());
		assertTrue(host.current() == user.main);
	}
}
