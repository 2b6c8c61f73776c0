/*
 * Exercises the settings tabs on a started MainActivity together with the PlayerService the host
 * runs. The mobile-data tests fake a move from Wi-Fi to mobile through Robolectric's
 * ConnectivityManager shadow and a connectivity broadcast. They then check how playback, the alert
 * dialogs and the 3g_view setting respond. The other tests tap the play option, simple mode and
 * version controls, then check the stored Setting values, the requested orientation, the player
 * fragment shown and the pages opened. The player field is taken once in setUp and polled for its
 * status.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.List;

import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.pref.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The settings menu's tabs: mobile data and play options, simple mode, version information. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingTabsTest {
	private AppHost host;
	private MainActivity main;
	private PlayerService player;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = PersonalSteps.start(host);
		player = host.service(PlayerService.class);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private static Setting setting() {
		return MainApp.app.getSetting();
	}

	/** The tablet leaves Wi-Fi for mobile data (available or not) and tells the app so. */
	private void onMobileData(boolean mobileAvailable) {
		ShadowConnectivityManager cm = Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// Wi-Fi is marked disconnected, so the mobile entry is the only connected network left.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The flag sets the mobile entry's state, its detailed state and its availability
		// together, for example true gives CONNECTED and available.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(mobileAvailable ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, mobileAvailable, mobileAvailable ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Only a usable mobile network becomes the active one; with false the active network info
		// is not changed here.
		if (mobileAvailable) cm.setActiveNetworkInfo(mobile);
		// Changing the shadow sends nothing by itself; this broadcast is what lets the app notice
		// the move.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void awaitPlaying() throws Exception {
		// Playback may take a while to start, so the wait allows up to 15 s.
		host.runUntil(() -> player.getStatus() == PlayerService.STATUS_PLAYING, 15000);
	}

	@Test
	public void onMobileDataPlaybackStopsAndItsPopUpLeadsToTheSwitchThatLetsItPlay() throws Exception {
		awaitPlaying();
		onMobileData(true);
		host.run(500);
		// With 3g_view off (the switch is found unchecked below), moving to mobile data stops
		// playback.
		assertNotEquals(PlayerService.STATUS_PLAYING, player.getStatus());

		Dialog ask = FromStart.dialogWith(main.getString(R.string.main_str24));
		assertNotNull(ask);
		// The pop-up's positive button leads to the play options tab, where the view3g switch can
		// be found.
		ask.findViewById(R.id.posButton).performClick();
		host.run(500);
		CompoundButton use3g = (CompoundButton) main.findViewById(R.id.view3g);
		assertFalse(use3g.isChecked());
		use3g.performClick();
		host.run(300);
		assertTrue(setting().getBoolean("3g_view", false));

		// Playback was stopped, so a channel is picked again; it is expected to play now that
		// 3g_view is true.
		FromStart.pickFirstTvChannel(host, main);
		awaitPlaying();
	}

	@Test
	public void withTheSwitchOnPlaybackGoesOnOverMobileDataAndItNeedsAMobileNetworkToTurnOn() throws Exception {
		FromStart.settings(host, main);
		FromStart.tap(host, R.id.play_option_btn);
		// On Wi-Fi a single tap turns 3g_view on with no question.
		FromStart.tap(host, R.id.view3g);
		assertTrue(setting().getBoolean("3g_view", false));
		FromStart.pickFirstTvChannel(host, main);
		awaitPlaying();
		onMobileData(true);
		host.run(1000);
		assertEquals(PlayerService.STATUS_PLAYING, player.getStatus());

		FromStart.settings(host, main);
		FromStart.tap(host, R.id.play_option_btn);
		CompoundButton use3g = (CompoundButton) main.findViewById(R.id.view3g);
		assertTrue(use3g.isChecked());
		use3g.performClick();
		host.run(300);
		assertFalse(setting().getBoolean("3g_view", true));

		// no usable mobile network: refused, and the switch goes back off when the alert closes
		onMobileData(false);
		use3g.performClick();
		host.run(300);
		Dialog refused = FromStart.dialogWith(main.getString(R.string.data_alert));
		assertNotNull(refused);
		// neuButton closes the refusal, after which the switch and the stored value are both off.
		refused.findViewById(R.id.neuButton).performClick();
		host.run(300);
		assertFalse(use3g.isChecked());
		assertFalse(setting().getBoolean("3g_view", true));
	}

	@Test
	public void playOptionsAndSimpleModeAreKeptAndTheMainScreenFollowsThem() throws Exception {
		FromStart.settings(host, main);
		FromStart.tap(host, R.id.play_option_btn);
		FromStart.tap(host, R.id.auto_play_auto);
		FromStart.tap(host, R.id.bg_play_off);
		FromStart.tap(host, R.id.turn_lock_horizontal);
		// auto_play_auto stores auto_play as true and bg_play_off stores bg_play as false.
		assertTrue(setting().getBoolean("auto_play", false));
		assertFalse(setting().getBoolean("bg_play", true));
		// The stored value is SCREEN_ORIENTATION_LANDSCAPE, while the activity is expected to
		// request SENSOR_LANDSCAPE.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, setting().getInt("orientation", -1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		// shown again as chosen
		FromStart.tap(host, R.id.version_btn);
		FromStart.tap(host, R.id.play_option_btn);
		assertTrue(((RadioButton) main.findViewById(R.id.auto_play_auto)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.bg_play_off)).isChecked());
		// After bg_play_off the play_radio_background switch also shows off.
		assertFalse(((CompoundButton) main.findViewById(R.id.play_radio_background)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.turn_lock_horizontal)).isChecked());

		FromStart.tap(host, R.id.simple_mode_btn);
		FromStart.tap(host, R.id.simple_on_off_switch);
		host.run(1000);
		assertTrue(setting().getBoolean("accessibility", false));
		// With simple mode on, the SimpleMainPlayer fragment replaces MainPlayer.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SimpleMainPlayer"));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("MainPlayer"));
	}

	@Test
	public void theVersionTabComparesWithTheServersVersionAndOpensItsPages() throws Exception {
		FromStart.settings(host, main);
		FromStart.tap(host, R.id.version_btn);
		List<String> texts = host.texts();
		// The version_str1 label followed by 1.0 is expected for the app's own version.
		assertTrue(texts.toString(), texts.contains(main.getString(R.string.version_str1) + "1.0"));
		// the common init's last version
		assertTrue(texts.toString(), texts.contains(main.getString(R.string.version_str2) + "30"));
		assertTrue(main.findViewById(R.id.version_update_btn).isEnabled());

		// This first result is dropped; the comparison below expects only the three pages opened
		// by the taps in between.
		FromStart.opened();
		String base = host.server.baseUrl();
		FromStart.tap(host, R.id.version_update_btn);
		FromStart.tap(host, R.id.web_btn);
		FromStart.tap(host, R.id.other_app_btn);
		// The pages are expected in the order they were tapped: update, home, then other apps.
		assertEquals("[" + base + "/web/page/update, " + base + "/web/page/home, " + base + "/web/page/another_app]",
				FromStart.viewed(FromStart.opened()).toString());
	}
}
