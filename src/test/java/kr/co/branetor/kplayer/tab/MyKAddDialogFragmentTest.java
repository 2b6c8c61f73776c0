/*
 * Robolectric tests that drive the live player's add dialog and the playlist screens against the
 * test server that AppHost holds, checking after each step the user's stored lists the server
 * reports (favourite episodes, subscriptions, playlist names and playlist entries). A fresh host
 * is built before each test and stopped after it, so no stored list carries over from one test to
 * the next. The UI steps go through PersonalSteps, and every server round trip is awaited with
 * host.runUntil and a timeout before anything is asserted. The last test seeds a playlist through
 * a second session made with raw POSTs, then opens and plays it in the app.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The live player's add dialog (담기): the programme on air to the favourite episodes, to the
 * subscriptions, and to a playlist, a new one (MyKCategoryAddActivity) or one made before; and a
 * playlist's screen, whose group play plays its free episodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MyKAddDialogFragmentTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The choice is the view id of the option the add dialog offers, for example
	 * R.id.myKAddFavorite or R.id.myKAddSubscri.
	 */
	private void add(MainActivity main, int choice) throws Exception {
		PersonalSteps.add(host, main, choice);
	}

	/**
	 * Returns the rows the playlist picker showed; in these tests row 0 is the entry that makes a
	 * new playlist and row 1 is a playlist made before.
	 */
	private List<String> pickPlaylist(MainActivity main, int row) throws Exception {
		return PersonalSteps.pickPlaylist(host, main, row);
	}

	/**
	 * The id of the episode the player fragment shows as on air; it changes with the channel
	 * watched.
	 */
	private String onAir() {
		return MainPlayerFragment.fragment.mCurrentData.getCurrentEpisode().getId();
	}

	@Test
	public void theProgrammeOnAirGoesToFavouritesSubscriptionsAndPlaylists() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		PersonalSteps.watch(host, main, "1TV");
		String first = onAir();

		add(main, R.id.myKAddFavorite);
		assertEquals("[" + first + "]", host.server.personal("viewer1", "favorite_episode"));
		assertEquals(main.getString(R.string.create_toast), ShadowToast.getTextOfLatestToast());
		add(main, R.id.myKAddSubscri);
		// A subscription is stored as the part of the episode id before its first '-', so an id
		// such as "P7-12" would be stored as "[P7]".
		assertEquals("[" + first.substring(0, first.indexOf('-')) + "]", host.server.personal("viewer1", "subscribe_program"));

		// a new playlist: its name is asked for (an empty one refused), then the episode goes in
		assertEquals("[플레이리스트, " + main.getString(R.string.new_category) + "]", pickPlaylist(main, 0).toString());
		host.runUntil(() -> host.current() instanceof MyKCategoryAddActivity, 5000);
		// With the title still empty, the confirm is refused with a toast and the activity stays
		// open.
		host.current().findViewById(R.id.confirmButton).performClick();
		assertEquals(main.getString(R.string.category_empty_text), ShadowToast.getTextOfLatestToast());
		((EditText) host.current().findViewById(R.id.titleText)).setText("주말 드라마");
		host.current().findViewById(R.id.confirmButton).performClick();
		// Both conditions are awaited because the playlist name is created first and the episode
		// is added to it afterwards, each through its own server call.
		host.runUntil(() -> host.current() == main && !host.server.personal("viewer1", "playlist").equals("[]"), 10000);
		assertEquals("[주말 드라마]", host.server.personal("viewer1", "playcategory"));
		assertEquals("[" + first + "]", host.server.personal("viewer1", "playlist"));

		// the next episode goes into the playlist made before
		PersonalSteps.watch(host, main, "2TV");
		String second = onAir();
		assertTrue(pickPlaylist(main, 1).contains("주말 드라마"));
		// The second episode is appended after the first, so the stored order is the order of
		// adding.
		host.runUntil(() -> host.server.personal("viewer1", "playlist").equals("[" + first + ", " + second + "]"), 10000);
		// Gives the toast time to be posted before the latest one is read.
		host.run(500);
		assertEquals(main.getString(R.string.create_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGuestIsAskedToLogInAndWhatIsThereAlreadyIsSaidSo() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		PersonalSteps.watch(host, main, "1TV");
		main.findViewById(R.id.addButton).performClick();
		host.runUntil(() -> host.current() instanceof SSOLoginActivity, 5000);
		PersonalSteps.signIn(host, "viewer1", "pass1234", false);
		host.runUntil(() -> host.current() == main && MainApp.app.getLoginManager().isLogin(), 10000);

		String already = main.getString(R.string.main_str22);
		// Each option is added twice: the first add stores the item and the second meets it
		// already stored, which shows a dialog with main_str22 that neuButton closes.
		for (int choice : new int[] {R.id.myKAddFavorite, R.id.myKAddSubscri}) {
			add(main, choice);
			add(main, choice);
			assertTrue(PersonalSteps.texts(PersonalSteps.dialog(host).getWindow().getDecorView()).contains(already));
			PersonalSteps.dialog(host).findViewById(R.id.neuButton).performClick();
		}
		pickPlaylist(main, 0);
		host.runUntil(() -> host.current() instanceof MyKCategoryAddActivity, 5000);
		((EditText) host.current().findViewById(R.id.titleText)).setText("다시 볼 것");
		host.current().findViewById(R.id.confirmButton).performClick();
		host.runUntil(() -> host.current() == main && !host.server.personal("viewer1", "playlist").equals("[]"), 10000);
		pickPlaylist(main, 1);
		// The duplicate is refused, so the playlist still holds only the one episode.
		assertTrue(PersonalSteps.texts(PersonalSteps.dialog(host).getWindow().getDecorView()).contains(already));
		assertEquals("[" + onAir() + "]", host.server.personal("viewer1", "playlist"));
	}

	/** A call of the user's other device (its own session) to the server, as the app makes it. */
	private JsonObject call(JsonObject other, String code, String... kv) throws Exception {
		// Every call sends the second session's user_seq and session_id first; values, but not
		// keys, are URL-encoded as UTF-8, and a last key without a value is dropped because the
		// loop needs i + 1 < kv.length.
		StringBuilder form = new StringBuilder("user_seq=" + other.get("user_seq").getAsString() + "&session_id=" + other.get("session_id").getAsString());
		for (int i = 0; i + 1 < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Posts the form to /cms/ followed by the call code and parses the reply as a JSON object,
		// so a reply that is not an object fails the test here.
		return JsonParser.parseString(PersonalSteps.send("POST", host.server.baseUrl() + "/cms/" + code, form.toString())).getAsJsonObject();
	}

	/** The ids of the episodes a list shows. */
	private static List<String> ids(List<? extends Episode> episodes) {
		List<String> out = new ArrayList<String>();
		for (Episode e : episodes) out.add(e.getId());
		return out;
	}

	private static List<String> ids(ListView list) {
		List<Episode> shown = new ArrayList<Episode>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only Episode rows are collected, so any other rows the adapter holds are skipped.
			if (list.getAdapter().getItem(i) instanceof Episode) shown.add((Episode) list.getAdapter().getItem(i));
		}
		return ids(shown);
	}

	@Test
	public void groupPlayFromAFreeEpisodePlaysTheFreeOnesAndThePlaylistStaysWhole() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		// the user's other device made a playlist: an episode past the catch-up days (paid), then a recent one (free)
		JsonObject other = JsonParser.parseString(PersonalSteps.send("POST", host.server.baseUrl() + "/cms/security_login",
				"login_id=viewer1&password=pass1234")).getAsJsonObject();
		call(other, "personal_playcategory_create", "category_name", "다시 볼 것");
		String category = call(other, "personal_playcategory_list").getAsJsonArray("playcategory_items").get(0).getAsJsonObject()
				.get("category_id").getAsString();
		// With the date ten days back as the upper bound of the planned date, the server's first
		// result is an episode the test treats as past the catch-up days, so paid; the call
		// without the bound returns a recent, free one.
		String tenDaysAgo = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		String paid = call(other, "broadcast_review_free_list", "page_size", "1", "program_planned_date_below", tenDaysAgo)
				.getAsJsonArray("episode_items").get(0).getAsJsonObject().get("episode_id").getAsString();
		String free = call(other, "broadcast_review_free_list", "page_size", "1").getAsJsonArray("episode_items").get(0)
				.getAsJsonObject().get("episode_id").getAsString();
		call(other, "personal_playlist_create", "category_id", category, "episode_id", paid);
		call(other, "personal_playlist_create", "category_id", category, "episode_id", free);
		assertEquals("[" + paid + ", " + free + "]", host.server.personal("viewer1", "playlist"));

		// the playlist's screen, opened from its row in the list of playlists (which no menu of the app opens)
		main.setContentFragment(main.getSupportFragmentManager(), new MyKPlaylistCategoryFragment(), MyKPlaylistCategoryFragment.TAG);
		host.runUntil(() -> main.curFragment.getView() != null
				&& ((ListView) main.curFragment.getView().findViewById(R.id.list)).getAdapter().getItem(0) != null, 10000);
		ListView categories = (ListView) main.curFragment.getView().findViewById(R.id.list);
		// Tapping the first playlist row opens MyKPlaylistFragment; the wait lasts until that
		// fragment lists both episodes.
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		host.runUntil(() -> main.curFragment instanceof MyKPlaylistFragment && main.curFragment.getView() != null
				&& ids((ListView) main.curFragment.getView().findViewById(R.id.list)).size() == 2, 10000);
		ListView list = (ListView) main.curFragment.getView().findViewById(R.id.list);
		assertEquals("[" + paid + ", " + free + "]", ids(list).toString());

		// the free one, then group play: the screen still lists both, the player gets the free one
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		PersonalSteps.dialog(host).findViewById(R.id.posButton).performClick();
		assertEquals("[" + paid + ", " + free + "]", ids(list).toString());
		// The list view's count still equals its adapter's, so no row was taken out of the screen
		// when group play began.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		host.runUntil(() -> main.mPlayer.getPlaylist() != null, 10000);
		// Only the free episode reaches the player's playlist, while the screen and the server
		// keep both.
		assertEquals("[" + free + "]", ids(main.mPlayer.getPlaylist().getList()).toString());
		host.runUntil(() -> MainPlayerFragment.fragment != null && MainPlayerFragment.fragment.mCurrentData != null
				&& free.equals(PersonalSteps.onAir()), 10000);
		host.run(1000);
	}
}
