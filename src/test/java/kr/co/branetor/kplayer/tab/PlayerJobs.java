package kr.co.branetor.kplayer.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;
import kr.co.ralrorio.ad.constant.Vast2StaticVariables;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player jobs' common steps, on top of AppHost: the app started from IntroActivity into
 * MainActivity (intro pop-up closed), a channel chosen from the list, a view clicked, the server's
 * calls looked up.
 */
public class PlayerJobs {

	/** Starts the app as the launcher does and returns the main screen once its intro pop-up is closed. */
	public static MainActivity start(AppHost host) throws Exception {
		return start(host, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static MainActivity start(AppHost host, Intent intent) throws Exception {
		// a new server each test: the ad SDK's policy, cached process-wide, is loaded again from it
		Vast2StaticVariables.VAST_AD_POLICY = null;
		host.launch(IntroActivity.class, intent);
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
		MainActivity main = (MainActivity) host.current();
		host.runUntil(() -> host.current() != main, 10000);
		host.back();
		host.runUntil(() -> host.current() == main, 5000);
		return main;
	}

	/** Taps the channel named name in the main screen's channel list. */
	public static void choose(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ChannelItem && name.equals(((ChannelItem) item).getChannelName())) {
				list.performItemClick(list, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no channel " + name);
	}

	public static PlayerService.PlayerBinder player(MainActivity main) {
		return main.mPlayer;
	}

	/** The server calls whose path ends with suffix. */
	public static List<String> calls(AppHost host, String suffix) {
		List<String> out = new ArrayList<String>();
		for (String c : host.server.calls()) {
			String path = c.split(" ")[1];
			if (path.endsWith(suffix)) out.add(c);
		}
		return out;
	}

	/** The texts of the dialog on top, or an empty list. */
	public static List<String> dialogTexts() {
		List<String> out = new ArrayList<String>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) AppHost.texts(d.getWindow().getDecorView(), out);
		return out;
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
	public static void dialogButton(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) d).getButton(which).performClick();
			return;
		}
		int id = which == android.content.DialogInterface.BUTTON_POSITIVE ? R.id.posButton : which == android.content.DialogInterface.BUTTON_NEGATIVE ? R.id.negButton : R.id.neuButton;
		click(d.getWindow().getDecorView(), id);
	}

	public static void click(View root, int id) {
		View v = root.findViewById(id);
		if (v == null) throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
		v.performClick();
	}

	/**
	 * Signs in on the SSO page the app opened (SSOLoginActivity on top): the form is sent to the
	 * server as the page would send it, and the page's answer script is played by calling the
	 * activity's JavaScript bridge (kbsapplogon.ssoLogonok) with the JSON it carries. Waits until
	 * the app has logged in and the sign-in screen is gone.
	 */
	public static void signIn(AppHost host, String id, String password, boolean auto) throws Exception {
		host.runUntil(() -> host.current() instanceof SSOLoginActivity, 5000);
		Activity page = host.current();
		HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "/sso/login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("user_id=" + id + "&password=" + password + (auto ? "&auto=Y" : "")).getBytes(StandardCharsets.UTF_8));
		String html = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("ssoLogonok\\((\".*?\")\\);").matcher(html);
		if (!m.find()) throw new AssertionError("no sign-in answer: " + html);
		String json = new Gson().fromJson(m.group(1).replace("<\\/", "</"), String.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		Object bridge = Shadows.shadowOf(web).getJavascriptInterface("kbsapplogon");
		Method logon = bridge.getClass().getDeclaredMethod("ssoLogonok", String.class);
		logon.setAccessible(true);
		logon.invoke(bridge, json);
		host.runUntil(() -> host.current() != page && MainApp.app.getLoginManager().isLogin(), 10000);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}
}
