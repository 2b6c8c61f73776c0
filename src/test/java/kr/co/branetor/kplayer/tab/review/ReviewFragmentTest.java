/*
 * Opens catch-up from the left menu before each test and checks its episode list against the stub
 * JSON files under stubs/server/data. It covers TV episodes by channel and weekday, radio episodes
 * page by page, and playback that asks for sign-in first. Each adapter row holds an Episode array,
 * one per row, so shown() flattens the arrays into one list; a trailing View row means more pages
 * are left. airedOn builds the expected titles straight from the same files, so the expectations
 * follow those files when they change.
 */
package kr.co.branetor.kplayer.tab.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;
import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Catch-up (ReviewFragment), opened from the left menu's 다시보기 entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReviewFragmentTest {
	private AppHost host;
	private UserSteps user;

	@Before
	public void setUp() throws Exception {
		user = new UserSteps();
		host = user.host;
		user.menu(R.id.review);
	}

	@After
	public void tearDown() {
		user.stop();
	}

	private ReviewFragment review() {
		return (ReviewFragment) user.main.getSupportFragmentManager().findFragmentByTag("review_vod");
	}

	private ListView list() {
		return (ListView) review().getView().findViewById(R.id.episodeListView);
	}

	/** The episodes on show, row by row. */
	private List<Episode> shown() {
		List<Episode> out = new ArrayList<Episode>();
		ListAdapter a = list().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Rows that are not Episode arrays, such as the "more" row, are skipped, and so are
			// null cells inside a row.
			if (a.getItem(i) instanceof Episode[]) for (Episode e : (Episode[]) a.getItem(i)) if (e != null) out.add(e);
		}
		return out;
	}

	/** True while the list ends in its "more" row (paging on). */
	private boolean moreRow() {
		ListAdapter a = list().getAdapter();
		return a.getCount() > 0 && a.getItem(a.getCount() - 1) instanceof View;
	}

	private View button(int id) {
		return review().getView().findViewById(id);
	}

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance(Locale.KOREA);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static String yyyyMMdd(Calendar c) {
		return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(c.getTime());
	}

	/**
	 * The buttons are ordered by Calendar.DAY_OF_WEEK, which runs from SUNDAY=1 to SATURDAY=7, so
	 * index DAY_OF_WEEK - 1 picks a button; a Wednesday, 4, picks R.id.wed.
	 */
	private static final int[] WEEKDAY_BUTTONS = {R.id.sun, R.id.mon, R.id.tues, R.id.wed, R.id.thur, R.id.fri, R.id.sat};

	/** Titles of the episodes of a TV channel on a past day, newest first, from the server's weekly table. */
	private static List<String> airedOn(String channel, Calendar day) throws Exception {
		JsonObject schedule = JsonParser.parseReader(new FileReader("stubs/server/data/schedule.json")).getAsJsonObject();
		JsonArray programmes = JsonParser.parseReader(new FileReader("stubs/server/data/programmes.json")).getAsJsonArray();
		// Maps Calendar's Sunday-first 1..7 onto ISO's Monday-first 1..7. Sunday 1 gives (1+5)%7+1
		// = 7, Monday 2 gives 0+1 = 1, and Saturday 7 gives 5+1 = 6.
		String iso = String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		List<String> out = new ArrayList<String>();
		for (JsonElement e : schedule.getAsJsonArray(channel)) {
			JsonObject slot = e.getAsJsonObject();
			// A slot's days string holds the ISO weekday digits it airs on, and contains works
			// because each digit is a single character.
			if (!slot.get("days").getAsString().contains(iso)) continue;
			for (JsonElement p : programmes) {
				JsonObject prog = p.getAsJsonObject();
				// A programme counts unless it has a vod field set to false; a programme with no
				// vod field counts.
				if (prog.get("code").getAsString().equals(slot.get("program").getAsString()) && !(prog.has("vod") && !prog.get("vod").getAsBoolean())) {
					// Inserting each title at index 0 reverses the order the slots are read in,
					// which gives the newest-first order the list shows.
					out.add(0, prog.get("title").getAsString());
				}
			}
		}
		return out;
	}

	private List<String> titles() {
		List<String> out = new ArrayList<String>();
		for (Episode e : shown()) out.add(e.getEpisodeTitle());
		return out;
	}

	private void awaitList(String channel) throws Exception {
		// The first episode's channel must match, so a list left over from the previous channel
		// does not count. The extra run gives the remaining rows time to come in.
		host.runUntil(() -> !shown().isEmpty() && shown().get(0).getChannelCode().equals(channel), 10000);
		host.run(300);
	}

	@Test
	public void listsTvEpisodesByChannelAndWeekday() throws Exception {
		// 1TV, on yesterday's weekday
		awaitList("11");
		Calendar yesterday = day(-1);
		// Catch-up opens with yesterday's weekday button checked.
		assertTrue(((RadioButton) button(WEEKDAY_BUTTONS[yesterday.get(Calendar.DAY_OF_WEEK) - 1])).isChecked());
		assertEquals(airedOn("11", yesterday), titles());
		for (Episode e : shown()) assertEquals(yyyyMMdd(yesterday), e.getProgrammingDate());
		// all of the day fit in one page: no "more" row
		assertFalse(moreRow());

		// 2TV, two days ago
		button(R.id.freeKbs2).performClick();
		awaitList("12");
		Calendar before = day(-2);
		button(WEEKDAY_BUTTONS[before.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
		// The wait is on the date rather than the channel, because the channel stays 12 while the
		// day changes.
		host.runUntil(() -> !shown().isEmpty() && shown().get(0).getProgrammingDate().equals(yyyyMMdd(before)), 10000);
		assertEquals(airedOn("12", before), titles());
	}

	@Test
	public void listsRadioEpisodesByChannelPageByPage() throws Exception {
		awaitList("11");
		button(R.id.freeradio).performClick();
		// the first radio channel is picked for the user
		awaitList("21");
		int pages = 0;
		// At most three extra pages are pulled, and at least two must come in. Each pass scrolls
		// by the list's height until the flattened list grows past its earlier size.
		while (moreRow() && pages < 3) {
			// scrolling to the "more" row loads the next page under the ones shown
			final int size = shown().size();
			host.runUntil(() -> {
				list().scrollListBy(list().getHeight());
				return shown().size() > size;
			}, 10000);
			pages++;
		}
		assertTrue("pages loaded: " + pages, pages >= 2);
		List<Episode> l = shown();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < l.size(); i++) {
			assertEquals("21", l.get(i).getChannelCode());
			// Set.add returns false for an id already seen, so a page that loads twice fails here.
			assertTrue("repeated " + l.get(i).getId(), ids.add(l.get(i).getId()));
			// The date and start time are joined and compared as strings. Each episode must sort
			// strictly below the one before it, which rules out both a wrong order and ties.
			if (i > 0) assertTrue("newest first at " + i, (l.get(i - 1).getProgrammingDate() + l.get(i - 1).getServiceStartTime())
					.compareTo(l.get(i).getProgrammingDate() + l.get(i).getServiceStartTime()) > 0);
		}

		// another radio channel's button lists its episodes instead
		List<ChannelItem> radio = new ArrayList<ChannelItem>();
		LinearLayout buttons = (LinearLayout) button(R.id.channelsSelect);
		// Only children tagged with a ChannelItem count as channel buttons; anything else in the
		// strip is skipped.
		for (int i = 0; i < buttons.getChildCount(); i++) if (buttons.getChildAt(i).getTag() instanceof ChannelItem) radio.add((ChannelItem) buttons.getChildAt(i).getTag());
		assertEquals("[21, 22, 24]", ids(radio));
		// Clicks the button tagged with the second radio channel, 22.
		buttons.getChildAt(buttons.indexOfChild((View) ((ViewGroup) buttons).findViewWithTag(radio.get(1)))).performClick();
		awaitList("22");
		for (Episode e : shown()) assertEquals("22", e.getChannelCode());
	}

	private static String ids(List<ChannelItem> l) {
		List<String> out = new ArrayList<String>();
		for (ChannelItem c : l) out.add(c.getId());
		return out.toString();
	}

	@Test
	public void anEpisodePlaysForASignedInUser() throws Exception {
		awaitList("11");
		Episode first = shown().get(0);
		// Row 0's first cell shows the same episode that is held in first.
		View cell = ((ViewGroup) list().getChildAt(0)).getChildAt(0);
		cell.performClick();
		host.runUntil(() -> host.current() instanceof SSOLoginActivity, 5000);
		host.back();
		host.runUntil(() -> host.current() == user.main, 5000);

		user.login("viewer1");
		// The cell is looked up again after sign-in, since the list may have rebuilt its row
		// views.
		cell = ((ViewGroup) list().getChildAt(0)).getChildAt(0);
		cell.performClick();
		host.runUntil(() -> user.playing() instanceof Episode && ((Episode) user.playing()).getId().equals(first.getId()), 10000);
	}
}
