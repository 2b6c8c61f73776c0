/*
 * A base activity that records its lifecycle state and keeps itself in MainApp.app.activities from
 * onCreate to onDestroy. It binds to KAlarmService and registers its own handler under its class
 * name, and it runs messages on that handler: ask about shutting down, finish, stop all alarms, or
 * refresh a memory overlay. On SDK 14 and later, onCreate finds the multi-window button inside the
 * action bar and then hides the action bar. Shared services come from the MainApp.app singleton.
 * Helpers show alert dialogs and start SSOLoginActivity for a login, whose result comes back
 * through onActivityResult.
 */
package kr.co.branetor.kplayer.tab;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.sec.multiwindow.MultiWindow;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.db.DBManager;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.net.BaseHttpParser;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;
import kr.co.branetor.kplayer.view.LauncherSettingDialog;
import kr.co.branetor.kplayer.view.LoginDialog;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sns.SNSManager;

public class BaseActivity extends FragmentActivity {
	/**
	 * Also serves as message code 30, which mHandler handles by stopping all alarms; askAlarm
	 * posts it with a 30000 ms delay.
	 */
	public static final int COUNT_30_SECS = 30;
	/**
	 * Values stored in mActivityStatus by the lifecycle overrides; the destroyed state is 0xA, not
	 * the next number in the sequence.
	 */
	public static final int ACTIVITY_STATUS_UNKNOWN = 0x0;
	public static final int ACTIVITY_STATUS_CREATED = 0x1;
	public static final int ACTIVITY_STATUS_STARTED = 0x2;
	public static final int ACTIVITY_STATUS_RESUMED = 0x3;
	public static final int ACTIVITY_STATUS_PAUSED = 0x4;
	public static final int ACTIVITY_STATUS_STOPED = 0x5;
	public static final int ACTIVITY_STATUS_DESTROIED = 0xA;
	public static final int SNS_IMAGE_CODE = 50;
	/**
	 * Set in onCreate to the action bar child whose class name contains "MultiWindowMenuButton";
	 * it stays null if none is found, and isMultiWindowSupported then returns false.
	 */
	View mMultiWindowButton;
	// Breadth-first search of the decor view for the platform action bar view
	View getActionBarView() {
		View v = getWindow().getDecorView();
		View actionBarView = null;
		List<ViewGroup> vgs = new ArrayList<ViewGroup>();
		vgs.add((ViewGroup) v);
		while (vgs.size() > 0) {
			// remove(0) takes the oldest queued group, so the search runs level by level, and
			// ListView subtrees are never entered.
			ViewGroup group = vgs.remove(0);
			if (group instanceof ListView) {
				continue;
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				Class cc = child.getClass();
				// Matches on a substring of the class name, so the first view in breadth-first
				// order whose class name contains "ActionBarView" is returned.
				if (cc.getName().contains("ActionBarView")) {
					actionBarView = child;
					return actionBarView;
				}
				if (child instanceof ViewGroup) {
					vgs.add((ViewGroup) child);
				}
			}
		}
		// Reached only when no view matched, so the result is null.
		return actionBarView;
	}
	View getMultiWindowButton() {
		return mMultiWindowButton;
	}
	int mActivityStatus = 0x0;
	/**
	 * True only between onResume and onPause; it decides whether message 0 shows the shutdown
	 * dialog.
	 */
	private boolean isVisible = false;
	protected MultiWindow mMultiWindow;
	protected KAlarmService.AlarmBinder mAlarm;
	/**
	 * Message code for the memory overlay; updateMemoryState posts it again every 3000 ms, and
	 * onDestroy removes any pending copy.
	 */
	protected static final int UPDATE_MEMORY_STATE = 10000;
	/**
	 * Receives both this activity's own delayed messages and whatever the alarm binder sends,
	 * since onServiceConnected registers it there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A shutdown request is ignored while the activity is paused or stopped, so no
				// dialog is shown in the background.
				if (isVisible)
					askAlarm();
				break;
			case 1:
				finish();
				break;
			case 30:
				mAlarm.stopAll();
				break;
			case UPDATE_MEMORY_STATE:
				updateMemoryState();
				break;
			}
		};
	};

	/**
	 * Creates the overlay TextView once, at the bottom centre of the content frame with a 100 px
	 * bottom margin. Each later call only rewrites its text with the Java heap figures and
	 * schedules the next refresh.
	 */
	private void updateMemoryState() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (memoryUpdateView == null) {
			memoryUpdateView = new TextView(this);
			memoryUpdateView.setTextColor(0x88ffffff);
			memoryUpdateView.setBackgroundResource(R.drawable.mem_bg);
			memoryUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_mem));
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			params.bottomMargin = 100;
			FrameLayout fm = (FrameLayout) findViewById(android.R.id.content);
			fm.addView(memoryUpdateView, params);
		}
		if(outInfo == null){
		outInfo = new ActivityManager.MemoryInfo();
		}
		am.getMemoryInfo(outInfo);
		Runtime info = Runtime.getRuntime();
		long freeSize = 0L;
		long totalSize = 0L;
		long usedSize = 0L;
		freeSize = info.freeMemory();
		totalSize = info.totalMemory();
		// Used heap is total minus free; for example, a 64 MB total with 16 MB free shows "used =
		// 48.00 MB".
		usedSize = totalSize - freeSize;
		memoryUpdateView.setText(String.format("free = %.02f MB, used = %.02f MB, total = %.02f MB", (freeSize / (1024f * 1024f)), (usedSize / (1024f * 1024f)), (totalSize / (1024f * 1024f))));
		mHandler.sendEmptyMessageDelayed(UPDATE_MEMORY_STATE, 3000);
	}

	ActivityManager.MemoryInfo outInfo;
	TextView memoryUpdateView = null;
	/**
	 * onServiceConnected stores the binder and registers mHandler under this activity's class
	 * name. onServiceDisconnected does nothing, so mAlarm keeps the last binder it was given.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAlarm = (KAlarmService.AlarmBinder) service;
			mAlarm.regiAlarm(BaseActivity.this.getClass().getName(), mHandler);
		}
	};

	public void showFailDialog(int id, String tag) {
		this.showFailDialog(getString(id), tag);
	}

	/**
	 * If showing the dialog throws, for example after the state has been saved, the same text is
	 * shown as a short toast.
	 */
	public void showFailDialog(String txt, String tag) {
		try {
			new KAlertDialog.Builder(BaseActivity.this)
			.setTitle(R.string.alert_title)
			.setMessage(txt)
			.setNeutralButton(android.R.string.ok, null)
			.show(getSupportFragmentManager(), tag);
		} catch (Exception e) {
			KToast.makeText(BaseActivity.this, txt, Toast.LENGTH_SHORT).show();
		}
	}

	public void showFailDialog(String txt, String tag, DialogInterface.OnClickListener clickListener) {
		try {
			new KAlertDialog.Builder(BaseActivity.this)
			.setTitle(R.string.alert_title)
			.setMessage(txt)
			.setNeutralButton(android.R.string.ok, clickListener)
			.show(getSupportFragmentManager(), tag);
		} catch (Exception e) {
			KToast.makeText(BaseActivity.this, txt, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts message 30 first, so all alarms stop after 30 seconds unless the user presses the
	 * positive button (labelled cancel), which removes that message.
	 */
	private void askAlarm() {
		mHandler.sendEmptyMessageDelayed(COUNT_30_SECS, 30000);
		KAlertDialog.Builder builder = new KAlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.img_channel_exclamation).setMessage(R.string.setting_shutdown_on_alarm_text)
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHandler.removeMessages(COUNT_30_SECS);
			};
		});
		builder.show(getSupportFragmentManager(), "alarm_close");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The contains check keeps the activity from being added to the shared list twice.
		if(!MainApp.app.activities.contains(this)) {
			MainApp.app.activities.add(this);
		}
		mActivityStatus = ACTIVITY_STATUS_CREATED;
		if (Build.VERSION.SDK_INT >= 14) {
			// Any failure while searching the action bar is swallowed and leaves
			// mMultiWindowButton null; the action bar is still hidden below.
			try {
				View actionBarView = getActionBarView();
				if (actionBarView != null && actionBarView instanceof ViewGroup) {
					if (actionBarView != null && actionBarView instanceof ViewGroup) {
						int size = ((ViewGroup) actionBarView).getChildCount();
						for (int i = 0; i < size; i++) {
							View v = ((ViewGroup) actionBarView).getChildAt(i);
							if (v != null && v.getClass().getName().contains("MultiWindowMenuButton")) {
								mMultiWindowButton = v;
							}
						}
					}
				}
			} catch (Exception e) {
			}
			ActionBar abar = getActionBar();
			if (abar != null) {
				abar.hide();
			}
		}
		// Wrapped because the Samsung multi-window library may fail on other devices; mMultiWindow
		// then stays null, and both multi-window queries return false.
		try {
			if (com.samsung.spen.lib.multiwindow.SMultiWindowManager.isMultiWindowSupport(this))
				mMultiWindow = MultiWindow.createInstance(this);
		} catch (Exception e) {
		}
		// Flags of 0 do not create the service, so conn connects only while KAlarmService is
		// running for some other reason.
		bindService(new Intent(this, KAlarmService.class), conn, 0);

	}
	/**
	 * Every condition must hold: an instance was created, the device supports multi-window and
	 * free-style multi-window, and the action bar button was found.
	 */
	public boolean isMultiWindowSupported(){
		return mMultiWindow != null && com.samsung.spen.lib.multiwindow.SMultiWindowManager.isMultiWindowSupport(this) && com.samsung.spen.lib.multiwindow.SMultiWindowManager.isFreeStyleMultiWindowSupport(this) && mMultiWindowButton!=null;
	}
	public int getActivityStatus() {
		return mActivityStatus;
	}

	public boolean isMultiWindow() {
		return mMultiWindow == null ? false : mMultiWindow.isMultiWindow();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the memory refresh loop so the handler stops posting after the activity is gone.
		mHandler.removeMessages(UPDATE_MEMORY_STATE);
		if(MainApp.app.activities.contains(this)) {
			MainApp.app.activities.remove(this);
		}
		mActivityStatus = ACTIVITY_STATUS_DESTROIED;
		// Unregisters by class name before unbinding, so the alarm binder drops this activity's
		// handler.
		if (mAlarm != null) {
			mAlarm.unregiAlarm(getClass().getName());
		}
		unbindService(conn);
	}
	@Override
	protected void onStart() {
		super.onStart();
		mActivityStatus = ACTIVITY_STATUS_STARTED;
	}
	@Override
	protected void onStop(){
		super.onStop();
		mActivityStatus = ACTIVITY_STATUS_STOPED;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mActivityStatus = ACTIVITY_STATUS_RESUMED;
		isVisible = true;
		returnDefaultOrientation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityStatus = ACTIVITY_STATUS_PAUSED;
		isVisible = false;
	}
	/**
	 * Reapplies the stored "orientation" preference on every resume: 0 means landscape, 1 means
	 * portrait, and anything else, including the default, means sensor. Below SDK 9 the fixed
	 * landscape and portrait constants are used instead of their sensor variants.
	 */
	public void returnDefaultOrientation() {
		int ori = this.getSetting().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (ori == 0) {
			if (Build.VERSION.SDK_INT < 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else if (ori == 1) {
			if (Build.VERSION.SDK_INT < 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	public KAlarmService.AlarmBinder getAlarm() {
		return mAlarm;
	}

	public BaseHttpParser getParser() {
		return MainApp.app.getParser();
	}

	public MainApp getMainApplication() {
		return MainApp.app;
	}

	public DBManager getDB() {
		return MainApp.app.getDB();
	}

	public Setting getSetting() {
		return MainApp.app.getSetting();
	}

	public LoginManager getLoginManager() {
		return MainApp.app.getLoginManager();
	}

	public SNSManager getSNSManager() {
		return MainApp.app.getSNSManager();
	}

	public DataGetter getDataGetter() {
		return MainApp.app.getDataGetter();
	}

	ConnectivityManager manager;

	public boolean isWifi() {
		if (manager == null) {
			// The ConnectivityManager is looked up once and cached in manager.
			manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	}

	public KAlertDialog showDialog(String title, String msg) {
		KAlertDialog d = new KAlertDialog.Builder(this).setTitle(title).setMessage(msg).setNeutralButton(R.string.comfirm, null).show(getSupportFragmentManager(), "dialog");
		return d;

	}

	/**
	 * The cast selects the listener overload, because a bare null would be ambiguous with
	 * showDialog(String, String).
	 */
	public KAlertDialog showDialog(String msg) {
		return showDialog(msg, (DialogInterface.OnDismissListener) null);
	}

	public KAlertDialog showDialog(String msg, DialogInterface.OnDismissListener listener) {
		KAlertDialog d = new KAlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(msg).setNeutralButton(R.string.comfirm, null).setOnDismissListener(listener).show(getSupportFragmentManager(), "dialog");
		return d;

	}

	public boolean isLogin() {
		return getLoginManager().isLogin();
	}

	/** The listener of the login started last by showLoginDialog, until its result comes back. */
	private LoginDialog.OnLoginFinishListener mLoginFinishListener;

	public void showLoginDialog(LoginDialog.OnLoginFinishListener l) {
		Intent intent = new Intent(this, SSOLoginActivity.class);
		mLoginFinishListener = l;
		// The result comes back to onActivityResult with request code 100, which tells l.
		startActivityForResult(intent, 100);
	}

	/**
	 * The login result (request code 100) goes to the listener given to showLoginDialog: onSuccess
	 * for RESULT_OK, onFail otherwise. Subclasses handle their own codes after calling super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && mLoginFinishListener != null) {
			if (resultCode == RESULT_OK) {
				mLoginFinishListener.onSuccess();
			} else {
				mLoginFinishListener.onFail();
			}
			// Clearing the listener means a later result with code 100 is not delivered unless
			// showLoginDialog has been called again.
			mLoginFinishListener = null;
		}
	}

	public void showLauncherSettingDialog() {
		FragmentManager fm = getSupportFragmentManager();
		LauncherSettingDialog.newInstance().show(fm, "LauncherSettingDialog");
	}

}
