/*
 * Robolectric tests that drive the app in a tablet-sized landscape configuration through an
 * AppHost, which is made fresh for each test and stopped after it. The first two tests start at
 * MainActivity with PersonalSteps.start, reach the settings screen through FromStart, and then
 * check adapter counts, visible texts, WebView URLs and started intents. The third test launches
 * NoticeActivity and NoticeDetailActivity on their own and checks that each shows an alert whose
 * neutral button finishes it. Each host.run(ms) after a step lets queued work and server answers
 * land before the next assertion.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.List;

import kr.co.branetor.kplayer.view.DragAndDropListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notices (알림 설정 → 공지사항), the FAQ tab, and the notice screens of the other version. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NoticeAndFaqTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// This runs after every test, a failed one too, so a host is never left running into the
		// next test.
		host.stop();
	}

	@Test
	public void theNoticeListPagesOnAndOpensANoticesText() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		FromStart.settings(host, main);
		FromStart.tap(host, R.id.noti_btn);
		FromStart.tap(host, R.id.notice_btn);
		host.run(500);
		DragAndDropListView list = (DragAndDropListView) main.findViewById(R.id.list);
		// the server's 22 notices, newest first, 20 to a page, and the "more" row
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(host.texts().contains("• 앱 새 버전 안내"));

		// scrolled to the end, the page after the last notice shown is added
		list.scrollListBy(5000);
		host.run(500);
		// The next page holds the last 2 of the 22 notices, so 20 + 2 = 22 rows; no "more" row is
		// left.
		assertEquals(22, list.getAdapter().getCount());
		// A second scroll to the end must load nothing, so the count stays at 22.
		list.scrollListBy(5000);
		host.run(300);
		assertEquals(22, list.getAdapter().getCount());
		assertTrue(host.texts().contains("• 서비스 시작 안내"));

		// Back at the top, row 0 is the newest notice; its body text must not show until the row
		// is clicked.
		list.setSelection(0);
		host.run(300);
		assertFalse(host.texts().contains("새 버전에서 편성표 화면이 더 빨라졌습니다."));
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.run(1000);
		assertTrue(host.texts().contains("새 버전에서 편성표 화면이 더 빨라졌습니다."));

		// the events beside the notices: the client init's event page
		FromStart.tap(host, R.id.noti_btn);
		FromStart.tap(host, R.id.event_btn);
		WebView events = (WebView) main.findViewById(R.id.event_web);
		// The event tab's WebView loads the server's /web/event page.
		assertEquals(host.server.baseUrl() + "/web/event", Shadows.shadowOf(events).getLastLoadedUrl());
	}

	@Test
	public void theFaqTabListsTheServersQuestionsAndOpensOneAnswerAtATime() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		FromStart.settings(host, main);
		FromStart.tap(host, R.id.faq_btn);
		host.run(500);
		List<String> texts = host.texts();
		// The text list is passed as the failure message, so a miss shows what was on screen.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("이용 안내", "다시보기는 언제까지 무료인가요?", "회원", "오류", "해외에서 볼 수 있나요?")));
		assertFalse(texts.contains("방송 후 7일까지 무료로 볼 수 있습니다."));

		ListView list = (ListView) main.findViewById(R.id.list);
		// Opening one question shows its answer, and opening another hides the first, so only one
		// answer is open at a time.
		list.performItemClick(null, 1, 1);
		host.run(300);
		assertTrue(host.texts().contains("방송 후 7일까지 무료로 볼 수 있습니다."));
		list.performItemClick(null, 2, 2);
		host.run(300);
		assertFalse(host.texts().contains("방송 후 7일까지 무료로 볼 수 있습니다."));
		assertTrue(host.texts().contains("재생 화면의 자막 단추를 눌러 자막 방송을 고르세요."));

		// mail to the customer centre: the address the common init gave
		FromStart.opened();
		FromStart.tap(host, R.id.mailToCS);
		Intent chooser = FromStart.opened().get(0);
		// The chooser wraps the mail intent in EXTRA_INTENT, so the address is read from that
		// inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"help@player.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void theOtherVersionsNoticeScreensReportThatTheyHaveNoNoticesAndClose() throws Exception {
		// The screen is launched directly, not reached from MainActivity.
		NoticeActivity list = host.launch(NoticeActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class));
		host.run(300);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(list.getString(R.string.notice_str2), Shadows.shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.run(300);
		assertTrue(list.isFinishing());

		NoticeDetailActivity detail = host.launch(NoticeDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class).putExtra("id", "122"));
		host.run(300);
		AlertDialog detailAlert = ShadowAlertDialog.getLatestAlertDialog();
		// The detail screen must show its own new alert, not the one left over from the list
		// screen.
		assertTrue(detailAlert != alert && detailAlert.isShowing());
		detailAlert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.run(300);
		assertTrue(detail.isFinishing());
	}
}
