/*
 * Runs the signed-in app against the test server to check its personal calls for favourites,
 * subscriptions, playlists and alarms. The first test makes the server forget all sessions and
 * expects the next call to sign in again and retry. The second test uses a second login to fill
 * every personal list to its maximum with raw HTTP form posts, then expects each create made in
 * the app to show its fail dialog while the server's lists stay unchanged. call() needs other to
 * be set first, and refused() both waits for the dialog and closes it.
 */
package kr.co.branetor.kplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.TimeZone;

import kr.co.branetor.kplayer.dto.FavoriteChannelList.FavoriteChannelInfo;
import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.MyKCategoryAddActivity;
import kr.co.branetor.kplayer.tab.MyKFavChannelFragment;
import kr.co.branetor.kplayer.tab.PersonalSteps;
import kr.co.branetor.kplayer.tab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The personal calls' session rule: a session the server no longer knows (302) is renewed once. */
@RunWith(RobolectricTestRunner.class)
public class CmsApiPersonalV3Test {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void anExpiredSessionSignsInAgainAndTheCallIsRetried() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		PersonalSteps.watch(host, main, "1TV");
		main.findViewById(R.id.playerLikebutton).performClick();
		// The favourite appears only if the call made with the original session succeeded.
		host.runUntil(() -> MainApp.app.isFavoriteChannel("11"), 10000);
		// Kept so the renewed session can be told apart from it.
		String session = MainApp.app.getLoginManager().getUserInfo().getSessionId();

		// From now on the server answers the next personal call with 302.
		host.server.expireSessions();
		PersonalSteps.settingsTab(host, main, R.id.myk_btn);
		// Leaves time for the 302, the sign-in again and the retried call.
		host.run(1500);
		// the list came with a new session, signed in again by the saved SSO id
		ListAdapter shown = ((ListView) main.getSupportFragmentManager().findFragmentByTag(MyKFavChannelFragment.TAG).getView()
				.findViewById(R.id.list)).getAdapter();
		// The list still shows channel 11, so the retried call returned the stored data.
		assertEquals("11", ((FavoriteChannelInfo) shown.getItem(0)).getId());
		String renewed = MainApp.app.getLoginManager().getUserInfo().getSessionId();
		// The session id has changed while the user sequence stays the same.
		assertNotEquals(session, renewed);
		assertEquals("100001", MainApp.app.getLoginManager().getUserInfo().getUserSeq());
	}

	/** A call of the user's other device (its own session) to the server, as the app makes it. */
	private JsonObject call(String code, String... kv) throws Exception {
		// Starts the form with the second login's user_seq and session_id, then adds key and value
		// pairs with only the values URL-encoded; a trailing key without a value is dropped
		// because the loop needs i + 1 below the length.
		StringBuilder form = new StringBuilder("user_seq=" + other.get("user_seq").getAsString() + "&session_id=" + other.get("session_id").getAsString());
		for (int i = 0; i + 1 < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Posts to /cms/ followed by the code and parses the answer as a JSON object.
		return JsonParser.parseString(PersonalSteps.send("POST", host.server.baseUrl() + "/cms/" + code, form.toString())).getAsJsonObject();
	}

	/**
	 * The second login's answer, which supplies user_seq and session_id; it stays null until the
	 * test signs in with it.
	 */
	private JsonObject other;

	/** The app's refusal: its fail dialog with the message, closed again. */
	private void refused(MainActivity main, int message) throws Exception {
		String text = main.getString(message);
		// Waits up to ten seconds for a showing dialog whose text contains the message.
		host.runUntil(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && PersonalSteps.texts(d.getWindow().getDecorView()).contains(text)), 10000);
		// Closes every matching dialog through its neutral button so the next step starts with
		// none on screen.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && PersonalSteps.texts(d.getWindow().getDecorView()).contains(text)) d.findViewById(R.id.neuButton).performClick();
		}
		host.run(300);
	}

	private static int size(String list) {
		// Counts the items in the server's list text: "[]" is 0 and "[12, 21]" is 2; this relies
		// on the items containing no ", ".
		return list.equals("[]") ? 0 : list.split(", ").length;
	}

	@Test
	public void createsStopAtTheConfigsMaxCountWithTheAppsMessage() throws Exception {
		// Sets the default time zone and returns the previous one, which finally restores so later
		// tests don't see the change.
		TimeZone zone = PersonalSteps.halfPastNoon();
		try {
			MainActivity main = PersonalSteps.signedIn(host);
			PersonalSteps.watch(host, main, "1TV");
			// The episode on air now, which must not be added as a favourite later on.
			String onAir = PersonalSteps.onAir();

			// the user's other device has filled every list up to the config's max_count
			other = JsonParser.parseString(PersonalSteps.send("POST", host.server.baseUrl() + "/cms/security_login",
					"login_id=viewer1&password=pass1234")).getAsJsonObject();
			// Five favourite channels, which fill that list.
			for (String ch : new String[] {"12", "21", "22", "24", "61"}) call("personal_favorite_channel_create", "channel_code", ch);
			// Fetches fifty episodes: all of them become favourites and the first thirty go into a
			// playlist.
			JsonArray episodes = call("broadcast_review_free_list", "page_size", "50").getAsJsonArray("episode_items");
			for (int i = 0; i < 50; i++) call("personal_favorite_episode_create", "episode_id", episodes.get(i).getAsJsonObject().get("episode_id").getAsString());
			for (String code : new String[] {"T1001", "T1002", "T1003", "T1004", "T1005", "T1006", "T1007", "T1008", "T1009", "T2001", "T2002",
					"T2003", "T2004", "T2005", "T2006", "T2007", "R2101", "R2102", "R2103", "R2201"}) {
				call("personal_subscribe_program_create", "program_code", code);
			}
			for (int i = 1; i <= 10; i++) call("personal_playcategory_create", "category_name", "목록 " + i);
			// All thirty playlist entries go into the first category returned.
			String category = call("personal_playcategory_list", "page_size", "10").getAsJsonArray("playcategory_items").get(0)
					.getAsJsonObject().get("category_id").getAsString();
			for (int i = 0; i < 30; i++) call("personal_playlist_create", "category_id", category, "episode_id",
					episodes.get(i).getAsJsonObject().get("episode_id").getAsString());
			// Twenty alarms on channel 81 at distinct hours, for example i = 7 gives "0700".
			for (int i = 0; i < 20; i++) call("personal_alarm_create", "channel_code", "81", "program_planned_date", "20300101",
					"program_planned_start_time", String.format("%02d00", i));
			// Each "name:count" pair is split at the colon to check that the server's list already
			// holds its maximum before the app tries.
			for (String list : new String[] {"favorite_channel:5", "favorite_episode:50", "subscribe_program:20", "playcategory:10", "playlist:30", "alarm:20"}) {
				assertEquals(list, Integer.parseInt(list.split(":")[1]), size(host.server.personal("viewer1", list.split(":")[0])));
			}

			// each create in the app is refused with its own message, and nothing more reaches the server
			main.findViewById(R.id.playerLikebutton).performClick();
			refused(main, R.string.fail_msg);
			PersonalSteps.add(host, main, R.id.myKAddFavorite);
			refused(main, R.string.fail_msg);
			PersonalSteps.add(host, main, R.id.myKAddSubscri);
			refused(main, R.string.fail_msg);
			PersonalSteps.pickPlaylist(host, main, 1);
			refused(main, R.string.fail_msg);
			// Choosing entry 0 opens the new-category screen; saving an eleventh category must
			// also be refused.
			PersonalSteps.pickPlaylist(host, main, 0);
			host.runUntil(() -> host.current() instanceof MyKCategoryAddActivity, 5000);
			((EditText) host.current().findViewById(R.id.titleText)).setText("하나 더");
			host.current().findViewById(R.id.confirmButton).performClick();
			host.runUntil(() -> host.current() == main, 5000);
			refused(main, R.string.fail_msg);
			// A refused alarm shows its own message, not the general fail message.
			PersonalSteps.askAlarm(host, main, 1);
			refused(main, R.string.fail_to_create_alarm);

			// Neither channel 11 nor the on-air episode reached the server, and every count is
			// still at its maximum.
			assertTrue(host.server.personal("viewer1", "favorite_channel").indexOf("11") < 0);
			assertTrue(host.server.personal("viewer1", "favorite_episode").indexOf(onAir) < 0);
			for (String list : new String[] {"favorite_channel:5", "favorite_episode:50", "subscribe_program:20", "playcategory:10", "playlist:30", "alarm:20"}) {
				assertEquals(list, Integer.parseInt(list.split(":")[1]), size(host.server.personal("viewer1", list.split(":")[0])));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
