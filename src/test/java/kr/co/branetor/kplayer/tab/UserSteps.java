package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.view.MenuView;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does in the guide, catch-up, hot-clip and web-page tests: start the app into its
 * main screen, pick left-menu entries, read and answer dialogs, sign in.
 */
public class UserSteps {
	public final AppHost host;
	public final MainActivity main;
	/** The intro pop-up the main screen opened at the start (closed by then). */
	public final Activity introPopup;

	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * Starts the local server and the app as the launcher does, and closes the intro pop-up over the
	 * main screen. The tablet's time zone is first set so that its clock reads about noon: the app's
	 * broadcast day starts at 05:00 and the server's day tables end at midnight, so the day on show
	 * then holds programmes both before and after now.
	 */
	public UserSteps() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		host = new AppHost();
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
		main = (MainActivity) host.current();
		host.runUntil(() -> host.current() != main, 5000);
		introPopup = host.current();
		host.back();
		host.runUntil(() -> host.current() == main, 5000);
	}

	public void stop() {
		host.stop();
		TimeZone.setDefault(zone);
	}

	/** Taps a left-menu entry (a top-level entry's button, or a sub-entry) and lets its screen load. */
	public void menu(int id) throws Exception {
		View v = main.findViewById(id);
		assertNotNull("no menu entry " + main.getResources().getResourceEntryName(id), v);
		if (v instanceof MenuView) {
			((ViewGroup) v).getChildAt(0).performClick();
		} else {
			v.performClick();
		}
		host.run(300);
	}

	/** The texts of the dialog showing now, or null. */
	public static List<String> dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		List<String> t = new ArrayList<String>();
		AppHost.texts(d.getWindow().getDecorView(), t);
		return t;
	}

	/** Waits for a dialog that shows the text and returns its texts. */
	public List<String> awaitDialog(final String text) throws Exception {
		host.runUntil(() -> dialog() != null && dialog().contains(text), 10000);
		return dialog();
	}

	/** Taps a button of the dialog showing now. */
	public void press(int buttonId) throws Exception {
		View b = ShadowDialog.getLatestDialog().findViewById(buttonId);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		host.run(200);
	}

	/** Signs in as the SSO page's answer makes the app do (the session call to the server). */
	public void login(String userId) throws Exception {
		assertEquals(0, MainApp.app.getLoginManager().ssoLoginNoAsync(userId, "1", main.getPackageName()).getResult());
	}

	/** What the player service plays now. */
	public PlayerData playing() {
		return main.mPlayer == null ? null : main.mPlayer.getCurrentData();
	}

	/** The address the player service plays its content from (a pre-roll ad may play first). */
	public String source() throws Exception {
		Field f = PlayerService.class.getDeclaredField("curUrl");
		f.setAccessible(true);
		LiveStream url = (LiveStream) f.get(host.service(PlayerService.class));
		return url == null ? null : url.getStreamItemWithURL().getUrl();
	}

	/** The views under the view whose tag is of the type, in layout order. */
	public static <T> List<View> tagged(View v, Class<T> type) {
		List<View> out = new ArrayList<View>();
		tagged(v, type, out);
		return out;
	}

	private static void tagged(View v, Class<?> type, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (type.isInstance(v.getTag())) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tagged(((ViewGroup) v).getChildAt(i), type, out);
	}

	/** Draws the screen n times, as frames would (Robolectric draws none): scrolls in flight move on. */
	public void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			View root = host.current().getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
			host.run(50);
		}
	}
}
