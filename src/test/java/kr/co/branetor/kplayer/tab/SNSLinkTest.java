/*
 * Checks SNS account linking from the settings' login tab for a signed-in user. Switching the
 * Facebook toggle on opens SNSLoginActivity. The test then answers that activity's sign-in page by
 * posting the form itself and handing the resulting URL to the WebView's client, and it expects
 * MainActivity back in front. facebookSwitch opens the tab afresh each time, so a toggle's state
 * shows what the app reads when the tab is built. answerSignInPage serves both the allow and the
 * deny case.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** SNS accounts linked through SNSLoginActivity and the server's stand-in pages, unlinked, and a feed posted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SNSLinkTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = PersonalSteps.signedIn(host);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The settings' login tab, where the SNS switches sit. */
	private CompoundButton facebookSwitch() throws Exception {
		// Tapping version_btn before login_btn moves away from the login tab and back, so the
		// toggle is rebuilt even when that tab is already open.
		FromStart.settings(host, main);
		FromStart.tap(host, R.id.version_btn);
		FromStart.tap(host, R.id.login_btn);
		host.run(500);
		return (CompoundButton) main.findViewById(R.id.facebook_login_toggle);
	}

	/**
	 * Plays the server's Facebook sign-in page in SNSLoginActivity's WebView: the form is sent
	 * with the user's choice, and the page the server leads to starts loading.
	 */
	private void answerSignInPage(String action) throws Exception {
		host.runUntil(() -> host.current() instanceof SNSLoginActivity, 5000);
		Activity page = host.current();
		// NO_WRAP keeps a line break out of the encoded user id, which goes into the form body as
		// the user value.
		String user = Base64.encodeToString(MainApp.app.getLoginManager().getUserId().getBytes(), Base64.NO_WRAP);
		// A one-element array acting as an out parameter: the post fills next[0] with the URL of
		// the page the server leads to.
		String[] next = new String[1];
		FromStart.post(page.getIntent().getStringExtra(SNSLoginActivity.EXTRA_LOGIN_URL), "user=" + user + "&action=" + action, next);
		WebView web = (WebView) page.findViewById(R.id.login_web);
		// Robolectric's WebView loads no pages, so the app's WebViewClient is called directly with
		// that URL to let it react as if the page had begun loading.
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, next[0], null);
		host.runUntil(() -> host.current() == main, 5000);
	}

	@Test
	public void facebookIsLinkedThroughItsSignInPageAndUnlinked() throws Exception {
		CompoundButton facebook = facebookSwitch();
		assertFalse(facebook.isChecked());
		facebook.performClick();
		answerSignInPage("allow");
		assertTrue(facebook.isChecked());
		// the server's record, read back when the tab opens again
		CompoundButton linked = facebookSwitch();
		assertTrue(linked.isChecked());
		assertFalse(((CompoundButton) main.findViewById(R.id.twitter_login_toggle)).isChecked());

		// Clicking the linked toggle unlinks; the 1500 ms run gives the request time before the
		// tab is read again.
		linked.performClick();
		host.run(1500);
		assertFalse(facebookSwitch().isChecked());
	}

	@Test
	public void aLinkedAccountPostsTheFeedOfThePlayingChannel() throws Exception {
		facebookSwitch().performClick();
		answerSignInPage("allow");
		FromStart.pickFirstTvChannel(host, main);
		host.run(1000);
		FromStart.tap(host, R.id.shareButton);
		DialogFragment select = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("sns_select");
		select.getView().findViewById(R.id.facebookBtn).performClick();
		host.run(1000);
		DialogFragment feed = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("sns_feed");
		String message = ((EditText) feed.getView().findViewById(R.id.msg_edit)).getText().toString();
		// channel, programme now on air and the config's feed message
		assertTrue(message, message.startsWith("1TV ") && message.endsWith(" 지금 이 방송을 보고 있어요."));
		feed.getView().findViewById(R.id.posButton).performClick();
		host.run(1500);
		// The server records one post: the message as it stood in the edit box, then a space and a
		// share link on the server's base URL.
		assertEquals("[facebook: " + message + " " + host.server.baseUrl() + "/share/L/11/sns]", host.server.snsPosts().toString());
		// After posting, the feed dialog has been removed.
		assertFalse(feed.isAdded());
	}

	@Test
	public void aCancelledSignInOrTheBackKeyLeavesTheAccountUnlinked() throws Exception {
		CompoundButton facebook = facebookSwitch();
		facebook.performClick();
		// The deny answer brings MainActivity back with the toggle still off.
		answerSignInPage("deny");
		assertFalse(facebook.isChecked());

		facebook.performClick();
		host.runUntil(() -> host.current() instanceof SNSLoginActivity, 5000);
		// The back key closes the sign-in activity without any answer being sent.
		host.back();
		host.runUntil(() -> host.current() == main, 5000);
		assertFalse(facebook.isChecked());
		assertFalse(facebookSwitch().isChecked());
	}
}
