/*
 * Runs the app from its intro through AppHost against the local server with ads off, each test
 * first setting up the device: an installed package, a disconnected Wi-Fi network, or a deep-link
 * intent. Results are read from the server's recorded calls, the dialogs' texts and buttons, and
 * the renderer's "prepared" log lines under the OvenMediaPlayer tag, which show the stream address
 * it was given. closeApp finishes the main activity and waits until nothing is on top, so the next
 * start goes through the intro again.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.view.CheckableImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start-up paths: saved auto-login and favourites, the phone-app and 3G dialogs, deep links. */
@RunWith(RobolectricTestRunner.class)
public class IntroPathsTest {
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

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	private static PlayerData playing(MainActivity main) {
		// Null unless the player is playing, so a caller's check covers both the status and the
		// item.
		return main.mPlayer.getStatus() == PlayerService.STATUS_PLAYING ? main.mPlayer.getCurrentData() : null;
	}

	private void closeApp(MainActivity main) throws Exception {
		main.finish();
		// Waits until no activity is left on top, so the next launch is a fresh start.
		host.runUntil(() -> host.current() == null, 5000);
	}

	@Test
	public void aSavedAutoLoginSignsInAtTheNextStartAndBringsTheFavouriteChannels() throws Exception {
		MainActivity main = PlayerJobs.start(host);
		// the player's favourite button asks for a login first; the sign-in keeps "auto login"
		CheckableImageButton fav = (CheckableImageButton) main.curFragment.getView().findViewById(R.id.playerLikebutton);
		// Without a login the first click opens the sign-in; the second, once signed in, creates
		// the favourite, and the wait checks that exactly one create call was made.
		fav.performClick();
		PlayerJobs.signIn(host, "viewer1", "pass1234", true);
		fav.performClick();
		host.runUntil(() -> PlayerJobs.calls(host, "/cms/personal_favorite_channel_create").size() == 1, 5000);
		host.run(500);
		closeApp(main);
		// After closing, the login is no longer held in memory; only the saved auto-login can sign
		// in at the next start.
		assertTrue(!MainApp.app.getLoginManager().isLogin());

		MainActivity next = PlayerJobs.start(host);
		// A single autologin call at this start is what restores the user and the favourites.
		assertEquals(1, PlayerJobs.calls(host, "/sso/autologin").size());
		assertTrue(MainApp.app.getLoginManager().isLogin());
		assertEquals("viewer1", MainApp.app.getLoginManager().getUserId());
		ChannelItem first = (ChannelItem) next.mChannels.getChannelItems().get(0);
		assertEquals(1, next.mFavChannels.getList().size());
		// The two lists are compared by id, not by object.
		assertEquals(first.getId(), next.mFavChannels.getList().get(0).getId());
	}

	@Test
	public void thePhoneAppIsOfferedForRemovalAndEitherAnswerGoesOnToTheMainScreen() throws Exception {
		PackageInfo phoneApp = new PackageInfo();
		// A package with this name makes the intro offer its removal with the intro_str1 dialog.
		phoneApp.packageName = "kr.co.branetor.kplayer";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(phoneApp);

		// cancel: loading goes on
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
		host.runUntil(() -> PlayerJobs.dialogTexts().contains(host.current().getString(R.string.intro_str1)), 10000);
		// The negative button cancels; loading must still reach the main screen.
		PlayerJobs.dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
		closeApp((MainActivity) host.current());

		// delete: the system's uninstall screen for the phone app, then loading goes on
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
		IntroActivity intro = (IntroActivity) host.current();
		host.runUntil(() -> PlayerJobs.dialogTexts().contains(intro.getString(R.string.intro_str1)), 10000);
		PlayerJobs.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		// Runs the click's pending work on the main looper so the uninstall intent has been
		// started before it is read.
		ShadowLooper.idleMainLooper();
		Intent uninstall = Shadows.shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:kr.co.branetor.kplayer", uninstall.getDataString());
		// Answers as if the system's uninstall screen had returned, which lets the intro go on
		// loading.
		Shadows.shadowOf(intro).receiveResult(uninstall, android.app.Activity.RESULT_OK, null);
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
	}

	@Test
	public void onMobileDataAChosenChannelAsksToAllowItAndOpensTheDataSetting() throws Exception {
		// With Wi-Fi reported as disconnected, the app treats the connection as mobile data and
		// asks before playing.
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MainActivity main = PlayerJobs.start(host);
		PlayerJobs.choose(main, "2TV");
		host.runUntil(() -> PlayerJobs.dialogTexts().contains(main.getString(R.string.main_str24)), 5000);
		// Nothing plays while the question is open.
		assertTrue(main.mPlayer.getStatus() != PlayerService.STATUS_PLAYING);
		PlayerJobs.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		host.runUntil(() -> main.curFragment instanceof SettingFragment, 5000);
		// The "class" argument selects the data tab of the settings screen.
		assertEquals("setting_data", main.curFragment.getArguments().getString("class"));
	}

	/** Whether the renderer was given an address under path on the local server. */
	private boolean rendered(String path) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OvenMediaPlayer")) {
			// A prefix match, so any address below the path counts, whatever quality follows.
			if (l.msg.startsWith("prepared " + host.server.baseUrl() + path)) return true;
		}
		return false;
	}

	@Test
	public void deepLinksOpenTheChannelOrTheHotClipTheyName() throws Exception {
		// each starts on the renderer; the intro pop-up then covers the screen, which stops video
		MainActivity main = PlayerJobs.start(host, link("playerk://L/12"));
		// The id comes from the path after L/ in the link.
		assertEquals("12", main.mPlayer.getCurrentData().getId());
		assertTrue(rendered("/stream/live/12/"));
		closeApp(main);

		MainActivity clip = PlayerJobs.start(host, link("playerk://C/1003"));
		PlayerData data = clip.mPlayer.getCurrentData();
		assertTrue(data instanceof HotClipItem);
		// Only the end of the clip id is checked, because the stored id can carry a prefix, as the
		// stream path's clip1003 does.
		assertTrue(((HotClipItem) data).getShortclip_id().endsWith("1003"));
		assertTrue(rendered("/stream/clip/clip1003/"));
	}
}
