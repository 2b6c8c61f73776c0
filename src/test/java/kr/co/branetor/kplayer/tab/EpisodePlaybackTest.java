package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.view.MenuGroup;
import kr.co.branetor.kplayer.view.MenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/** Episode (catch-up) playback: login rules and the last position kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class EpisodePlaybackTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.server.setAdOn(false);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private static boolean playingEpisode(MainActivity main, String id) {
		return main.mPlayer.getStatus() == PlayerService.STATUS_PLAYING && main.mPlayer.getCurrentData() instanceof Episode
				&& id.equals(main.mPlayer.getCurrentData().getId());
	}

	/** The position the renderer last started an address under path at, or -1. */
	private int startedAt(String path) {
		int at = -1;
		boolean match = false;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OvenMediaPlayer")) {
			if (l.msg.startsWith("prepared ")) match = l.msg.startsWith("prepared " + host.server.baseUrl() + path);
			if (match && l.msg.startsWith("start at ")) at = Integer.parseInt(l.msg.substring(9));
		}
		return at;
	}

	/** The catch-up list's cells (다시보기 → TV), each the view a tap plays its episode from. */
	private Map<Episode, View> episodeCells(MainActivity main) throws Exception {
		host.runUntil(() -> main.curFragment != null && main.curFragment.getView() != null && main.curFragment.getView().findViewById(R.id.episodeListView) != null, 5000);
		ListView list = (ListView) main.curFragment.getView().findViewById(R.id.episodeListView);
		Map<Episode, View> cells = new LinkedHashMap<Episode, View>();
		host.runUntil(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof Episode[]) return true;
			}
			return false;
		}, 5000);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (!(list.getAdapter().getItem(i) instanceof Episode[])) continue;
			Episode[] row = (Episode[]) list.getAdapter().getItem(i);
			ViewGroup v = (ViewGroup) list.getAdapter().getView(i, null, list);
			int cell = 0;
			for (Episode e : row) {
				if (e == null) continue;
				while (!v.getChildAt(cell).hasOnClickListeners()) cell++;
				cells.put(e, v.getChildAt(cell++));
			}
		}
		return cells;
	}

	private static boolean free(Episode e) {
		return "I0000-0561".equals(e.getGroupCode()) || "I0000-0961".equals(e.getGroupCode());
	}

	/** Opens the catch-up list (다시보기 → TV) and returns its first episode outside the free groups. */
	private String firstOutsideTheFreeGroups(MainActivity main) throws Exception {
		((MenuGroup) main.findViewById(R.id.lnbMenu)).setChecked((MenuView) main.findViewById(R.id.review), R.id.review_tv);
		for (Episode e : episodeCells(main).keySet()) {
			if (!free(e)) return e.getId();
		}
		throw new AssertionError("no episode outside the free groups");
	}

	/** Taps the catch-up list's cell of the episode with this id (the list on top, or back to it). */
	private void tap(MainActivity main, String id) throws Exception {
		if (main.curFragment instanceof MainPlayerFragment) {
			host.back();
			host.run(500);
		}
		for (Map.Entry<Episode, View> c : episodeCells(main).entrySet()) {
			if (c.getKey().getId().equals(id)) {
				c.getValue().performClick();
				return;
			}
		}
		throw new AssertionError("no episode " + id);
	}

	@Test
	public void fromTheCatchUpListAnEpisodePlaysAfterLoginAndKeepsItsPosition() throws Exception {
		MainActivity main = PlayerJobs.start(host);
		final String id = firstOutsideTheFreeGroups(main);

		// the list asks for the login first
		tap(main, id);
		PlayerJobs.signIn(host, "viewer2", "word5678", false);
		String stream = "/stream/vod/" + id + "/";
		assertEquals(-1, startedAt(stream));
		// after the login the player goes on with what it held; the episode is chosen again
		tap(main, id);
		host.runUntil(() -> playingEpisode(main, id), 10000);
		assertTrue(PlayerJobs.calls(host, "/cms/personal_vod_log_read").toString().contains("episode_id=[" + id + "]"));
		assertEquals(0, startedAt(stream));
		// the position is written back at the server's interval (10 s of play)
		host.runUntil(() -> savedPosition(id) >= 10000, 20000);
		int saved = savedPosition(id);

		// chosen again later, it is read back and playback starts there
		main.mPlayer.stop();
		tap(main, id);
		// (the player asks whether to go on from there unless it resumes on its own)
		String ask = main.getString(R.string.simp_str3);
		host.runUntil(() -> startedAt(stream) > 0 || PlayerJobs.dialogTexts().contains(ask), 10000);
		if (PlayerJobs.dialogTexts().contains(ask)) PlayerJobs.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		host.runUntil(() -> playingEpisode(main, id), 10000);
		assertTrue(startedAt(stream) + " < " + saved, startedAt(stream) >= saved);
	}

	@Test
	public void aQualityPickedInThePlayerPlaysOnFromWhereTheEpisodeWas() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		final String id = firstOutsideTheFreeGroups(main);
		tap(main, id);
		host.runUntil(() -> playingEpisode(main, id), 10000);
		// once its position is on the server, 2000 is picked with the controller's quality button
		host.runUntil(() -> savedPosition(id) >= 10000, 20000);
		PlayerJobs.click(main.curFragment.getView(), R.id.quality_button);
		host.run(300);
		ListView choices = (ListView) main.curFragment.getFragmentManager().findFragmentByTag("quality_select").getView().findViewById(R.id.list);
		int at = 0;
		while (!"2000".equals(choices.getAdapter().getItem(at))) at++;
		choices.performItemClick(choices, at, at);
		// the 2000 stream plays on from where the other was, without the resume question
		host.runUntil(() -> playingEpisode(main, id) && startedAt("/stream/vod/" + id + "/2000") >= 10000, 10000);
	}

	/** The last play_position the app sent for the episode, or -1. */
	private int savedPosition(String id) {
		int at = -1;
		for (String c : PlayerJobs.calls(host, "/cms/personal_vod_log_status")) {
			Matcher m = Pattern.compile("play_position=\\[(\\d+)\\]").matcher(c);
			if (c.contains("episode_id=[" + id + "]") && m.find()) at = Integer.parseInt(m.group(1));
		}
		return at;
	}

	private static String daysAgo(int days, String programme, String start) {
		return programme + "-" + LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE) + start;
	}

	@Test
	public void anEpisodeLinkOfAFreeGroupPlaysAtOnceAPaidOneAfterLoginAndItsEndOffersTheHelpPage() throws Exception {
		// the links the search page's list gives: yesterday's 아침 뉴스 (group I0000-0561) plays without login
		String freeId = daysAgo(1, "T1001", "0600");
		MainActivity main = PlayerJobs.start(host, new Intent(Intent.ACTION_VIEW, Uri.parse("playerk://R/" + freeId)));
		assertEquals(freeId, main.mPlayer.getCurrentData().getId());
		assertEquals(0, startedAt("/stream/vod/" + freeId + "/"));
		assertTrue(PlayerJobs.calls(host, "/sso/login").isEmpty());
		main.finish();
		host.runUntil(() -> host.current() == null, 5000);

		// another programme's episode, past the 7 days of free catch-up, opens the sign-in first, then plays
		String id = daysAgo(8, "T1003", "0900");
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("playerk://R/" + id)));
		PlayerJobs.signIn(host, "viewer1", "pass1234", false);
		MainActivity next = (MainActivity) host.current();
		// the episode the link named is played once logged in (the intro pop-up then covers it)
		host.runUntil(() -> startedAt("/stream/vod/" + id + "/") == 0, 10000);
		assertEquals(id, next.mPlayer.getCurrentData().getId());

		// closed pop-up, play again: at its end the paid episode offers the help page
		host.runUntil(() -> host.current() != next, 5000);
		host.back();
		host.runUntil(() -> host.current() == next, 5000);
		PlayerJobs.click(next.curFragment.getView(), R.id.playAndPause);
		String paid = next.getString(R.string.after_non_free_od_text);
		host.runUntil(() -> PlayerJobs.dialogTexts().contains(paid), 20000);
		PlayerJobs.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		Intent help = Shadows.shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(host.server.baseUrl() + "/web/conpia/T1003/" + id, help.getDataString());
	}
}
