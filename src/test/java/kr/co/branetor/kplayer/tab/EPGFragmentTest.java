/*
 * Tests the programme guide, opened from the left menu through UserSteps, which supplies the host,
 * main activity, sign-in and dialog helpers. A grid cell is found by walking the view tree for
 * views tagged with a non-empty list of ScheduleItem; its first item stands for the cell and is
 * matched by channel code and HHmm time. WeeklyTable reads the stub server's JSON files to know
 * independently what airs when, so the current-hour titles can be checked. The other tests move
 * the date within its limits, play a past episode and set and remove an alarm, reading alarms back
 * from the server.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The programme guide (EPGFragment), opened from the left menu's guide entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EPGFragmentTest {
	private AppHost host;
	private UserSteps user;

	@Before
	public void setUp() throws Exception {
		user = new UserSteps();
		host = user.host;
		user.menu(R.id.program_guide);
		awaitGrid();
	}

	@After
	public void tearDown() {
		user.stop();
	}

	private EPGFragment guide() {
		return (EPGFragment) user.main.getSupportFragmentManager().findFragmentByTag("EPGFragment");
	}

	private void awaitGrid() throws Exception {
		// Each part guards the next: the fragment may not exist yet, the grid may still be hidden,
		// and its cells may not be filled.
		host.runUntil(() -> guide() != null && guide().epgView.getVisibility() == View.VISIBLE && !cells().isEmpty(), 15000);
	}

	/** The grid's hour cells on show; each holds the programmes it lists as its tag. */
	private List<View> cells() {
		List<View> out = new ArrayList<View>();
		collect(guide().epgView, out);
		return out;
	}

	private static void collect(View v, List<View> out) {
		// Only the first element's type is checked, so a list tag of other objects is skipped.
		if (v.getTag() instanceof List && !((List<?>) v.getTag()).isEmpty() && ((List<?>) v.getTag()).get(0) instanceof ScheduleItem) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	@SuppressWarnings("unchecked")
	private static ScheduleItem item(View cell) {
		return ((List<ScheduleItem>) cell.getTag()).get(0);
	}

	/** The cell of a channel whose programme runs at the time (HHmm). */
	private View cell(String channelCode, String time) {
		for (View v : cells()) {
			ScheduleItem s = item(v);
			// HHmm strings are fixed width and zero-padded, so string order is time order; start
			// is inclusive and end exclusive. At "1015", a programme from "1000" to "1100"
			// matches; at "1100" the next one does.
			if (s.getChannelCode().equals(channelCode) && s.getProgrammingStartTime().compareTo(time) <= 0 && s.getProgrammingEndTime().compareTo(time) > 0) return v;
		}
		return null;
	}

	private String dateText() {
		return guide().dateText.getText().toString();
	}

	/**
	 * Tests compare with startsWith, so the date label may carry text after this yyyy.MM.dd date.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance(Locale.KOREA);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(c.getTime());
	}

	private void tap(int id) throws Exception {
		guide().getView().findViewById(id).performClick();
		host.run(200);
	}

	private void moveTo(int id) throws Exception {
		String before = dateText();
		tap(id);
		// moveTo waits for the label to change and a new grid, so it only suits moves that
		// succeed; a refused move uses tap instead.
		host.runUntil(() -> !dateText().equals(before), 5000);
		awaitGrid();
	}

	@Test
	public void showsTheDaysGridOfEveryChannelAtTheCurrentHour() throws Exception {
		assertTrue(dateText(), dateText().startsWith(day(0)));
		// The channel column of the grid holds 7 rows.
		assertEquals(7, ((ViewGroup) guide().epgView.findViewById(R.id.channelLayout)).getChildCount());
		// the guide scrolls to the current hour and fills the cells it brings into view
		user.frames(10);
		Calendar now = Calendar.getInstance(Locale.KOREA);
		// For 9:05 this gives "0905", the HHmm form that cell and title compare against.
		String at = String.format("%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		WeeklyTable table = new WeeklyTable();
		for (String ch : table.channels()) {
			View cell = cell(ch, at);
			assertNotNull("channel " + ch + " at " + at, cell);
			assertEquals("channel " + ch + " at " + at, table.title(ch, now, at), item(cell).getProgrammingTableTitle());
		}
	}

	@Test
	public void movesDaysWithinTheCatchUpWindowAndNoFurther() throws Exception {
		// the client init's catch-up: 7 days on (the last is today + 6) and 7 back
		String noMore = user.main.getString(R.string.date_pick_no_more_move);
		int offset = 0;
		// Six moves reach today + 6; the seventh must be refused with the no-more-move message and
		// leave the date there.
		while (offset < 6) {
			moveTo(R.id.next);
			assertTrue(dateText(), dateText().startsWith(day(++offset)));
		}
		tap(R.id.next);
		user.awaitDialog(noMore);
		user.press(R.id.posButton);
		assertTrue(dateText(), dateText().startsWith(day(6)));
		// From +6, thirteen moves back reach -7, where the next move is refused again.
		while (offset > -7) {
			moveTo(R.id.pre);
			assertTrue(dateText(), dateText().startsWith(day(--offset)));
		}
		tap(R.id.pre);
		user.awaitDialog(noMore);
		assertTrue(dateText(), dateText().startsWith(day(-7)));
	}

	@Test
	public void aPastProgrammePlaysItsEpisodeOneWithoutEpisodeIsRefused() throws Exception {
		// episodes play for a signed-in user (the player's rule)
		user.login("viewer1");
		moveTo(R.id.pre);
		// 1TV's night programme has its episode
		ScheduleItem past = item(cell("11", "0000"));
		cell("11", "0000").performClick();
		user.awaitDialog(user.main.getString(R.string.my_k_ask_play_od));
		user.press(R.id.posButton);
		host.runUntil(() -> user.playing() instanceof Episode, 10000);
		assertEquals(past.getId(), ((Episode) user.playing()).getId());

		// the drama channel's programmes have none
		user.menu(R.id.program_guide);
		awaitGrid();
		moveTo(R.id.pre);
		cell("61", "0000").performClick();
		user.awaitDialog(user.main.getString(R.string.play_od_in_updating));
	}

	private List<Alarm> serverAlarms() throws Exception {
		UserInfo ui = MainApp.app.getLoginManager().getUserInfo();
		@SuppressWarnings("unchecked")
		List<Alarm> l = (List<Alarm>) MainApp.app.getDataGetter().getAlarmList(ui.getUserSeq(), ui.getSessionId()).getObject().getList();
		return l;
	}

	@Test
	public void aComingProgrammesAlarmNeedsLoginThenIsSetAndRemoved() throws Exception {
		// A coming programme tapped while signed out must open SSOLoginActivity; back must return
		// to the main activity.
		moveTo(R.id.next);
		cell("12", "0000").performClick();
		host.runUntil(() -> host.current() instanceof SSOLoginActivity, 5000);
		host.back();
		host.runUntil(() -> host.current() == user.main, 5000);

		user.login("viewer1");
		ScheduleItem coming = item(cell("12", "0000"));
		cell("12", "0000").performClick();
		user.awaitDialog(user.main.getString(R.string.ask_create_alarm, coming.getProgrammingTableTitle()));
		user.press(R.id.posButton);
		host.runUntil(() -> !serverAlarms().isEmpty(), 5000);
		Alarm a = serverAlarms().get(0);
		// Joined into one string so a mismatch shows all three fields; the schedule's service date
		// and start must match the alarm's programming date and start.
		assertEquals(coming.getChannelCode() + " " + coming.getServiceDate() + " " + coming.getServiceStartTime(),
				a.getChannelCode() + " " + a.getProgrammingDate() + " " + a.getProgrammingStartTime());

		// With the alarm set, the same cell must now ask to remove it (epg_str4), and confirming
		// must empty the server's list.
		cell("12", "0000").performClick();
		user.awaitDialog(user.main.getString(R.string.epg_str4));
		user.press(R.id.posButton);
		host.runUntil(() -> serverAlarms().isEmpty(), 5000);
	}

	/** The server's weekly programme table (stubs/server/data), read to know what airs when. */
	static class WeeklyTable {
		final JsonObject schedule;
		final JsonArray programmes;
		final JsonArray channels;

		WeeklyTable() throws Exception {
			// Paths are relative to the working directory the tests run from.
			schedule = JsonParser.parseReader(new FileReader("stubs/server/data/schedule.json")).getAsJsonObject();
			programmes = JsonParser.parseReader(new FileReader("stubs/server/data/programmes.json")).getAsJsonArray();
			channels = JsonParser.parseReader(new FileReader("stubs/server/data/channels.json")).getAsJsonArray();
		}

		List<String> channels() {
			List<String> out = new ArrayList<String>();
			for (JsonElement c : channels) out.add(c.getAsJsonObject().get("code").getAsString());
			return out;
		}

		/** The title of what the channel airs on the day at the time (HHmm). */
		String title(String channel, Calendar day, String time) {
			// Calendar numbers Sunday 1 to Saturday 7; this maps Monday to 1 and Sunday to 7, e.g.
			// Sunday (1+5)%7+1 = 7, Monday (2+5)%7+1 = 1. A slot airs on a day when its days
			// string contains that digit.
			String iso = String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
			for (JsonElement e : schedule.getAsJsonArray(channel)) {
				JsonObject slot = e.getAsJsonObject();
				if (slot.get("days").getAsString().contains(iso) && slot.get("start").getAsString().compareTo(time) <= 0
						&& slot.get("end").getAsString().compareTo(time) > 0) {
					// The slot's programme code is looked up by a linear scan of programmes.
					for (JsonElement p : programmes) {
						if (p.getAsJsonObject().get("code").getAsString().equals(slot.get("program").getAsString())) {
							return p.getAsJsonObject().get("title").getAsString();
						}
					}
				}
			}
			// Null when no slot covers the time or no programme matches, which makes the caller's
			// assertEquals fail.
			return null;
		}
	}
}
