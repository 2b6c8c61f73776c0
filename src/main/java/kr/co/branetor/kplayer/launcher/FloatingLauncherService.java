/*
 * Keeps a small floating launcher button (window id 1) on screen and decides when it should be
 * visible. getParams first places it past the right edge. onMove clamps it vertically while
 * dragging and snaps it to the nearest side on release. setPosition shares that snap logic with
 * onShow and the configuration-change receiver, writing the result into pt and prevOrientation. A
 * repeating 60-second alarm delivers CHK_FOREGROUND_ACTIVITY back to the service, which restarts a
 * one-second Timer whose task asks checkAnotherApp whether to hide or show, handing the change to
 * mHandler; a tap without a drag hides the button and sends its centre to
 * FloatingCircleMenuService.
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatingLauncherService extends StandOutWindow {
    /**
     * Sent by stopLauncher; onStartCommand handles it by clearing useLauncher and stopping the
     * service, which then lets onDestroy cancel the alarm.
     */
    public static final String ACTION_SERVICE_STOP = "ACTION_SERVICE_STOP";
    public static final String ACTION_ALARM_START = "ACTION_ALARM_START";
    public static final String CHK_FOREGROUND_ACTIVITY = "CHK_FOREGROUND_ACTIVITY";
    /**
     * Cleared only by ACTION_SERVICE_STOP and set again by ACTION_ALARM_START; onDestroy cancels
     * the alarm only while this is false.
     */
    public boolean useLauncher = true;

    /**
     * Last computed top-left of the button in pixels; written by getParams, onMove and
     * setPosition, and read by onTouchBody to compute the centre it sends.
     */
    private Point pt;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private CheckAnotherAppTimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Last display rotation seen by setPosition; -100 marks "none recorded", since real rotations
     * are 0 to 3, and suppresses the y rescale on the next call.
     */
    public int prevOrientation = -100;

    private OrientationBroadcastReceiver orientationBR = new OrientationBroadcastReceiver();
    private IntentFilter orientationIF = new IntentFilter("android.intent.action.CONFIGURATION_CHANGED");

    /**
     * Set on ACTION_UP in onMove and read in onTouchBody to tell a tap from a drag.
     */
    boolean isMove;
    boolean isDown;
    /**
     * Touch coordinates saved on ACTION_DOWN and compared on ACTION_UP against TAP_DISTANCE.
     */
    private float movePos_X;
    private float movePos_Y;

    /**
     * Pixels of travel along either axis at or below which a release counts as a tap.
     */
    private static final float TAP_DISTANCE = 10.0f;
    private static final int FLOATING_LAUNCHER_SHOW = 0;
    private static final int FLOATING_LAUNCHER_HIDE = 1;

    /**
     * Created on the service's main thread, so messages posted from the Timer thread run show and
     * hide on the thread that owns the window views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLOATING_LAUNCHER_SHOW:
                    showLauncher(1);
                    break;
                case FLOATING_LAUNCHER_HIDE:
                    hideLauncher(1);
                    break;
            }
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Rearms the alarm when the app's task is removed, so the next alarm delivery starts this
        // service again.
        startAlarm();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with unregisterReceiver in onDestroy; the receiver re-snaps the button after any
        // configuration change.
        registerReceiver(orientationBR, orientationIF);
    }

    @Override
    public boolean onShow(int id, Window window) {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = display.getRotation();
        // Snaps to the nearest side each time the window appears, using the current rotation.
        setPosition(id, window, orientation);
        return super.onShow(id, window);
    }

    @Override
    public void onDestroy() {
        stopTimer();
        // Drops queued show and hide messages so none run after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The alarm outlives the service unless a stop was requested, and because its
        // PendingIntent targets this service, it starts it again.
        if(!useLauncher) stopAlarm();
        unregisterReceiver(orientationBR);
    }

    @Override
    public String getAppName() {
        return "SimpleWindow";
    }

    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // create a new layout from simple.xml
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.simple, frame, true);
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();
        // 60 dp square; at density 3.0 that is 180 px.
        int width = (int) (60 * dm.density);
        int height = (int) (60 * dm.density);
        StandOutLayoutParams params;

        // Only the first layout has no stored position: the button starts 20 px beyond the right
        // edge, e.g. x = 1080 - 180 + 20 = 920 on a 1080-px-wide screen. pt keeps the height as y,
        // while the params get Integer.MIN_VALUE for y.
        if(pt == null) {
            int screenWidth = dm.widthPixels;

            pt = new Point((screenWidth - width) + 20, height);
            params = new StandOutLayoutParams(id, width, height, pt.x, Integer.MIN_VALUE);
        } else {
            params = new StandOutLayoutParams(id, width, height, pt.x, pt.y);
        }

        return params;
    }

    @Override
    public int getFlags(int id) {
        // Dragging the body moves the window, and the window takes no focus, so input keeps going
        // to whatever is underneath.
        return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to close the SimpleWindow";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // The notification's tap intent is the library's close intent for this window id.
        return StandOutWindow.getCloseIntent(this, FloatingLauncherService.class, id);
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();

        int widthPixels = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Finger lifted: classify tap versus drag, then snap horizontally. prevOrientation is
        // reset first so setPosition keeps y instead of rescaling it.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            float diffX = event.getX() - movePos_X;
            float diffY = event.getY() - movePos_Y;

            // E.g. down at (30, 40) and up at (35, 52): diffY is 12, above 10, so this counts as a
            // move and onTouchBody will not open the menu.
            if (Math.abs(diffX) > TAP_DISTANCE || Math.abs(diffY) > TAP_DISTANCE) {
                isMove = true;
            } else {
                isMove = false;
            }

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int orientation = display.getRotation();
            prevOrientation = -100;
            setPosition(id, window, orientation);
        } else {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                movePos_X = event.getX();
                movePos_Y = event.getY();
            }

            // Bottom edge of the window; ah is a 25 dp margin kept clear at the bottom of the
            // screen.
            int cy2 = window.getLayoutParams().y + window.getHeight();
            int ah = (int)(25*dm.density);

            // Pins the window so its bottom sits ah above the screen bottom, e.g. screenHeight
            // 1920, height 180 and ah 75 give y = 1665. If onUpdate returns true, the move is
            // abandoned, including the library's own onMove.
            if(cy2 > screenHeight - ah) {
                StandOutLayoutParams p = window.getLayoutParams();
                pt = new Point(p.x, screenHeight - window.getHeight() - ah);
                StandOutLayoutParams params = new StandOutLayoutParams(window.getId(), p.width, p.height, pt.x, pt.y);
                if (onUpdate(id, window, params)) return;
                try {
                    // The window's params and the WindowManager layout are updated together so
                    // they agree; failures are only logged.
                    window.setLayoutParams(params);
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).updateViewLayout(window, params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    BaseLog.e(ex);
                }
            } else if(cy2 - window.getHeight() < 0) {
                StandOutLayoutParams p = window.getLayoutParams();
                pt = new Point(p.x, 0);
                StandOutLayoutParams params = new StandOutLayoutParams(window.getId(), p.width, p.height, pt.x, pt.y);
                if (onUpdate(id, window, params)) return;
                try {
                    window.setLayoutParams(params);
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).updateViewLayout(window, params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    BaseLog.e(ex);
                }
            }
            super.onMove(id, window, view, event);
        }
    }

    /**
     * Snaps horizontally to whichever half x lies in. When the rotation changed since the last
     * recorded one, it also scales y by the new usable height over the new width.
     */
    private void setPosition(int id, Window window, int orientation) {
        DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();
        int ah = (int)(25*dm.density);

        int screenWidth = getDisplaySize().x;
        // Usable height excludes the same 25 dp margin that onMove keeps at the bottom.
        int screenHeight = getDisplaySize().y - ah;

        StandOutLayoutParams p = window.getLayoutParams();

        // E.g. with width 1080 and p.width 180, x 300 snaps to -20 and x 700 to 920; either way,
        // 20 px stay off screen.
        if(p.x < screenWidth / 2) {
            pt = new Point(-20, p.y);
        } else {
            pt = new Point(screenWidth - p.width + 20, p.y);
        }

        if(prevOrientation != -100 && prevOrientation != orientation) {
            // E.g. after turning to landscape on a 1920 x 1080 display with ah 75, screenHeight is
            // 1005, so y 800 becomes 800 * 1005 / 1920 = 418.75, truncated to 418.
            pt.y = (int) ((float) pt.y * screenHeight / screenWidth);
        }

        StandOutLayoutParams params = new StandOutLayoutParams(window.getId(), p.width, p.height, pt.x, pt.y);
        prevOrientation = orientation;

        // Goes through the override below, so layout errors are logged rather than thrown.
        updateViewLayout(1, params);
        if (onUpdate(id, window, params)) return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // May be null when the window does not exist; only the 1001 branch uses it, after a
            // null check.
            Window window = getWindow(1);

            // Delivered by the repeating alarm; restarts the one-second check. This and the next
            // two actions return without calling super.
            if (CHK_FOREGROUND_ACTIVITY.equals(action)) {
                resetTimer();
                return START_NOT_STICKY;
            }

            if (ACTION_SERVICE_STOP.equals(action)) {
                useLauncher = false;
                stopTimer();
                stopSelf();
                return START_NOT_STICKY;
            }

            if (ACTION_ALARM_START.equals(action)) {
                useLauncher = true;
                startAlarm();
                return START_NOT_STICKY;
            }

            // requestCode reads as 0 when absent, and only 1001 acts.
            if ("SEND_DATA".equals(action)) {
                int requestCode = intent.getIntExtra("requestCode", 0);
                switch (requestCode) {
                    case 1001:
                        // With the launcher setting on, this pauses the alarm and checks, clears
                        // any animation on the button's root view and shows window 1. Alarm and
                        // timer restart one second later, so the show stands for at least that
                        // long before a check can hide it.
                        if(MainApp.app.getSetting().getLauncherUse()) {
                            stopAlarm();
                            if (window != null) window.getChildAt(0).clearAnimation();
                            show(1);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAlarm();
                                }
                            }, 1000);
                        }
                        break;
                    case 1002:
                        break;
                }
            }
        }
        // Null intents and SEND_DATA intents continue to the library.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            // Only a release that onMove did not classify as a drag opens the menu.
            if (!(isMove)) {
                if (isExistingId(1)) {
                    hide(1);
                }
                Bundle data = new Bundle();
                // Centre of the button in pixels: pt plus half the view, e.g. pt (920, 600) and a
                // 180 px view give (1010, 690).
                data.putInt("x", pt.x + (view.getWidth() / 2));
                data.putInt("y", pt.y + (view.getHeight() / 2));
                data.putInt("orientation", prevOrientation);
                // Goes to window id 2 of FloatingCircleMenuService with request code 1002,
                // together with the rotation the position was computed for.
                sendData(id, FloatingCircleMenuService.class, 2, 1002, data);
            }
        }
        return super.onTouchBody(id, window, view, event);
    }

    @Override
    public void onResize(int id, Window window, View view, MotionEvent event) {
        super.onResize(id, window, view, event);
    }

    /**
     * Runs every second on the Timer thread and only posts to mHandler rather than touching the
     * window here.
     */
    private class CheckAnotherAppTimerTask extends TimerTask {
        @Override
        public void run() {
            Window window = getWindow(1);

            // Hides only an existing window and shows only a missing or unshown one, so no message
            // is sent when the state already matches.
            if (checkAnotherApp(getApplicationContext())) {
                if(isExistingId(1)) {
                    mHandler.sendEmptyMessage(FLOATING_LAUNCHER_HIDE);
                }
            }
            else if(window == null || !window.isShown()) {
                mHandler.sendEmptyMessage(FLOATING_LAUNCHER_SHOW);
            }
        }
    }

    /**
     * Returns true when the button should hide. A "lock" in the top activity's package of any of
     * the top three tasks means hide. Otherwise, if neither the circle menu's (id 2) nor the
     * settings window's (id 3) show intent carries data, the foreground package is compared with
     * every home-screen activity, and a match returns false; all other paths return true.
     */
    private boolean checkAnotherApp(Context context) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(3);

        if(runningTaskInfoList.isEmpty()){
            return false;
        } else {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
                ComponentName topActivity = runningTaskInfo.topActivity;
                String topActPkgName = topActivity.getPackageName();

                if (topActPkgName.toLowerCase().contains("lock")){
                    return true;
                }
            }
        }

        Intent intent = FloatingCircleMenuService.getShowIntent(getApplicationContext(), FloatingCircleMenuService.class, 2);

        // Data on either show intent skips the foreground check and leads to true.
        if (intent == null || intent.getData() == null) {
            Intent intent2 = FloatingSettingService.getShowIntent(getApplicationContext(), FloatingSettingService.class, 3);
            if (intent2 == null || intent2.getData() == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, the first process with foreground importance stands for
                    // the foreground app; if none is found, packageName stays null and nothing can
                    // match.
                    List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
                    String packageName = null;
                    for (ActivityManager.RunningAppProcessInfo taskInfo : tasks) {
                        if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            packageName = taskInfo.processName;
                            break;
                        }
                    }
                    // Queries every activity answering the home intent, so any installed home
                    // screen counts.
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_HOME);
                    PackageManager mPackageManager = getPackageManager();
                    List<ResolveInfo> appList = mPackageManager.queryIntentActivities(mainIntent, 0);
                    for (int i = 0; i < appList.size(); i++) {
                        ResolveInfo apl = appList.get(i);
                        if(packageName != null && packageName.equals(apl.activityInfo.packageName)){
                            return false;
                        }
                    }
                } else {
                    // Before Lollipop, the top activity of the first running task is used instead.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(5);
                    ComponentName currentTask = taskInfo.get(0).topActivity;

                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_HOME);
                    PackageManager mPackageManager = getPackageManager();
                    List<ResolveInfo> appList = mPackageManager.queryIntentActivities(mainIntent, 0);
                    for (int i = 0; i < appList.size(); i++) {
                        ResolveInfo apl = appList.get(i);
                        if(currentTask.getPackageName().equals(apl.activityInfo.packageName)){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Request code 0 and an identical explicit intent make every call refer to the same
     * PendingIntent, so stopAlarm can cancel it without the stored one.
     */
    private PendingIntent getFloatingPendingIntent() {
        Intent localIntent = new Intent(getApplicationContext(), FloatingLauncherService.class);
        localIntent.setAction(CHK_FOREGROUND_ACTIVITY);
        return PendingIntent.getService(getApplicationContext(), 0, localIntent, 0);
    }

    public void startAlarm() {
        BaseLog.d("TAG", "start alarm>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        if(mAlarmManager == null)	mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        mPendingIntent = getFloatingPendingIntent();
        // First delivery is immediate, then every 60 s of elapsed time; ELAPSED_REALTIME does not
        // wake the device.
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60 * 1000, mPendingIntent);
        // Starts checking at once rather than waiting for the alarm's delivery.
        resetTimer();
    }

    public void stopAlarm() {
        stopTimer();
        // Rebuilds the PendingIntent when startAlarm has not run in this instance.
        if(mAlarmManager != null && mPendingIntent != null)    mAlarmManager.cancel(mPendingIntent);
        else ((AlarmManager)getSystemService(ALARM_SERVICE)).cancel(getFloatingPendingIntent());
    }

    private void hideLauncher(int id) {
        hide(id);
    }

    private void showLauncher(int id) {
        show(id);
    }

    /**
     * Can be called repeatedly; it cancels the task and the Timer thread and nulls both so
     * resetTimer starts fresh.
     */
    private void stopTimer() {
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void resetTimer() {
        stopTimer();
        mTimerTask = new CheckAnotherAppTimerTask();
        mTimer = new Timer();
        // First check after one second, then every second.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * Any exception from the library update, for instance when the window is not attached, is
     * logged and not thrown.
     */
    @Override
    public void updateViewLayout(int id, StandOutLayoutParams params) {
        try {
            super.updateViewLayout(id, params);
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    /**
     * On CONFIGURATION_CHANGED, re-snaps window 1 with the current rotation, which rescales y in
     * setPosition when the rotation differs.
     */
    public class OrientationBroadcastReceiver extends BroadcastReceiver {
        private int configOrientation;
        private int windowServOrientation;
        private WindowManager wm;

        @Override
        public void onReceive(Context context, Intent intent) {
            configOrientation = context.getResources().getConfiguration().orientation;
            // Skipped when window 1 does not exist.
            if(getWindow(1) != null) setPosition(1, getWindow(1), ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
            switch (configOrientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    break;
                case Configuration.ORIENTATION_SQUARE:
                    break;
                case Configuration.ORIENTATION_UNDEFINED:
                    break;
                default:
                    break;
            }

            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowServOrientation = wm.getDefaultDisplay().getRotation();

            switch (windowServOrientation) {
                case Surface.ROTATION_0:
                    break;
                case Surface.ROTATION_90:
                    break;
                case Surface.ROTATION_180:
                    break;
                case Surface.ROTATION_270:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends ACTION_SERVICE_STOP to the given class; the effect depends on that class handling the
     * action, as this one does.
     */
    public static void stopLauncher(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(FloatingLauncherService.ACTION_SERVICE_STOP));
    }

    /**
     * Display size in pixels, using getWidth and getHeight before HONEYCOMB_MR2 and getSize after;
     * it returns (0, 0) when the window service or display is missing or an exception occurs.
     */
    @SuppressLint("NewApi")
    public Point getDisplaySize() {
        Point p = new Point();

        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                Display display = wm.getDefaultDisplay();

                if (display != null) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                        p.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(p);
                    }
                }
            }
        } catch(Exception ex) {
            BaseLog.e(ex);
        }

        return p;
    }
}
