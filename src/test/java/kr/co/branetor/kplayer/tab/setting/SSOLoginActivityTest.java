/*
 * Signs in through the SSO page opened from the settings' login tab, with PersonalSteps filling in
 * the page. It checks the app's login state, the saved token, and what the server answers after
 * logout. Each test builds its own AppHost and starts the app with PersonalSteps.start.
 * PersonalSteps.restart brings the app up again on the same host, which is how the tests check
 * whether auto-login takes effect. login() reads MainApp.app anew on each call, so it follows the
 * app after a restart.
 */
package kr.co.branetor.kplayer.tab.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.LoginFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.PersonalSteps;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** SSO sign-in from the settings' login tab, auto-login at the next start, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SSOLoginActivityTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private View loginTab(MainActivity main) throws Exception {
		PersonalSteps.settingsTab(host, main, R.id.login_btn);
		return main.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG).getView();
	}

	private LoginManager login() {
		return MainApp.app.getLoginManager();
	}

	@Test
	public void signsInFromTheLoginTabAfterAWrongPasswordIsRefused() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		loginTab(main).findViewById(R.id.login_btn).performClick();

		// With a wrong password, the returned page must carry the refusal text, and the app must
		// stay on the sign-in activity with no login.
		String page = PersonalSteps.signIn(host, "viewer1", "wrong", false);
		host.run(300);
		assertTrue(page.contains("아이디 또는 비밀번호가 맞지 않습니다."));
		assertTrue(host.current() instanceof SSOLoginActivity);
		assertFalse(login().isLogin());

		PersonalSteps.signIn(host, "viewer1", "pass1234", false);
		host.runUntil(() -> host.current() == main, 10000);
		// A success shows the login_success toast and the user's name in the tab, and the app
		// keeps the user seq and a non-empty session id.
		assertEquals(main.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertTrue(host.texts().toString(), host.texts().contains("김시청 님"));
		assertEquals("100001", login().getUserInfo().getUserSeq());
		assertTrue(login().getUserInfo().getSessionId().length() > 0);

		// auto-login was not chosen: the next start is a guest's
		PersonalSteps.restart(host);
		assertFalse(login().isLogin());
	}

	@Test
	public void autoLoginSignsInAtTheNextStartUntilLogout() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		loginTab(main).findViewById(R.id.login_btn).performClick();
		PersonalSteps.signIn(host, "viewer1", "pass1234", true);
		host.runUntil(() -> host.current() == main && login().isLogin(), 10000);
		// Reads the auto-login token saved in settings, or an empty default if none was saved.
		String token = MainApp.app.getSetting().getString("kbs_login_token", "");

		MainActivity next = PersonalSteps.restart(host);
		assertTrue(login().isLogin());
		assertEquals("100001", login().getUserInfo().getUserSeq());
		// the server's auto-login hands out a new token in place of the saved one
		String renewed = MainApp.app.getSetting().getString("kbs_login_token", "");
		assertNotEquals(token, renewed);

		View tab = loginTab(next);
		assertTrue(PersonalSteps.texts(tab).contains("김시청 님"));
		tab.findViewById(R.id.logout_btn).performClick();
		// The longer run gives the logout call time to finish before the state is read.
		host.run(1000);
		assertFalse(login().isLogin());
		assertTrue(PersonalSteps.texts(tab).toString(), tab.findViewById(R.id.logout_state_layout).isShown());
		// the token is gone on the server, and the next start is a guest's
		assertTrue(PersonalSteps.send("GET", host.server.baseUrl() + "/sso/autologin?user_id=viewer1&token_id=" + renewed
				+ "&login_encstr=x", null).contains("\"result\":\"F\""));
		PersonalSteps.restart(host);
		assertFalse(login().isLogin());
	}

	@Test
	public void aCertificateErrorOnTheLoginPageCannotBePassed() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		loginTab(main).findViewById(R.id.login_btn).performClick();
		host.runUntil(() -> host.current() instanceof SSOLoginActivity, 10000);
		WebView web = (WebView) host.current().findViewById(R.id.webview);
		final StringBuilder answers = new StringBuilder();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.append("proceed ");
			}

			@Override
			public void cancel() {
				answers.append("cancel ");
			}
		};
		// A null SslError is passed in. From here on, only the client's dialog may call the
		// handler.
		Shadows.shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
		Dialog dialog = PersonalSteps.dialog(host);
		// The positive button is hidden, so the negative button is the only way out.
		assertFalse(dialog.findViewById(R.id.posButton).isShown());
		dialog.findViewById(R.id.negButton).performClick();
		// answers records every call in order, so "cancel " alone proves that proceed was never
		// called.
		assertEquals("cancel ", answers.toString());
	}
}
