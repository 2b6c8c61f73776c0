package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.StreamItem;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.view.ImagePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;

/** Live playback: a channel chosen in the main screen's list plays through PlayerService. */
@RunWith(RobolectricTestRunner.class)
public class LivePlaybackTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.server.setAdOn(false);
		main = PlayerJobs.start(host);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private boolean playing(String name) {
		PlayerService.PlayerBinder p = main.mPlayer;
		return p.getStatus() == PlayerService.STATUS_PLAYING && p.getCurrentData() instanceof ChannelItem
				&& name.equals(((ChannelItem) p.getCurrentData()).getChannelName());
	}

	/** The addresses the renderer was given, in order. */
	private static String lastSource() {
		String last = null;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OvenMediaPlayer")) {
			if (l.msg.startsWith("prepared ")) last = l.msg.substring(9, l.msg.lastIndexOf(", duration"));
		}
		return last;
	}

	@Test
	public void aTvChannelChosenPlaysTheServersStreamShowsItsProgrammeAndLogsTheAiring() throws Exception {
		PlayerJobs.choose(main, "2TV");
		host.runUntil(() -> playing("2TV"), 10000);
		// the stream the server resolved from the channel's service address
		List<String> asked = PlayerJobs.calls(host, "/k/live_stream");
		assertTrue(asked.toString(), asked.get(asked.size() - 1).contains("/stream/live/12/main.m3u8"));
		assertTrue(lastSource(), lastSource().startsWith(host.server.baseUrl() + "/stream/live/12/main.m3u8?token="));
		// the programme now on air
		String programme = main.mPlayer.getCurrentData().getCurrentEpisode().getProgramTitle();
		assertTrue(host.texts().toString(), host.texts().contains("[2TV] " + programme));
		// with ads off in the policy (setUp), no pre-roll was asked for
		assertTrue(PlayerJobs.calls(host, "/ad/policy.xml").size() > 0);
		assertTrue(host.server.adRequests().isEmpty());
		// the on-air log
		host.runUntil(() -> PlayerJobs.calls(host, "/cms/personal_onair_log_status").toString().contains("channel_code=[12]"), 5000);
		// a live stream plays on until it is stopped, well past the renderer's length of a source that gives none
		ShadowLooper.idleMainLooper(2 * OvenMediaPlayer.DEFAULT_DURATION_MS, TimeUnit.MILLISECONDS);
		host.run(300);
		assertTrue(playing("2TV"));

		// the controller's play/pause button: pause stops the live stream, play starts it again
		MainPlayerFragment player = (MainPlayerFragment) main.curFragment;
		PlayerJobs.click(player.getView(), R.id.playAndPause);
		host.run(500);
		assertFalse(main.mPlayer.isPlaying());
		int streams = PlayerJobs.calls(host, "/k/live_stream").size();
		PlayerJobs.click(player.getView(), R.id.playAndPause);
		host.runUntil(() -> playing("2TV"), 10000);
		assertEquals(streams + 1, PlayerJobs.calls(host, "/k/live_stream").size());
	}

	@Test
	public void theCaptionPickerSwitchesToTheCaptionStream() throws Exception {
		PlayerJobs.choose(main, "1TV");
		host.runUntil(() -> playing("1TV"), 10000);
		MainPlayerFragment player = (MainPlayerFragment) main.curFragment;
		PlayerJobs.click(player.getView(), R.id.subtitlesButton);
		host.run(300);
		SubtitlesSelectDialogFragment picker = (SubtitlesSelectDialogFragment) player.getFragmentManager().findFragmentByTag("subtitles_select");
		ListView list = (ListView) picker.getView().findViewById(R.id.list);
		assertEquals("자막 방송", ((StreamItem.CaptionStreamItem) list.getAdapter().getItem(0)).toString());
		list.performItemClick(list, 0, 0);
		host.runUntil(() -> playing("1TV") && lastSource().contains("/stream/live/11/caption.m3u8"), 10000);
		assertTrue(((ChannelItem) main.mPlayer.getCurrentData()).isSubtitleEnabled());
	}

	@Test
	public void aRadioChannelPlaysInTheImagePlayerView() throws Exception {
		PlayerJobs.click(main.getWindow().getDecorView(), R.id.live_radio);
		host.run(500);
		PlayerJobs.choose(main, "라디오2");
		host.runUntil(() -> playing("라디오2"), 10000);
		assertTrue(lastSource().contains("/stream/live/22/"));
		View audio = find(main.curFragment.getView(), ImagePlayerView.class);
		assertTrue(audio != null && audio.isShown());
	}

	private static View find(View v, Class<?> c) {
		if (c.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null) return f;
			}
		}
		return null;
	}

	private List<String> shownChannels() {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = ((ListView) main.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ChannelItem) shown.add(((ChannelItem) adapter.getItem(i)).getChannelName());
		}
		return shown;
	}

	@Test
	public void theChannelListIsFetchedAgainOnlyAfterItsRefreshLimitTime() throws Exception {
		int fetched = PlayerJobs.calls(host, "/k/live_episode_info").size();
		host.server.clearChannels();
		// the main screen's channel update timer fires within the limit (60 s in the server's config): the list the intro loaded stays
		main.mHandler.sendEmptyMessage(MainActivity.MESSAGE_UPDATE_CHANNEL);
		host.run(1000);
		assertEquals(fetched, PlayerJobs.calls(host, "/k/live_episode_info").size());
		assertEquals("[1TV, 2TV]", shownChannels().toString());
		// once the limit has passed (the intro's load dated 61 s back), the server's list, now empty, is fetched and shown
		MainApp.LastChannelUpdateTime -= 61000;
		main.mHandler.sendEmptyMessage(MainActivity.MESSAGE_UPDATE_CHANNEL);
		host.runUntil(() -> shownChannels().isEmpty(), 5000);
		assertEquals(fetched + 1, PlayerJobs.calls(host, "/k/live_episode_info").size());
	}
}
