package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.List;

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
 * subscriptions, and to a playlist, a new one (MyKCategoryAddActivity) or one made before.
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

	private void add(MainActivity main, int choice) throws Exception {
		PersonalSteps.add(host, main, choice);
	}

	private List<String> pickPlaylist(MainActivity main, int row) throws Exception {
		return PersonalSteps.pickPlaylist(host, main, row);
	}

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
		assertEquals("[" + first.substring(0, first.indexOf('-')) + "]", host.server.personal("viewer1", "subscribe_program"));

		// a new playlist: its name is asked for (an empty one refused), then the episode goes in
		assertEquals("[플레이리스트, " + main.getString(R.string.new_category) + "]", pickPlaylist(main, 0).toString());
		host.runUntil(() -> host.current() instanceof MyKCategoryAddActivity, 5000);
		host.current().findViewById(R.id.confirmButton).performClick();
		assertEquals(main.getString(R.string.category_empty_text), ShadowToast.getTextOfLatestToast());
		((EditText) host.current().findViewById(R.id.titleText)).setText("주말 드라마");
		host.current().findViewById(R.id.confirmButton).performClick();
		host.runUntil(() -> host.current() == main && !host.server.personal("viewer1", "playlist").equals("[]"), 10000);
		assertEquals("[주말 드라마]", host.server.personal("viewer1", "playcategory"));
		assertEquals("[" + first + "]", host.server.personal("viewer1", "playlist"));

		// the next episode goes into the playlist made before
		PersonalSteps.watch(host, main, "2TV");
		String second = onAir();
		assertTrue(pickPlaylist(main, 1).contains("주말 드라마"));
		host.runUntil(() -> host.server.personal("viewer1", "playlist").equals("[" + first + ", " + second + "]"), 10000);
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
		assertTrue(PersonalSteps.texts(PersonalSteps.dialog(host).getWindow().getDecorView()).contains(already));
		assertEquals("[" + onAir() + "]", host.server.personal("viewer1", "playlist"));
	}
}
