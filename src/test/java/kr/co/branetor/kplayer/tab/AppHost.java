package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kr.co.branetor.kplayer.player.KPlayerService;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the part of Android for the app under Robolectric: the local server with the app pointed at
 * it, the app's services created and handed to whoever binds or starts them (the player and alarm
 * services up front, others such as the floating launcher's on their first start, destroyed when
 * they stop themselves), the activities the app
 * starts brought up in turn (results handed back), and the main looper run while real time passes.
 */
public class AppHost {
	public final LocalServer server;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Services created only when the app first starts them (the floating launcher's), by class name. */
	private final List<String> onDemand = new ArrayList<String>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The activities of the stack that were started for a result (only they hand one back). */
	private final List<ActivityController<? extends Activity>> forResult = new ArrayList<ActivityController<? extends Activity>>();
	private int startId;
	/**
	 * Off (the default): each step runs the looper 100 ms ahead while about 20 ms of real time
	 * pass, so the app's timers and the renderer's clock run fast. On: the looper's clock follows
	 * real time, as on a device, for code that times itself by the wall clock (the ad SDK's skip
	 * and overlay timers read java.util.Date, which Robolectric does not move).
	 */
	public boolean realTime;
	private long lastStep;

	public AppHost() throws Exception {
		// a tablet on Wi-Fi
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A fresh process: the ad SDK's cached policy (a static) of an earlier test names that test's server.
		Vast2StaticVariables.VAST_AD_POLICY = null;
		server = LocalServer.start(0);
		System.setProperty("kplayer.server", server.baseUrl());
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (Class<? extends Service> c : new Class[] { KAlarmService.class, PlayerService.class, KPlayerService.class }) {
			ServiceController<? extends Service> sc = Robolectric.buildService(c).create();
			services.put(c.getName(), sc);
			Intent bind = new Intent(RuntimeEnvironment.getApplication(), c);
			app.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), sc.get().onBind(bind));
		}
	}

	public void stop() {
		System.clearProperty("kplayer.server");
		server.stop();
	}

	/** The service of that class, or null while none is created. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> c) {
		ServiceController<? extends Service> sc = services.get(c.getName());
		return sc == null ? null : (T) sc.get();
	}

	/** The activity on top. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Brings up the activity an intent names, as the launcher or a link would. */
	public <T extends Activity> T launch(Class<T> c, Intent intent) {
		ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
		stack.add(ac);
		return ac.get();
	}

	/** Runs the looper for ms of real time, handing on what the app starts meanwhile. */
	public void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until done holds, at most timeoutMs. */
	public void runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			step();
		}
	}

	private void step() throws Exception {
		long now = System.currentTimeMillis();
		ShadowLooper.idleMainLooper(realTime ? Math.max(1, Math.min(100, now - lastStep)) : 100, TimeUnit.MILLISECONDS);
		lastStep = now;
		Thread.sleep(20);
		handOnServices();
		handOnActivities();
	}

	private void handOnServices() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent i;
		while ((i = app.getNextStartedService()) != null) {
			ServiceController<? extends Service> sc = i.getComponent() == null ? null : services.get(i.getComponent().getClassName());
			if (sc == null && i.getComponent() != null) sc = createOnDemand(i.getComponent().getClassName());
			if (sc != null) sc.withIntent(i).startCommand(0, ++startId);
		}
		// A service created on demand that stopped itself is destroyed; its next start creates it anew.
		for (String name : new ArrayList<String>(onDemand)) {
			if (Shadows.shadowOf(services.get(name).get()).isStoppedBySelf()) {
				onDemand.remove(name);
				services.remove(name).destroy();
			}
		}
	}

	/** Creates a service of the app that nothing created up front, as Android does on its first start. */
	private ServiceController<? extends Service> createOnDemand(String name) {
		try {
			Class<? extends Service> c = Class.forName(name).asSubclass(Service.class);
			ServiceController<? extends Service> sc = Robolectric.buildService(c).create();
			services.put(name, sc);
			onDemand.add(name);
			return sc;
		} catch (ClassNotFoundException | ClassCastException e) {
			return null;
		}
	}

	private void handOnActivities() {
		Activity top = current();
		if (top == null) return;
		// what a finishing activity started comes up first (the start screen's next one)
		if (top.isFinishing() && stack.size() > 1 && Shadows.shadowOf(top).peekNextStartedActivityForResult() == null) {
			ShadowActivity shadow = Shadows.shadowOf(top);
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			Activity under = current();
			if (!under.isFinishing() && forResult.remove(done)) {
				Shadows.shadowOf(under).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			done.pause().stop().destroy();
			if (!under.isFinishing()) stack.get(stack.size() - 1).restart().start().resume();
			return;
		}
		ShadowActivity.IntentForResult next = Shadows.shadowOf(top).getNextStartedActivityForResult();
		if (next == null && top.isFinishing()) {
			// the last activity finished: it is destroyed, as Android does
			stack.remove(stack.size() - 1).pause().stop().destroy();
			return;
		}
		if (next == null || next.intent.getComponent() == null) return;
		try {
			Class<? extends Activity> c = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
			if (top.isFinishing()) {
				stack.remove(stack.size() - 1);
				prev.pause().stop().destroy();
			} else {
				prev.pause().stop();
			}
			stack.add(Robolectric.buildActivity(c, next.intent).setup());
			if (next.requestCode >= 0) forResult.add(stack.get(stack.size() - 1));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The back key on the activity on top. */
	public void back() throws Exception {
		current().onBackPressed();
		step();
	}

	/** The texts a user sees on the activity on top. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		texts(current().getWindow().getDecorView(), out);
		return out;
	}

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
		}
	}

	/** Prints the screen's texts and saves a picture of it as target/screens/NAME.png. */
	public void screen(String name) throws Exception {
		View root = current().getWindow().getDecorView();
		System.out.println("== " + name + " (" + current().getClass().getSimpleName() + "): " + texts());
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		FileOutputStream f = new FileOutputStream("target/screens/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, f);
		f.close();
	}
}
