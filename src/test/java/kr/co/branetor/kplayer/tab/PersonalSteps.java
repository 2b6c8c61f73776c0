package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;
import kr.co.branetor.sso.data.SSOStat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user's steps through the personal area for the tests: the start into MainActivity, the left
 * menu, the settings tabs, and the SSO sign-in page, whose part (the form and the JavaScript bridge
 * call of the page the server answers) is played here because a WebView runs no page under
 * Robolectric.
 */
public final class PersonalSteps {

	private PersonalSteps() {
	}

	/** From the launcher to MainActivity, the intro pop-up closed. */
	public static MainActivity start(AppHost host) throws Exception {
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
		MainActivity main = (MainActivity) host.current();
		host.run(1500);
		if (host.current() != main) host.back();
		host.runUntil(() -> host.current() == main, 10000);
		return main;
	}

	/**
	 * The next start of the app: the old process's memory is gone (the Application is created anew,
	 * the sign-in state the process held is cleared), what the app saved stays; then the launcher
	 * starts IntroActivity again.
	 */
	public static MainActivity restart(AppHost host) throws Exception {
		SSOStat.tokenId = SSOStat.userId = SSOStat.name = SSOStat.sFlag = SSOStat.encstr = null;
		((MainApp) RuntimeEnvironment.getApplication()).onCreate();
		return start(host);
	}

	/** Signs in from the settings' login tab with the server's first user, auto-login off. */
	public static MainActivity signedIn(AppHost host) throws Exception {
		MainActivity main = start(host);
		settingsTab(host, main, R.id.login_btn);
		main.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG).getView().findViewById(R.id.login_btn).performClick();
		signIn(host, "viewer1", "pass1234", false);
		host.runUntil(() -> host.current() == main && MainApp.app.getLoginManager().isLogin(), 10000);
		return main;
	}

	/** A tap on an entry of MainActivity's left menu. */
	public static void menu(AppHost host, MainActivity main, int menuId) throws Exception {
		((ViewGroup) main.findViewById(menuId)).getChildAt(0).performClick();
		host.run(500);
	}

	/** The live menu's TV entry, then the channel's row in the channel list: the player plays it. */
	public static void watch(AppHost host, MainActivity main, String channelName) throws Exception {
		menu(host, main, R.id.live);
		main.findViewById(R.id.live_tv).performClick();
		host.run(500);
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChannelItem && channelName.equals(((ChannelItem) item).getChannelName())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				host.runUntil(() -> MainPlayerFragment.fragment != null && MainPlayerFragment.fragment.mCurrentData instanceof ChannelItem
						&& channelName.equals(((ChannelItem) MainPlayerFragment.fragment.mCurrentData).getChannelName()), 10000);
				host.run(500);
				return;
			}
		}
		throw new AssertionError("no channel " + channelName);
	}

	/** The settings menu, then one of its tabs. */
	public static void settingsTab(AppHost host, MainActivity main, int tabId) throws Exception {
		if (!(main.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingFragment)) {
			menu(host, main, R.id.setting);
		}
		((RadioButton) main.findViewById(tabId)).performClick();
		host.run(500);
	}

	/**
	 * The sign-in page shown by SSOLoginActivity, filled in and sent as the user would; when the
	 * server's answer calls the app's bridge (kbsapplogon), that call is made here on a thread of
	 * its own, as the WebView's bridge thread would. Returns the page the server answered.
	 */
	public static String signIn(AppHost host, String id, String pw, boolean auto) throws Exception {
		host.runUntil(() -> host.current() instanceof SSOLoginActivity, 10000);
		SSOLoginActivity sso = (SSOLoginActivity) host.current();
		WebView web = (WebView) sso.findViewById(R.id.webview);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(send("GET", url, null).contains("name=\"password\""));
		String page = send("POST", url, "user_id=" + enc(id) + "&password=" + enc(pw) + (auto ? "&auto=Y" : ""));
		String call = "kbsapplogon.ssoLogonok(";
		int at = page.indexOf(call);
		if (at >= 0) {
			String arg = page.substring(at + call.length(), page.indexOf(");</script>", at)).replace("<\\/", "</");
			bridge(web, "kbsapplogon", "ssoLogonok", new Gson().fromJson(arg, String.class));
		}
		return page;
	}

	/**
	 * Calls a method of the object the page's JavaScript sees under name, as Android's WebView does:
	 * on its bridge thread (a thread with a looper of its own, not the main thread).
	 */
	public static void bridge(WebView web, String name, String method, String arg) throws Exception {
		Object js = Shadows.shadowOf(web).getJavascriptInterface(name);
		Method m = js.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		CountDownLatch done = new CountDownLatch(1);
		new Handler(bridge.getLooper()).post(() -> {
			try {
				m.invoke(js, arg);
			} catch (Throwable e) {
				failed.set(e);
			}
			done.countDown();
		});
		done.await(10, TimeUnit.SECONDS);
		bridge.quitSafely();
		if (failed.get() != null) throw new AssertionError(failed.get());
	}

	static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	public static String send(String method, String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** The dialog shown last, once it shows (KAlertDialog, KProgressDialog and the like are plain dialogs). */
	public static Dialog dialog(AppHost host) throws Exception {
		host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return ShadowDialog.getLatestDialog();
	}

	/** The visible texts under a view. */
	public static java.util.List<String> texts(View v) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		AppHost.texts(v, out);
		return out;
	}
}
