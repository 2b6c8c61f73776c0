/*
 * Drives the app through UserSteps into the two special theme-clip lists of the left menu and
 * checks the clip titles each one lists, in order. It then checks that tapping a row makes the
 * player service play that clip from the local server. list() looks the fragment up by its tag on
 * every call, so after a menu switch it reads the list now on show. listed() reads titles only
 * once the paged adapter has settled.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The theme-clip lists (ThemeClipFragment) of the left menu's 마멀레이드 and PD 클립 entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ThemeClipFragmentTest {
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

	private ListView list() {
		return (ListView) user.main.getSupportFragmentManager().findFragmentByTag("ThemeClipFragment").getView().findViewById(R.id.list);
	}

	/** The clips listed, once every page has come in. */
	private List<String> listed() throws Exception {
		// The list counts as settled when it has at least one row, its first row is a clip and its
		// last row is not a View. A trailing View row is the "more" row while paging is on, so
		// titles are read only after it is gone.
		host.runUntil(() -> {
			ListAdapter a = list().getAdapter();
			return a.getCount() > 0 && a.getItem(0) instanceof HotClipItemImpl && !(a.getItem(a.getCount() - 1) instanceof android.view.View);
		}, 10000);
		List<String> out = new ArrayList<String>();
		ListAdapter a = list().getAdapter();
		// Every row is cast to HotClipItemImpl, but the wait above checked only the first and last
		// rows, so a row of another type in between fails with a ClassCastException.
		for (int i = 0; i < a.getCount(); i++) out.add(((HotClipItemImpl) a.getItem(i)).shortclip_title);
		return out;
	}

	@Test
	public void theSpecialThemesListTheirClipsNewestFirstAndOnePlays() throws Exception {
		// the server's clips under the special codes 12 (marmalade) and 11 (producer)
		user.menu(R.id.marmalade);
		assertEquals("[웃음 참기 대결, 밥상 위의 소동, 즉흥 콩트]", listed().toString());

		user.menu(R.id.producer);
		assertEquals("[스타 인터뷰 미공개 영상, 촬영장 깜짝 생일]", listed().toString());
		// Row 1 is the second clip, and it is kept before the click so that the wait below can
		// compare its id.
		HotClipItemImpl clip = (HotClipItemImpl) list().getAdapter().getItem(1);
		list().performItemClick(null, 1, 0);
		// Playing is proven in two ways: the player's current data carries the clicked clip's id,
		// and the service's source address holds that clip's stream path.
		host.runUntil(() -> user.playing() instanceof HotClipItem && clip.shortclip_id.equals(((HotClipItem) user.playing()).getShortclip_id())
				&& user.source() != null && user.source().contains("/stream/clip/clip1010/"), 40000);
		assertTrue(user.source().startsWith(host.server.baseUrl()));
	}
}
