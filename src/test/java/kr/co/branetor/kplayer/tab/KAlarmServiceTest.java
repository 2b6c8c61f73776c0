package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.sso.data.SSOStat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Reservation alarms: set in the right-side programme guide, listed and deleted in the settings'
 * reservation tab, and when the time comes KAlarmService shows ReservAlarmDialogActivity (the app
 * open) or a notification (the app closed), either of which plays the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KAlarmServiceTest {
	private AppHost host;
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		zone = PersonalSteps.halfPastNoon();
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
		TimeZone.setDefault(zone);
	}

	/** In the right-side guide of the channel playing, the programme the row shows gets an alarm. */
	private ScheduleItem reserve(MainActivity main, int row) throws Exception {
		ScheduleItem item = PersonalSteps.askAlarm(host, main, row);
		host.runUntil(() -> host.server.personal("viewer1", "alarm").contains(item.getServiceDate() + " " + item.getServiceStartTime()), 10000);
		host.run(500);
		assertEquals(main.getString(R.string.create_alarm_toast), ShadowToast.getTextOfLatestToast());
		return item;
	}

	private long uptime, wallClock;

	/**
	 * Notes the clocks just after the alarm service last scheduled its alarms: it waits on the
	 * looper's clock for as long as the wall clock says the alarm is away.
	 */
	private void scheduled() {
		uptime = SystemClock.uptimeMillis();
		wallClock = new Date().getTime();
	}

	/** Lets the device's clock run on until minutes before the programme starts. */
	private void until(ScheduleItem item, int minutesBefore) throws Exception {
		Calendar start = KCalendarGetter.parseText("yyyyMMddHHmm", item.getServiceDate() + item.getServiceStartTime());
		long at = uptime + start.getTimeInMillis() - wallClock - minutesBefore * 60000L;
		ShadowLooper.idleMainLooper(at - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		host.run(500);
	}

	private String playing() {
		return ((ChannelItem) MainPlayerFragment.fragment.mCurrentData).getChannelName();
	}

	@Test
	public void anAlarmSetInTheGuideComesItsLeadTimeBeforeAndPlaysTheChannel() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		PersonalSteps.watch(host, main, "2TV");
		ScheduleItem next = reserve(main, 1);

		// the reservation tab lists it; its lead time goes from 1 to 5 minutes
		PersonalSteps.settingsTab(host, main, R.id.reservation_list_btn);
		host.run(1000);
		assertTrue(host.texts().contains(next.getProgrammingTableTitle()));
		View tab = main.getSupportFragmentManager().findFragmentByTag(SettingAlarmFragment.TAG).getView();
		assertTrue(PersonalSteps.texts(tab).contains(main.getString(R.string.setting_alarm_mins_before, 1)));
		tab.findViewById(R.id.timeSetbutton).performClick();
		Dialog lead = PersonalSteps.dialog(host);
		ListView choices = (ListView) ((FrameLayout) lead.findViewById(R.id.content)).getChildAt(1);
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		lead.findViewById(R.id.posButton).performClick();
		host.run(1000);
		assertTrue(PersonalSteps.texts(tab).contains(main.getString(R.string.setting_alarm_mins_before, 5)));
		scheduled();

		PersonalSteps.watch(host, main, "1TV");
		until(next, 7);
		assertSame(main, host.current());
		until(next, 4);
		assertTrue(host.current() instanceof ReservAlarmDialogActivity);
		Dialog alarm = PersonalSteps.dialog(host);
		assertTrue(PersonalSteps.texts(alarm.getWindow().getDecorView())
				.contains(main.getString(R.string.reserv_alarm_text, 5, next.getProgrammingTableTitle())));
		alarm.findViewById(R.id.posButton).performClick();
		host.runUntil(() -> host.current() == main && "2TV".equals(playing()), 10000);
	}

	@Test
	public void aDeletedAlarmNeverComesAndWithTheAppClosedAnAlarmIsANotification() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		PersonalSteps.watch(host, main, "2TV");
		ScheduleItem first = reserve(main, 1);
		ScheduleItem second = reserve(main, 2);

		// deleted in the reservation tab: a row's box in edit mode, then the confirmation
		PersonalSteps.settingsTab(host, main, R.id.reservation_list_btn);
		host.run(1000);
		View list = main.getSupportFragmentManager().findFragmentByTag(MyKReservationFragment.TAG).getView();
		list.findViewById(R.id.editButton).performClick();
		host.run(300);
		((ListView) list.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.fav_del).performClick();
		PersonalSteps.dialog(host).findViewById(R.id.neuButton).performClick();
		host.runUntil(() -> !host.server.personal("viewer1", "alarm").contains(first.getServiceStartTime()), 10000);
		host.run(1000);
		scheduled();

		// the app is closed (back, then the close button)
		host.back();
		PersonalSteps.dialog(host).findViewById(R.id.posButton).performClick();
		host.runUntil(() -> host.current() == null, 5000);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		until(first, 0);
		assertEquals(0, Shadows.shadowOf(nm).size());
		until(second, 0);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals(main.getString(R.string.reserv_alarm_text, 1, second.getProgrammingTableTitle()),
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(host.current());

		// its tap opens the app on the channel
		Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IntroActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		host.launch(IntroActivity.class, tap);
		host.runUntil(() -> host.current() instanceof MainActivity && MainPlayerFragment.fragment != null
				&& MainPlayerFragment.fragment.mCurrentData instanceof ChannelItem && "2TV".equals(playing()), 30000);
	}

	/** The channel the tap on the notification shown plays. */
	private static String notifiedChannel(NotificationManager nm) {
		return Shadows.shadowOf(Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()
				.getStringExtra("play_channel_code");
	}

	/**
	 * Sets the device's clock, which the app reads through the default zone, on to the programme's
	 * start (within the minute after it).
	 */
	private static void clockAt(ScheduleItem item) {
		Calendar start = KCalendarGetter.parseText("yyyyMMddHHmm", item.getServiceDate() + item.getServiceStartTime());
		long minutes = TimeZone.getDefault().getRawOffset() / 60000 + (start.getTimeInMillis() - System.currentTimeMillis()) / 60000 + 1;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
				Math.abs(minutes) % 60)));
	}

	@Test
	public void withTheAppClosedAlarmsOnTwoChannelsEachNotifyTheirOwnChannel() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		PersonalSteps.watch(host, main, "2TV");
		ScheduleItem first = reserve(main, 1);
		PersonalSteps.watch(host, main, "1TV");
		ScheduleItem second = reserve(main, 1);
		assertNotEquals(first.getChannelCode(), second.getChannelCode());
		scheduled();
		host.back();
		PersonalSteps.dialog(host).findViewById(R.id.posButton).performClick();
		host.runUntil(() -> host.current() == null, 5000);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		until(first, 2);
		// as the first alarm comes, the device's clock has run on with the looper's (the service
		// schedules the alarms still ahead from it)
		clockAt(first);
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		host.run(500);
		assertEquals(first.getChannelCode(), notifiedChannel(nm));
		scheduled();
		until(second, 0);
		assertEquals(second.getChannelCode(), notifiedChannel(nm));
	}

	@Test
	public void anAutoLoginThatFoundNoServerRunsAgainWhenWiFiAloneConnects() throws Exception {
		// auto-login chosen at a sign-in, then the app closed
		MainActivity main = PersonalSteps.start(host);
		PersonalSteps.settingsTab(host, main, R.id.login_btn);
		main.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG).getView().findViewById(R.id.login_btn).performClick();
		PersonalSteps.signIn(host, "viewer1", "pass1234", true);
		host.runUntil(() -> host.current() == main && MainApp.app.getLoginManager().isLogin(), 10000);
		main.finish();
		host.runUntil(() -> host.current() == null, 5000);

		// a new process, whose alarm service starts while nothing answers at the server's address
		SSOStat.tokenId = SSOStat.userId = SSOStat.name = SSOStat.sFlag = SSOStat.encstr = null;
		((MainApp) RuntimeEnvironment.getApplication()).onCreate();
		AppEnvironmentFactory.getDefaultEnvironment().setClientInitInfo(null);
		MainApp.app.mAlarmList = null;
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("kplayer.server", "http://127.0.0.1:" + closed.getLocalPort());
		KAlarmService service = Robolectric.buildService(KAlarmService.class).create().get();
		host.runUntil(() -> service.initTask == null, 10000);
		assertFalse(service.inited || MainApp.app.getLoginManager().isLogin());

		// the server is reachable again over Wi-Fi alone
		System.setProperty("kplayer.server", host.server.baseUrl());
		ShadowConnectivityManager cm = Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.runUntil(() -> service.inited && MainApp.app.getLoginManager().isLogin(), 10000);
	}
}
