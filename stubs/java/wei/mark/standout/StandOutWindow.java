/*
 * Stand-in for StandOutWindow of the StandOut floating-window library (wei.mark.standout), which no
 * package registry serves. Written from the calls of the floating launcher services
 * (kr.co.branetor.kplayer.launcher): a Service that puts windows, each a Window with an int id, on
 * the screen through the platform's WindowManager as overlay windows.
 *
 * - Requests arrive as start intents: show(Context, Class, id) and getShowIntent ("SHOW"),
 *   getCloseIntent ("CLOSE"), closeAll ("CLOSE_ALL") and sendData ("SEND_DATA", with the extras
 *   "id", "requestCode", "data", "fromCls" and "fromId"; the services read "requestCode" themselves).
 * - show(id) builds the window (createAndAttachView, getParams), asks onShow, then adds it; hide(id)
 *   removes it, and the next show(id) builds it anew. A destroyed service removes all its windows.
 * - Touches on a window's body go, in screen coordinates, to onMove (with FLAG_BODY_MOVE_ENABLE; its
 *   default drags the window with the finger) and then to onTouchBody.
 * No notification is posted and windows are not resized.
 */
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
	static final String ACTION_SHOW = "SHOW";
	static final String ACTION_CLOSE = "CLOSE";
	static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
	static final String ACTION_SEND_DATA = "SEND_DATA";

	/** The windows of this service that are on the screen, by id. */
	private final Map<Integer, Window> windows = new HashMap<Integer, Window>();
	/** Where the finger was at the last event onMove saw. */
	private float lastTouchX, lastTouchY;

	public abstract String getAppName();

	public abstract int getAppIcon();

	/** Puts the window's content into frame, the window itself. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	/** StandOutFlags bits for window id. */
	public int getFlags(int id) {
		return 0;
	}

	public String getPersistentNotificationMessage(int id) {
		return null;
	}

	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	/** Called before window id is added to the screen; true cancels the show. */
	public boolean onShow(int id, Window window) {
		return false;
	}

	/** Called by the code that changes a window's params; true asks it to stop. */
	public boolean onUpdate(int id, Window window, StandOutLayoutParams params) {
		return false;
	}

	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		return false;
	}

	/** Moves the window by the finger's travel since the last event. */
	public void onMove(int id, Window window, View view, MotionEvent event) {
		StandOutLayoutParams params = window.getLayoutParams();
		if (event.getAction() == MotionEvent.ACTION_MOVE && params != null) {
			params.x += (int) (event.getRawX() - lastTouchX);
			params.y += (int) (event.getRawY() - lastTouchY);
			updateViewLayout(id, params);
		}
		lastTouchX = event.getRawX();
		lastTouchY = event.getRawY();
	}

	public void onResize(int id, Window window, View view, MotionEvent event) {
	}

	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			int id = intent.getIntExtra("id", 0);
			if (ACTION_SHOW.equals(action)) {
				show(id);
			} else if (ACTION_CLOSE.equals(action)) {
				hide(id);
			} else if (ACTION_CLOSE_ALL.equals(action)) {
				closeAll();
			} else if (ACTION_SEND_DATA.equals(action)) {
				onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
						(Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls"), intent.getIntExtra("fromId", 0));
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		closeAll();
		super.onDestroy();
	}

	public void show(final int id) {
		if (windows.containsKey(id)) {
			return;
		}
		final Window window = new Window(this, id);
		createAndAttachView(id, window);
		window.setLayoutParams(getParams(id, window));
		window.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The callbacks get the event in screen coordinates, so a drag shows in its x and y
				// although the window follows the finger; onMove sees it before onTouchBody.
				MotionEvent screenEvent = MotionEvent.obtain(event);
				screenEvent.setLocation(event.getRawX(), event.getRawY());
				boolean consumed = false;
				if ((getFlags(id) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
					onMove(id, window, v, screenEvent);
					consumed = true;
				}
				consumed |= onTouchBody(id, window, v, screenEvent);
				screenEvent.recycle();
				return consumed;
			}
		});
		// In the map before onShow, so onShow can already update the window's params.
		windows.put(id, window);
		if (onShow(id, window)) {
			windows.remove(id);
			return;
		}
		getWindowManager().addView(window, window.getLayoutParams());
	}

	public void hide(int id) {
		Window window = windows.remove(id);
		if (window != null && window.getParent() != null) {
			getWindowManager().removeView(window);
		}
	}

	public Window getWindow(int id) {
		return windows.get(id);
	}

	public boolean isExistingId(int id) {
		return windows.containsKey(id);
	}

	public void updateViewLayout(int id, StandOutLayoutParams params) {
		Window window = windows.get(id);
		if (window == null) {
			return;
		}
		window.setLayoutParams(params);
		if (window.getParent() != null) {
			getWindowManager().updateViewLayout(window, params);
		}
	}

	/** Delivers data to window toId of toCls, which gets it in onReceiveData. */
	public void sendData(int fromId, Class<? extends StandOutWindow> toCls, int toId, int requestCode, Bundle data) {
		Intent intent = new Intent(this, toCls).setAction(ACTION_SEND_DATA).putExtra("id", toId)
				.putExtra("requestCode", requestCode).putExtra("fromCls", getClass()).putExtra("fromId", fromId);
		if (data != null) {
			intent.putExtra("data", data);
		}
		startService(intent);
	}

	private void closeAll() {
		for (int id : new ArrayList<Integer>(windows.keySet())) {
			hide(id);
		}
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(getShowIntent(context, cls, id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id);
	}

	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra("id", id);
	}

	/**
	 * Overlay window params of window id at x, y from the top left, with its flags applied. A
	 * position of Integer.MIN_VALUE leaves that coordinate to the library: the window is centred
	 * on the screen along it.
	 */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {
		@SuppressWarnings("deprecation")
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			if ((StandOutWindow.this.getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
				flags |= FLAG_NOT_FOCUSABLE;
			}
			gravity = Gravity.TOP | Gravity.LEFT;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			x = xpos == Integer.MIN_VALUE ? (dm.widthPixels - w) / 2 : xpos;
			y = ypos == Integer.MIN_VALUE ? (dm.heightPixels - h) / 2 : ypos;
		}
	}
}
