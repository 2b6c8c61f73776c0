package kr.co.branetor.kplayer.tab;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;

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

	/** Signs in on the SSO page the app opened (PersonalSteps.signIn) and waits until the app is logged in and the page gone. */
	public static void signIn(AppHost host, String id, String password, boolean auto) throws Exception {
		PersonalSteps.signIn(host, id, password, auto);
		host.runUntil(() -> !(host.current() instanceof SSOLoginActivity) && MainApp.app.getLoginManager().isLogin(), 10000);
	}
}
