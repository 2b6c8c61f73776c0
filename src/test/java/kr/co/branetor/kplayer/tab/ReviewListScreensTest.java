package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kr.co.branetor.kplayer.view.DragAndDropListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The other catch-up lists, each from its left-menu entry: vivid VOD, the webdrama and yettie
 * lists under 실시간, and the review screens of the other version (TV, radio, by channel, best
 * scenes), which the menu holds as top-level entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReviewListScreensTest {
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

	/** Waits for the screen of the type to show every one of the texts. */
	private void shows(Class<? extends Fragment> screen, String... texts) throws Exception {
		try {
			host.runUntil(() -> {
				boolean on = false;
				for (Fragment f : user.main.getSupportFragmentManager().getFragments()) on |= screen.isInstance(f) && f.isResumed();
				for (String t : texts) on &= host.texts().contains(t);
				return on;
			}, 10000);
		} catch (AssertionError e) {
			throw new AssertionError(screen.getSimpleName() + " did not show " + java.util.Arrays.toString(texts) + ": " + host.texts());
		}
	}

	/** Pulls the screen's list to refresh and reaches its end before the reload comes. */
	private void refreshThenMore(Class<? extends Fragment> screen) {
		for (Fragment f : user.main.getSupportFragmentManager().getFragments()) {
			if (screen.isInstance(f)) {
				((DragAndDropListView.OnReloadingListener) f).onRefresh();
				((DragAndDropListView.OnReloadingListener) f).onMore();
			}
		}
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance(Locale.KOREA);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(c.getTime());
	}

	private static boolean startsWithAny(java.util.List<String> texts, String prefix) {
		for (String t : texts) if (t.startsWith(prefix)) return true;
		return false;
	}

	@Test
	public void eachListOpensFromItsMenuEntryWithTheServersItems() throws Exception {
		// the segments of the vivid programme (주간 연예 소식)
		user.menu(R.id.review_vividvod);
		shows(ReviewVividVodFragment.class, "생생 VOD", "이주의 화제", "스타 인터뷰", "촬영장 뒷이야기");
		// a pull to refresh, and the list's end reached while it loads: the first page comes back
		refreshThenMore(ReviewVividVodFragment.class);
		shows(ReviewVividVodFragment.class, "이주의 화제", "스타 인터뷰");

		// the programmes tagged for each special list
		user.menu(R.id.live);
		user.menu(R.id.review_worldcup);
		shows(ReviewWorldcupFragment.class, "웹드라마", "월드컵 하이라이트");
		refreshThenMore(ReviewWorldcupFragment.class);
		shows(ReviewWorldcupFragment.class, "월드컵 하이라이트");
		user.menu(R.id.yettie_menu);
		shows(ReviewWorldcupFragment.class, "예띠", "유아 교실");

		// TV episodes of yesterday's weekday, radio, one channel's latest, best scenes
		user.menu(R.id.review_tv);
		shows(ReviewVodFragment.class, "KBS 1TV", "명작 다시보기");
		assertTrue(host.texts().toString(), startsWithAny(host.texts(), "1TV / " + day(-1)));
		user.menu(R.id.review_radio);
		shows(ReviewAodFragment.class, "밤의 라디오");
		assertTrue(host.texts().toString(), startsWithAny(host.texts(), "라디오1 / "));
		user.menu(R.id.review_channel);
		shows(ReviewChannelFragment.class, "채널 선택");
		// (its list comes after the screen; just after midnight the latest airing is still yesterday's)
		host.runUntil(() -> startsWithAny(host.texts(), "1TV / " + day(0)) || startsWithAny(host.texts(), "1TV / " + day(-1)), 10000);
		user.menu(R.id.review_zzim);
		shows(ReviewBestZzimFragment.class, "한결의 고백 장면", "유성우를 기다리는 두 사람", "사랑채의 첫눈", "마지막 문제");
	}

	/** The tablet turned: MainActivity takes the change itself (configChanges), as Android hands it on. */
	private void turn(String orientation) throws Exception {
		RuntimeEnvironment.setQualifiers(orientation);
		user.main.onConfigurationChanged(user.main.getResources().getConfiguration());
		host.run(300);
	}

	@Test
	public void withTalkBackOnATurnedTabletHidesTheLeftMenuAndTheListsMenuButtonBringsItBack() throws Exception {
		View menu = user.main.findViewById(R.id.frontMenuLayout);
		user.menu(R.id.review_radio);
		shows(ReviewAodFragment.class, "밤의 라디오");
		// TalkBack switched on by its shortcut (the app stays in front), then the tablet turned upright: full screen
		AccessibilityManager talkBack = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
		Shadows.shadowOf(talkBack).setEnabled(true);
		Shadows.shadowOf(talkBack).setTouchExplorationEnabled(true);
		turn("+port");
		assertEquals(View.GONE, menu.getVisibility());
		user.main.curFragment.getView().findViewById(R.id.menuButton).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}
}
