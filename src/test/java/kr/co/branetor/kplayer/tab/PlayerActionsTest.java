package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** What the player offers beside playing: adding to My K, sharing, one-line comments, the lists under it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest {
	private AppHost host;
	private MainActivity main;

	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		// the day's programmes as at half past noon, whatever the hour of the run
		zone = PersonalSteps.halfPastNoon();
		host = new AppHost();
		host.server.setAdOn(false);
		main = PlayerJobs.start(host);
		PlayerJobs.choose(main, "2TV");
		host.runUntil(() -> main.mPlayer.getStatus() == PlayerService.STATUS_PLAYING && "12".equals(main.mPlayer.getCurrentData().getId()), 10000);
	}

	@After
	public void tearDown() {
		host.stop();
		TimeZone.setDefault(zone);
	}

	private MainPlayerFragment player() {
		return (MainPlayerFragment) main.curFragment;
	}

	private DialogFragment dialog(String tag) throws Exception {
		host.runUntil(() -> player().getFragmentManager().findFragmentByTag(tag) != null, 5000);
		return (DialogFragment) player().getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void aLoggedInUserAddsTheProgrammeToMyKAndSharesItsLink() throws Exception {
		// logged out, 담기 asks for the login first
		PlayerJobs.click(player().getView(), R.id.addButton);
		PlayerJobs.signIn(host, "viewer1", "pass1234", false);
		String episode = ((ChannelItem) main.mPlayer.getCurrentData()).getCurrentEpisode().getId();
		String programme = ((ChannelItem) main.mPlayer.getCurrentData()).getCurrentEpisode().getProgramCode();

		PlayerJobs.click(player().getView(), R.id.addButton);
		PlayerJobs.click(dialog("my_k_add").getView(), R.id.myKAddFavorite);
		host.runUntil(() -> PlayerJobs.calls(host, "/cms/personal_favorite_episode_create").toString().contains("episode_id=[" + episode + "]"), 5000);
		PlayerJobs.click(player().getView(), R.id.addButton);
		PlayerJobs.click(dialog("my_k_add").getView(), R.id.myKAddSubscri);
		host.runUntil(() -> PlayerJobs.calls(host, "/cms/personal_subscribe_program_create").toString().contains("program_code=[" + programme + "]"), 5000);
		PlayerJobs.click(player().getView(), R.id.addButton);
		PlayerJobs.click(dialog("my_k_add").getView(), R.id.myKAddPlayList);
		// the user's playlist categories (none yet) under "new category"
		host.runUntil(() -> PlayerJobs.dialogTexts().contains(main.getString(R.string.new_category)), 5000);
		assertEquals(1, PlayerJobs.calls(host, "/cms/personal_playcategory_list").size());
		host.back();

		// 공유하기 → 링크 복사: the config's live link template with the channel's code
		PlayerJobs.click(player().getView(), R.id.shareButton);
		PlayerJobs.click(dialog("sns_select").getView(), R.id.linkcopybtn);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(host.server.baseUrl() + "/share/L/12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// 공유하기 → 카카오톡: the feed dialog, then the KakaoTalk link (its stand-in hands it to the share sheet)
		PlayerJobs.click(player().getView(), R.id.shareButton);
		PlayerJobs.click(dialog("sns_select").getView(), R.id.kakaoBtn);
		DialogFragment feed = dialog("sns_feed");
		((EditText) feed.getView().findViewById(R.id.msg_edit)).setText("같이 봐요");
		PlayerJobs.click(feed.getView(), R.id.posButton);
		host.run(500);
		Intent shared = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
		String text = ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// the message, then a button with the link the server shortened from the live link template
		assertTrue(text, text.startsWith("같이 봐요\n") && text.contains(host.server.baseUrl() + "/s/"));
		assertTrue(PlayerJobs.calls(host, "shortener_url").toString().contains("/share/L/12/sns"));
	}

	/** The comments the one-line tab lists, newest first. */
	private List<String> comments(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.comment_text);
			if (text != null) out.add(text.getText().toString());
		}
		return out;
	}

	@Test
	public void theOneLineTabListsTheProgrammesBoardPageByPageAndALoggedInUserWrites() throws Exception {
		host.run(1000);
		((RadioGroup) player().getView().findViewById(R.id.oneLineCommentTab).getParent()).check(R.id.oneLineCommentTab);
		host.runUntil(() -> player().getChildFragmentManager().findFragmentByTag("one_line") != null
				&& player().getChildFragmentManager().findFragmentByTag("one_line").getView() != null, 5000);
		View tab = player().getChildFragmentManager().findFragmentByTag("one_line").getView();
		ListView list = (ListView) tab.findViewById(R.id.comment_list);
		// the board of the programme on air (line_<programme code>), first page of 20
		String board = "line_" + main.mPlayer.getCurrentData().getCurrentEpisode().getProgramCode();
		host.runUntil(() -> PlayerJobs.calls(host, "/bbs/board/").toString().contains("\"bbs_cd\":\"" + board + "\",\"action\":\"list\",\"listcnt\":20,\"goto_page\":1"), 5000);
		host.run(500);
		int before = comments(list).size();

		// logged out, 등록 asks for the login first
		((EditText) tab.findViewById(R.id.comment_edit)).setText("재미있게 보고 있어요");
		PlayerJobs.click(tab, R.id.comment_send);
		PlayerJobs.signIn(host, "viewer2", "word5678", false);
		PlayerJobs.click(tab, R.id.comment_send);
		host.runUntil(() -> comments(list).size() == before + 1, 5000);
		assertEquals("재미있게 보고 있어요", comments(list).get(0));
		assertTrue(PlayerJobs.calls(host, "/bbs/board/").toString().contains("재미있게 보고 있어요"));

		// 21 on the board: the first page shows 20, and scrolling to its end loads the rest after its last row
		for (int i = before + 2; i <= 21; i++) {
			String text = "댓글 " + i;
			((EditText) tab.findViewById(R.id.comment_edit)).setText(text);
			PlayerJobs.click(tab, R.id.comment_send);
			host.runUntil(() -> text.equals(comments(list).get(0)), 5000);
		}
		List<String> firstPage = comments(list);
		assertEquals(20, firstPage.size());
		list.setSelection(list.getAdapter().getCount() - 2); // the last comment, the "more" row under it
		host.runUntil(() -> comments(list).size() == 21, 5000);
		assertEquals(firstPage, comments(list).subList(0, 20));
	}

	private int likes() {
		return PlayerJobs.calls(host, "/hotclip/add_like_count").size();
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi") // the tablet: the list under a hot clip shows in landscape
	public void aHotClipIsLikedOnceUnlessLikeUnlimitIsOnAndItsTabsListTheClipsAndThePastEpisodes() throws Exception {
		// the past-episode tab under a channel lists its programme's past episodes (or segments)
		PlayerJobs.click(player().getView(), R.id.programPastEpTab);
		ListView past = (ListView) player().getView().findViewById(R.id.lastProgramListView);
		host.runUntil(() -> past.getAdapter() != null && past.getAdapter().getCount() > 0
				&& past.getAdapter().getItem(0) instanceof Episode, 5000);
		String programme = main.mPlayer.getCurrentData().getCurrentEpisode().getProgramCode();
		assertEquals(programme, ((Episode) past.getAdapter().getItem(0)).getProgramCode());

		// a hot clip (as its link opens it)
		main.playOnDemandWithHotclipId("1003");
		host.runUntil(() -> main.mPlayer.getCurrentData() instanceof HotClipItem && main.mPlayer.getStatus() == PlayerService.STATUS_PLAYING, 10000);
		// under it, the server's clips of its genre
		HotClipItem clip = (HotClipItem) main.mPlayer.getCurrentData();
		host.runUntil(() -> player().mLandLastProgramAdapter.getCount() > 0, 5000);
		for (int i = 0; i < player().mLandLastProgramAdapter.getCount(); i++) {
			assertEquals(clip.getProgram_genre_code(), ((HotClipItem) player().mLandLastProgramAdapter.getHotClipItem(i)).getProgram_genre_code());
		}
		// 담기 → 즐겨찾기 (after the login it asks for): the clip is in the user's favourite episodes
		PlayerJobs.click(player().getView(), R.id.addButton);
		PlayerJobs.signIn(host, "viewer1", "pass1234", false);
		PlayerJobs.click(player().getView(), R.id.addButton);
		PlayerJobs.click(dialog("my_k_add").getView(), R.id.myKAddFavorite);
		String clipId = main.mPlayer.getCurrentData().getCurrentEpisode().getId();
		host.runUntil(() -> host.server.personal("viewer1", "favorite_episode").equals("[" + clipId + "]"), 5000);
		View like = player().getView().findViewById(R.id.playerLikebutton);
		like.performClick();
		host.runUntil(() -> likes() == 1, 5000);
		like.performClick();
		like.performClick();
		host.run(500);
		assertEquals(1, likes());
		// the clip's tab: the clips of its theme
		PlayerJobs.click(player().getView(), R.id.programPastEpTab);
		host.runUntil(() -> PlayerJobs.calls(host, "/hotclip/list_of_theme").size() > 0, 5000);

		// with like_unlimit on in the client init, every tap likes
		host.server.setConfig("like_unlimit", "on");
		main.finish();
		host.runUntil(() -> host.current() == null, 5000);
		MainActivity again = PersonalSteps.restart(host);
		again.playOnDemandWithHotclipId("1003");
		host.runUntil(() -> again.mPlayer.getCurrentData() instanceof HotClipItem, 10000);
		host.run(1000);
		View like2 = ((MainPlayerFragment) again.curFragment).getView().findViewById(R.id.playerLikebutton);
		int before = likes();
		like2.performClick();
		like2.performClick();
		like2.performClick();
		host.runUntil(() -> likes() == before + 3, 5000);
	}
}
