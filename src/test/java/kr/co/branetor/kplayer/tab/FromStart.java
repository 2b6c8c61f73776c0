package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.view.MenuView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the way to the settings, notice, SNS and push screens (the start and the
 * sign-in are PersonalSteps'): the settings menu and its tabs, dialogs' buttons, and a page's form
 * sent as a WebView would send it.
 */
class FromStart {
	/** The settings menu of the left-hand menu. */
	static SettingFragment settings(AppHost host, MainActivity main) throws Exception {
		((MenuView) main.findViewById(R.id.setting)).getChildAt(0).performClick();
		host.run(500);
		return (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("setting");
	}

	/** The live TV menu's first channel, picked from the channel list. */
	static void pickFirstTvChannel(AppHost host, MainActivity main) throws Exception {
		tap(host, R.id.live_tv);
		ListView list = (ListView) main.findViewById(R.id.list);
		int at = 0;
		while (!(list.getAdapter().getItem(at) instanceof ChannelItem)) at++;
		list.performItemClick(null, at, at);
		host.run(300);
	}

	/** Taps a view of the activity on top and lets the app answer. */
	static void tap(AppHost host, int id) throws Exception {
		View v = host.current().findViewById(id);
		assertNotNull(host.current().getResources().getResourceEntryName(id), v);
		v.performClick();
		host.run(500);
	}

	/** The texts of a dialog. */
	static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<String>();
		AppHost.texts(d.getWindow().getDecorView(), out);
		return out;
	}

	/** The showing dialog that holds the text, or null. */
	static Dialog dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d).contains(text)) return d;
		}
		return null;
	}

	/** The activities started since the last call, oldest first. */
	static List<Intent> opened() {
		List<Intent> out = new ArrayList<Intent>();
		Intent i;
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) out.add(0, i);
		return out;
	}

	/** The addresses of the ACTION_VIEW intents among them. */
	static List<String> viewed(List<Intent> intents) {
		List<String> out = new ArrayList<String>();
		for (Intent i : intents) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) out.add(i.getDataString());
		}
		return out;
	}

	/** A form POST as a page sends it; the answer's body, or its Location when redirect holds one. */
	static String post(String url, String form, String[] redirect) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		if (redirect != null) redirect[0] = c.getHeaderField("Location");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) in.transferTo(body);
		}
		return body.toString("UTF-8");
	}
}
