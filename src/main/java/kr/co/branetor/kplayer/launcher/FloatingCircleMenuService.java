/*
 * Shows an eight-item circular launcher menu as a full-screen floating window (id 2) placed next
 * to the launcher button's last position. Another window opens it by sending request 1002 with the
 * button's x, y and rotation: onReceiveData stores them, shows the window, starts a one-second
 * repeating alarm and registers a screen-off receiver. Each alarm tick re-enters onStartCommand
 * with CIRCLE_MENU_FOREGROUND and hides the menu once another app is in front. A tap on the
 * surrounding frame or a screen-off stops the alarm, sends request 1001 to FloatingLauncherService
 * and hides the menu. Item taps launch a package, open a URL, or hand over to
 * FloatingSettingService.
 */
package kr.co.branetor.kplayer.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.LauncherItem;
import kr.co.branetor.kplayer.launcher.view.CircleLayout;
import kr.co.branetor.kplayer.tab.R;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatingCircleMenuService extends StandOutWindow implements CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener,
		CircleLayout.OnRotationFinishedListener, CircleLayout.OnCenterClickListener {

	/**
	 * Button coordinates from the 1002 bundle: x picks the left or right layout, and y becomes the
	 * menu's vertical centre.
	 */
	int mLauncherBtn_x, mLauncherBtn_y;
	/**
	 * Display rotation at the time x and y were taken, compared with the current rotation before
	 * positioning.
	 */
	int mOrientation;

	/**
	 * Kept so stopAlarm can cancel exactly the alarm that startAlarm scheduled.
	 */
	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;
	public final String CIRCLE_MENU_FOREGROUND = "CIRCLE_MENU_FOREGROUND";

	@Override
	public void onDestroy() {
		// The alarm is cancelled first so no further ticks restart the service; unregistering
		// throws IllegalArgumentException when no 1002 request ever registered the receiver, which
		// is caught here.
		stopAlarm();
		try {
			unregisterReceiver(ScreenOnOffReceiver);
		} catch (IllegalArgumentException e) {
			BaseLog.e(e);
		}
		super.onDestroy();
	}

	@Override
	public String getAppName() {
		return null;
	}

	@Override
	public int getAppIcon() {
		return 0;
	}

	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {

		// 화면 크기 구하기
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int screenWidth = 0;
		if (dm != null) {
			screenWidth = dm.widthPixels;
		}

		View layout = null;
		// Example: on a 1080 px wide screen, x = 300 is below 540 and gets the left layout, while
		// x = 800 gets the right one; with no metrics the width stays 0 and any x of 0 or more
		// gets the right layout.
		if (mLauncherBtn_x < screenWidth / 2) {
			layout = inflater.inflate(R.layout.activity_launcher_menu, frame, true);
		} else {
			layout = inflater.inflate(R.layout.activity_launcher_menu_right, frame, true);
		}

		final CircleLayout circleMenu = (CircleLayout) layout.findViewById(R.id.main_circle_layout);
		circleMenu.setOnItemClickListener(this);
		circleMenu.setOnItemSelectedListener(this);
		circleMenu.setOnRotationFinishedListener(this);
		circleMenu.setOnCenterClickListener(this);

		try {
			// Builds the URLs for items 1 to 8 with "//assets" collapsed to "/assets"; if building
			// any entry throws, the catch below skips loading all eight images.
			String images[] = {
					LauncherParam.loadItem(1).getImageUrl().replace("//assets", "/assets"),
					LauncherParam.loadItem(2).getImageUrl().replace("//assets", "/assets"),
					LauncherParam.loadItem(3).getImageUrl().replace("//assets", "/assets"),
					LauncherParam.loadItem(4).getImageUrl().replace("//assets", "/assets"),
					LauncherParam.loadItem(5).getImageUrl().replace("//assets", "/assets"),
					LauncherParam.loadItem(6).getImageUrl().replace("//assets", "/assets"),
					LauncherParam.loadItem(7).getImageUrl().replace("//assets", "/assets"),
					LauncherParam.loadItem(8).getImageUrl().replace("//assets", "/assets")
			};
			// Kept in the same order as images, so index i pairs item i+1 with launcher_0(i+1),
			// the same mapping onItemClick uses.
			int ids[] = {R.id.launcher_01, R.id.launcher_02, R.id.launcher_03, R.id.launcher_04, R.id.launcher_05, R.id.launcher_06, R.id.launcher_07, R.id.launcher_08};

			// The kplayer drawable is shown while loading, for an empty URI and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.kplayer).showImageForEmptyUri(R.drawable.kplayer)
					.showImageOnFail(R.drawable.kplayer).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

			for (int i = 0; i < ids.length; i++) {
				BaseLog.e("" + images[i]);

				ImageView imageView = (ImageView) layout.findViewById(ids[i]);
				ImageLoader.getInstance().displayImage(images[i], imageView, options);
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}

		FrameLayout fl = (FrameLayout) layout.findViewById(R.id.main_circle_frame_layout);

		fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideCircleMenu();
			}
		});

		// Positioning runs 100 ms later on a Handler, and the menu is made visible only after its
		// margin has been set.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 현재 화면의 자전축 확인
				@SuppressLint("NewApi")
				int currentOrientatinon = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
				// When the rotation differs, y is rescaled by the current height-to-width ratio;
				// for example, y = 600 on a 1920×1080 display gives 600 × 1080 / 1920 = 337 in
				// integer division.
				if (mOrientation != currentOrientatinon) {
					// 자전축이 다른 경우 ( 화면의 가로 세로 모드가 달라짐 )
					// y 좌표도 변경해줘야 아이콘이 가장 최근 모드 위치에 서 나타난다.
					Point displaySize = new Point();

					try {
						// 화면의 크기확인을 위한 코드... 빌드 버전별로 구하는 방법이 다르다...
						WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						if (w != null) {
							Display d = w.getDefaultDisplay();
							if (d != null) {
								// Below HONEYCOMB_MR2 the size comes from getWidth and getHeight,
								// and from then on from getSize.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
									displaySize.set(d.getWidth(), d.getHeight());
								} else {
									d.getSize(displaySize);
								}
							}
						}
					} catch (Exception e) {
						BaseLog.e(e);
					}

					int screenWidth2 = displaySize.x;
					int screenHeight2 = displaySize.y;

					// 이전 모드에서 비율을 구해서 y값을 구한다.
					mLauncherBtn_y = ((mLauncherBtn_y * screenHeight2) / screenWidth2);
				}

				ViewGroup.LayoutParams lParams = circleMenu.getLayoutParams();
				// The top margin places the circle's centre at y; for example, y = 337 and a
				// height of 600 give a margin of 37, and a y below half the height gives a
				// negative margin.
				int calMargin = (int) (mLauncherBtn_y - lParams.height / 2);
				ViewGroup.MarginLayoutParams menuParam = (ViewGroup.MarginLayoutParams) circleMenu.getLayoutParams();
				menuParam.setMargins(menuParam.leftMargin, calMargin, menuParam.rightMargin, menuParam.bottomMargin);
				circleMenu.requestLayout();
				circleMenu.setVisibility(View.VISIBLE);

			}
		}, 100);
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// Fills the whole screen from 0,0 so that a tap anywhere reaches the frame listener.
		StandOutLayoutParams params = new StandOutLayoutParams(id, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				0, 0);
		return params;
	}

	@Override
	public int getFlags(int id) {
		// Adds the library flag that stops this overlay from taking window focus.
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {

		// The coordinates are stored before show(2) so the view is built from them; polling and
		// the screen-off receiver start only after the menu is shown.
		if (requestCode == 1002) {
			initViews(id, data);
			show(2);

			startAlarm();
			setScreenOnOffReceiver();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// The intent can be null, and START_NOT_STICKY keeps the system from recreating the
		// service on its own.
		if (intent != null) {
			String action = intent.getAction();

			// An alarm tick hides the menu without sending 1001, unlike hideCircleMenu, so the
			// launcher window is not told.
			if (CIRCLE_MENU_FOREGROUND.equals(action)) {
				if (checkAnotherApp(getApplicationContext())) {
					// 다른 어플이 화면에 나타났을 경우
					stopAlarm();
					hide(2);
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onCenterClick() {
	}

	@Override
	public void onRotationFinished(View view, String title) {

	}

	@Override
	public void onItemClick(View view, String uri) {

		int launcherCount = 0;

		// Maps the tapped view to an item number from 1 to 8; any other view leaves 0 and the tap
		// does nothing.
		switch (view.getId()) {
		case R.id.launcher_01:
			launcherCount = 1;
			break;
		case R.id.launcher_02:
			launcherCount = 2;
			break;
		case R.id.launcher_03:
			launcherCount = 3;
			break;
		case R.id.launcher_04:
			launcherCount = 4;
			break;
		case R.id.launcher_05:
			launcherCount = 5;
			break;
		case R.id.launcher_06:
			launcherCount = 6;
			break;
		case R.id.launcher_07:
			launcherCount = 7;
			break;
		case R.id.launcher_08:
			launcherCount = 8;
			break;
		default:
			break;
		}

		if (launcherCount > 0 && launcherCount <= 8) {

			LauncherItem launcherItem = LauncherParam.loadItem(launcherCount);

			String pkgName = null;

			if (launcherItem != null) {
				pkgName = launcherItem.getPackageName();
			}

			// Order of cases: a non-blank package name longer than one character goes to
			// checkPackage, otherwise a URL is opened, otherwise an item titled "설정" opens the
			// settings window.
			if (pkgName != null && pkgName.trim().length() > 1) {
				LauncherParam.checkPackage(getApplicationContext(), launcherCount);
			} else if (launcherItem != null) {
				String strUri = LauncherParam.loadItem(launcherCount).getUrl();

				if (strUri != null && strUri.trim().length() > 1) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is needed because the activity is started from a service and not
					// from an activity.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri u = Uri.parse(strUri);
					intent1.setData(u);
					startActivity(intent1);
				} else if (LauncherParam.loadItem(launcherCount).getTitle().equals("설정")) {
					stopAlarm();
					// The settings case hands over to FloatingSettingService window 3 with request
					// 1003 and returns early, skipping the shared hide below.
					sendData(2, FloatingSettingService.class, 3, 1003, null);
					hide(2);
					return;
				}
			}

			// In the other cases the menu is hidden only if window 2 still exists, and polling
			// stops either way.
			if (isExistingId(2)) {
				hide(2);
			}
			stopAlarm();
		}

	}

	@Override
	public void onItemSelected(View view, String name) {

	}

	/**
	 * Any key missing from the bundle leaves that field at its previous value.
	 */
	private void initViews(int id, Bundle data) {

		if (data.containsKey("x")) {
			mLauncherBtn_x = data.getInt("x");
		}

		if (data.containsKey("y")) {
			mLauncherBtn_y = data.getInt("y");
		}

		if (data.containsKey("orientation")) {
			mOrientation = data.getInt("orientation");
		}

	}

	/**
	 * The alarm stops first so no tick runs after the hide; request 1001 goes to
	 * FloatingLauncherService window 1.
	 */
	private void hideCircleMenu() {
		stopAlarm(); // 알람 종료

		sendData(2, FloatingLauncherService.class, 1, 1001, null);
		hide(2);

	}

	private PendingIntent getFloatingPendingIntent() {
		Intent localIntent = new Intent(getApplicationContext(), FloatingCircleMenuService.class);
		localIntent.setAction(CIRCLE_MENU_FOREGROUND);
		// The same component, action and request code 0 each time give an equal PendingIntent,
		// which cancel can match.
		PendingIntent localPendingIntent = PendingIntent.getService(getApplicationContext(), 0, localIntent, 0);
		return localPendingIntent;
	}

	public void startAlarm() {
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}

		mPendingIntent = getFloatingPendingIntent();

		// Fires at once and then every 1000 ms on elapsed time, without waking the device.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000, mPendingIntent);
	}

	public void stopAlarm() {
		if (mAlarmManager != null && mPendingIntent != null) {
			mAlarmManager.cancel(mPendingIntent);
		} else {
			// When this instance never started the alarm, an equal PendingIntent still cancels any
			// alarm that is still scheduled.
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(getFloatingPendingIntent());
		}
	}

	private boolean checkAnotherApp(Context context) {

		boolean check = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Returns true if any of the top three tasks has a package name containing "lock".
		// Otherwise, if the top task's package does not contain "launcher", it returns true when
		// any process is IMPORTANCE_FOREGROUND. An empty list gives false.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(3);

		if (!taskInfo.isEmpty()) {

			for (ActivityManager.RunningTaskInfo ti : taskInfo) {

				ComponentName topActivity = ti.topActivity;
				String topActPkgName = topActivity.getPackageName();

				if (topActPkgName.toLowerCase().contains("lock")) {
					check = true;
					return check; // 잠금화면에서는 글로벌 메뉴를 제거한다.
				}
			}

			ActivityManager.RunningTaskInfo ar = taskInfo.get(0);

			ComponentName topActivity = ar.topActivity;
			String topPkgName = topActivity.getPackageName();

			if (!topPkgName.toLowerCase().contains("launcher")) {
				List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();

				for (ActivityManager.RunningAppProcessInfo rapi : runningAppProcessInfo) {
					if (rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						check = true;
						break;
					}
				}
			}
		}
		return check;
	}

	/**
	 * 스크린 on / off 상태를 감지하기 위해 setScreenOnOffReceiver 을 사용한다.
	 */

	private void setScreenOnOffReceiver() {
		// Only SCREEN_OFF is registered, so the receiver never sees screen-on.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(ScreenOnOffReceiver, intentFilter);
	}

	/**
	 * 스크린 off 시, 글로벌 메뉴를 감추기 위해 호출되는 함수
	 */

	BroadcastReceiver ScreenOnOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off closes the menu the same way a tap on the surrounding frame does.
			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
				hideCircleMenu();
			}
		}
	};

}
