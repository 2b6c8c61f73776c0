/*
 * Runs the hot clip screens end to end inside the app hosted by AppHost and UserSteps against the
 * test server. setUp opens the left menu entry; the tests wait on conditions with host.runUntil,
 * open group lists through their header's "more" button, page through them and play clips. The
 * helpers read what is on screen by walking the content view tree: clips() collects the
 * HotClipItemImpl tags, headers() the visible header titles, and shown() the resumed, visible
 * fragment of a given type. HotClipFragment.listList is static state shared with the app, so it is
 * reset before each test.
 */
package kr.co.branetor.kplayer.hotclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.hotclip.data.ProgramRow;
import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Hot clips (HotClipTabFragment and the lists it leads to), opened from the left menu's 핫클립 entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HotClipTabFragmentTest {
	private AppHost host;
	private UserSteps user;

	@Before
	public void setUp() throws Exception {
		user = new UserSteps();
		host = user.host;
		// The static list survives between tests; clearing it makes the first test's wait depend
		// on this run's load.
		HotClipFragment.listList = null;
		user.menu(R.id.hotClip);
	}

	@After
	public void tearDown() {
		user.stop();
	}

	private View content() {
		return user.main.findViewById(R.id.contentLayout);
	}

	/** The screen of the type on show, if any. */
	private <T extends Fragment> T shown(Class<T> type) {
		// The loop keeps the last match, so if several resumed and visible fragments of the type
		// exist, the last one listed wins.
		T found = null;
		for (Fragment f : user.main.getSupportFragmentManager().getFragments()) {
			// The fragment must be resumed and its view shown, so a fragment that is still added
			// but whose view is hidden doesn't count.
			if (type.isInstance(f) && f.isResumed() && f.getView() != null && f.getView().isShown()) found = type.cast(f);
		}
		return found;
	}

	private List<HotClipItemImpl> clips() {
		List<HotClipItemImpl> out = new ArrayList<HotClipItemImpl>();
		// Clips come back in the order in which the tagged views appear in the tree under the
		// content layout.
		for (View v : UserSteps.tagged(content(), HotClipItemImpl.class)) out.add((HotClipItemImpl) v.getTag());
		return out;
	}

	private List<String> headers() {
		List<String> out = new ArrayList<String>();
		collectHeaders(content(), out);
		return out;
	}

	private static void collectHeaders(View v, List<String> out) {
		// Only visible titles count, so header views of recycled rows that are hidden are skipped.
		if (v.getId() == R.id.header_title && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectHeaders(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	/** Opens the list of a main-screen group through its header's "more" button. */
	private List<HotClipItemImpl> openGroup(String title) throws Exception {
		ListView groups = (ListView) content().findViewById(R.id.hotClipListView);
		// ListView creates only the rows in view, so it is scrolled by half its height until the
		// header appears, for up to ten seconds.
		host.runUntil(() -> {
			if (headers().contains(title)) return true;
			groups.scrollListBy(groups.getHeight() / 2);
			return false;
		}, 10000);
		// The parent of the title view is the header row that holds the "more" button.
		View header = headerView(content(), title);
		header.findViewById(R.id.btnMore).performClick();
		// Waits until the detail screen is shown and has bound at least one clip.
		host.runUntil(() -> shown(HotClipTCodeDetailFragment.class) != null && !clips().isEmpty(), 10000);
		return clips();
	}

	private static View headerView(View v, String title) {
		// A depth-first search that returns the parent of the first title view with this exact
		// text, or null.
		if (v.getId() == R.id.header_title && title.equals(((TextView) v).getText().toString())) return (View) v.getParent();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = headerView(((android.view.ViewGroup) v).getChildAt(i), title);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static List<String> titles(List<HotClipItemImpl> l) {
		List<String> out = new ArrayList<String>();
		for (HotClipItemImpl c : l) out.add(c.shortclip_title);
		return out;
	}

	/** Taps a clip and waits for the player to play it; returns the address it was given. */
	private String play(View cell) throws Exception {
		HotClipItemImpl clip = (HotClipItemImpl) cell.getTag();
		cell.performClick();
		// The expected path comes from the file name without ".mp4": "clip1001.mp4" gives
		// "/stream/clip/clip1001/".
		String file = "/stream/clip/" + clip.realfile_name.replace(".mp4", "") + "/";
		// Waits until the player holds this clip and its source contains the path; the forty
		// seconds leave room for the pre-roll that plays first.
		host.runUntil(() -> user.playing() instanceof HotClipItem && clip.shortclip_id.equals(((HotClipItem) user.playing()).getShortclip_id())
				&& user.source() != null && user.source().contains(file), 40000);
		return user.source();
	}

	@Test
	public void themesListTheirClipsAndAClipPlaysThroughItsAuthorisedAddress() throws Exception {
		// Waits both for the group data and for the headers to be drawn.
		host.runUntil(() -> HotClipFragment.listList != null && !headers().isEmpty(), 10000);
		List<String> groups = new ArrayList<String>();
		for (HotClipListImpl l : HotClipFragment.listList) groups.add(l.getTcode() + " " + l.getTitle());
		// The three ranking groups come first, then the themes, in the order the test server lists
		// them.
		assertEquals("[1001 많이 본 클립, 1002 실시간 인기 클립, 1003 어제의 인기 클립, TH01 명장면, TH02 웃음 가득, TH03 감동 순간]", groups.toString());

		List<HotClipItemImpl> theme = openGroup("명장면");
		assertEquals("[한결의 고백, 결승골 다시 보기, 역사 속 그날: 한글날, 천문대의 밤, 큰아들의 결심]", titles(theme).toString());
		// a pre-roll plays first; then the player gets the address the server's cdn_play_crtf answers for the clip's file
		String source = play(UserSteps.tagged(content(), HotClipItemImpl.class).get(0));
		assertTrue(source, source.startsWith(host.server.baseUrl() + "/stream/clip/clip1001/"));
	}

	@Test
	public void theBestRealTimeAndYesterdaysListsAndTheirPaging() throws Exception {
		List<HotClipItemImpl> best = openGroup("많이 본 클립");
		// The most-viewed list is ordered by play_count, never increasing down the list.
		for (int i = 1; i < best.size(); i++) assertTrue(Integer.parseInt(best.get(i - 1).play_count) >= Integer.parseInt(best.get(i).play_count));
		// the list pages on until a page comes back empty: every clip once, then no "more" row
		ListView list = (ListView) shown(HotClipTCodeDetailFragment.class).getView().findViewById(R.id.list);
		// Scrolls a page at a time until the load-more row is gone.
		host.runUntil(() -> {
			list.scrollListBy(list.getHeight());
			return !moreRow(list);
		}, 10000);
		// The extra time lets the rows of the last page bind.
		host.run(500);
		// After paging there are twelve clip views whose titles match, in order, those read when
		// the list first appeared.
		assertEquals(12, clips().size());
		assertEquals(titles(best), titles(clips()));

		user.host.back();
		host.run(1000);
		List<HotClipItemImpl> real = openGroup("실시간 인기 클립");
		// The real-time list is ordered by like_count, never increasing down the list.
		for (int i = 1; i < real.size(); i++) assertTrue(Integer.parseInt(real.get(i - 1).like_count) >= Integer.parseInt(real.get(i).like_count));

		user.host.back();
		List<HotClipItemImpl> yesterday = openGroup("어제의 인기 클립");
		// Yesterday's date as yyyyMMdd, which every clip's registration_date_time must begin with.
		Calendar c = Calendar.getInstance(Locale.KOREA);
		c.add(Calendar.DAY_OF_MONTH, -1);
		String day = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(c.getTime());
		assertFalse(yesterday.isEmpty());
		for (HotClipItemImpl clip : yesterday) assertTrue(clip.registration_date_time, clip.registration_date_time.startsWith(day));
	}

	private static boolean moreRow(ListView list) {
		ListAdapter a = list.getAdapter();
		// The list treats a View item at the end of the adapter as the load-more row; an empty
		// adapter has no such row.
		return a.getCount() > 0 && a.getItem(a.getCount() - 1) instanceof View;
	}

	@Test
	public void programmesLeadToTheirClips() throws Exception {
		user.main.findViewById(R.id.hotclip_program).performClick();
		// The test server lists seven programmes.
		host.runUntil(() -> UserSteps.tagged(content(), ProgramRow.class).size() == 7, 10000);
		View row = UserSteps.tagged(content(), ProgramRow.class).get(0);
		ProgramRow programme = (ProgramRow) row.getTag();
		row.performClick();
		host.runUntil(() -> shown(HotClipProgramDetailFragment.class) != null && !clips().isEmpty(), 10000);
		// Every clip on the programme's detail screen carries the code of the programme that was
		// tapped.
		for (HotClipItemImpl clip : clips()) assertEquals(programme.getProgramCode(), clip.program_code);
		play(UserSteps.tagged(content(), HotClipItemImpl.class).get(0));
	}
}
