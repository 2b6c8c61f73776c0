/*
 * Plays a live channel, opens the right-side guide panel with the player's guide button, and
 * checks what the panel lists and what its rows and buttons do. shown() keeps only the
 * ScheduleItem rows of the adapter, while list().performItemClick goes by adapter position, so the
 * tests rely on positions 0 and 1 being schedule rows. serverFavourites and serverAlarms ask the
 * local server directly with the signed-in user's seq and session id. They therefore need a login
 * first, and they show what the server holds rather than what the app keeps.
 */
package kr.co.branetor.kplayer.tab.progameguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.FavoriteChannelList.FavoriteChannelInfo;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.EPGFragment;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.UserSteps;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The right-side guide (ProgramGuideMenuFragment), opened from the player's guide button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProgramGuideMenuFragmentTest {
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

	private View menu() {
		return user.main.findViewById(R.id.favoriteframe);
	}

	private List<ScheduleItem> shown() {
		List<ScheduleItem> out = new ArrayList<ScheduleItem>();
		ListAdapter a = ((ListView) menu().findViewById(R.id.right_menu_list)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof ScheduleItem) out.add((ScheduleItem) a.getItem(i));
		return out;
	}

	private void open() throws Exception {
		// The guide button is pressed only once a live ChannelItem is playing, because the panel
		// lists that channel's schedule. The wait also covers the button not yet being in the
		// layout.
		host.runUntil(() -> user.playing() instanceof ChannelItem && user.main.findViewById(R.id.rightMenuButton) != null, 10000);
		user.main.findViewById(R.id.rightMenuButton).performClick();
		// The wait is for a non-empty schedule as well as visibility, so the tests never read the
		// list before its data has come in.
		host.runUntil(() -> menu().getVisibility() == View.VISIBLE && !shown().isEmpty(), 10000);
	}

	private ListView list() {
		return (ListView) menu().findViewById(R.id.right_menu_list);
	}

	/** The sign-in page opened; it is left with back. */
	private void askedToSignIn() throws Exception {
		host.runUntil(() -> host.current() instanceof SSOLoginActivity, 5000);
		host.back();
		host.runUntil(() -> host.current() == user.main, 5000);
	}

	private List<String> serverFavourites() throws Exception {
		UserInfo ui = MainApp.app.getLoginManager().getUserInfo();
		List<String> out = new ArrayList<String>();
		// getList() yields plain Objects, and each is cast to FavoriteChannelInfo so that only its
		// channel id is collected.
		for (Object o : MainApp.app.getDataGetter().getFavoriteChannelList(ui.getUserSeq(), ui.getSessionId()).getObject().getList()) {
			out.add(((FavoriteChannelInfo) o).getId());
		}
		return out;
	}

	private List<Alarm> serverAlarms() throws Exception {
		UserInfo ui = MainApp.app.getLoginManager().getUserInfo();
		@SuppressWarnings("unchecked")
		List<Alarm> l = (List<Alarm>) MainApp.app.getDataGetter().getAlarmList(ui.getUserSeq(), ui.getSessionId()).getObject().getList();
		return l;
	}

	@Test
	public void showsThePlayingChannelsScheduleFromNowAndOpensTheWholeGuide() throws Exception {
		open();
		ChannelItem channel = (ChannelItem) user.playing();
		Calendar c = Calendar.getInstance(Locale.KOREA);
		// Gives now as HHmm, so 14:05 becomes "1405", which compares as a string against the
		// schedule's start and end times.
		String now = String.format("%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		List<ScheduleItem> shown = shown();
		// first the programme on air, then the rest of the day in order
		assertTrue(shown.get(0).getProgrammingStartTime() + "-" + shown.get(0).getProgrammingEndTime() + " at " + now,
				shown.get(0).getProgrammingStartTime().compareTo(now) <= 0 && shown.get(0).getProgrammingEndTime().compareTo(now) > 0);
		for (int i = 0; i < shown.size(); i++) {
			assertEquals(channel.getId(), shown.get(i).getChannelCode());
			// Each programme starts where the one before it ends, so the day has no gaps; together
			// with the check below, the list runs on to 2400.
			if (i > 0) assertEquals(shown.get(i - 1).getProgrammingEndTime(), shown.get(i).getProgrammingStartTime());
		}
		assertEquals("2400", shown.get(shown.size() - 1).getProgrammingEndTime());

		// The whole-guide button swaps in the EPG fragment and hides the panel.
		menu().findViewById(R.id.all_program_guide_button).performClick();
		host.runUntil(() -> user.main.getSupportFragmentManager().findFragmentByTag("EPGFragment") instanceof EPGFragment, 5000);
		assertEquals(View.GONE, menu().getVisibility());
	}

	@Test
	public void favouriteAndAlarmsNeedLoginThenTheChannelAndAComingProgrammeAreSetAndRemoved() throws Exception {
		open();
		String channel = ((ChannelItem) user.playing()).getId();
		View toggle = menu().findViewById(R.id.favor_channel_onoff_button);
		// Signed out, a tap on the favourite toggle leads to the sign-in page instead of acting;
		// the row tap below does the same.
		toggle.performClick();
		askedToSignIn();
		// the second row is the next programme
		ScheduleItem coming = shown().get(1);
		list().performItemClick(null, 1, 0);
		askedToSignIn();

		user.login("viewer1");
		assertFalse(serverFavourites().contains(channel));

		toggle.performClick();
		// Both the server's list and MainApp's own favourite state must agree after each toggle.
		host.runUntil(() -> serverFavourites().contains(channel) && MainApp.app.isFavoriteChannel(channel), 5000);
		toggle.performClick();
		host.runUntil(() -> !serverFavourites().contains(channel) && !MainApp.app.isFavoriteChannel(channel), 5000);

		list().performItemClick(null, 1, 0);
		user.awaitDialog(user.main.getString(R.string.ask_create_alarm, coming.getProgrammingTableTitle()));
		user.press(R.id.posButton);
		host.runUntil(() -> serverAlarms().size() == 1, 5000);
		// The alarm is matched on one joined string: the channel code, then the service date, then
		// the service start time, compared with the server's code, programming date and
		// programming start time.
		assertEquals(coming.getChannelCode() + coming.getServiceDate() + coming.getServiceStartTime(),
				serverAlarms().get(0).getChannelCode() + serverAlarms().get(0).getProgrammingDate() + serverAlarms().get(0).getProgrammingStartTime());
		// A second tap on the same row, now that an alarm is set, asks to cancel the alarm, and
		// confirming it must empty the server's list.
		list().performItemClick(null, 1, 0);
		user.awaitDialog(user.main.getString(R.string.reservation_cancel_error));
		user.press(R.id.posButton);
		host.runUntil(() -> serverAlarms().isEmpty(), 5000);

		// the programme on air takes no alarm
		list().performItemClick(null, 0, 0);
		// Row 0 is on air, so after a short run no dialog may be showing.
		host.run(500);
		assertEquals(null, UserSteps.dialog());
	}
}
