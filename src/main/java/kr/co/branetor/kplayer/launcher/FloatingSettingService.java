/*
 * Runs a full-screen, semi-transparent StandOut floating panel where the user switches the
 * floating launcher on or off, refreshes the launcher items, or dismisses the panel. Another
 * window shows it by sending REQUEST_SHOW_SETTING data. That starts a one-second repeating alarm,
 * whose ticks come back through onStartCommand, and a screen-off receiver. Each tick hides the
 * panel when checkAnotherApp sees a lock screen or a non-launcher app in front, and screen-off
 * hides it as well. hideSetting always stops the alarm before hiding, and onDestroy also
 * unregisters the receiver. The OK button saves the switch state to the app settings and then
 * starts or stops FloatingLauncherService.
 */
package kr.co.branetor.kplayer.launcher;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.Switch;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatingSettingService extends StandOutWindow implements View.OnClickListener, LauncherParam.LauncherSaveListener {

    /**
     * Action carried by the alarm's PendingIntent; onStartCommand compares against it to tell
     * alarm ticks apart from other service starts.
     */
    public final String SETTING_FOREGROUND = "SETTING_FOREGROUND";
    private Switch aSwitch;
    /**
     * isChecked is the saved launcher-use flag, read each time the view is built; mAlarmManager is
     * fetched lazily by startAlarm and reused afterwards.
     */
    private boolean isChecked;    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    /**
     * Set only by setScreenOnOffReceiver, so onDestroy unregisters only a receiver that was
     * actually registered; unregistering an unregistered receiver throws IllegalArgumentException.
     */
    private boolean mReceiverRegistered;

    @Override
    public void onDestroy() {
        // The alarm targets this service through PendingIntent.getService, so a tick left running
        // would start the service again after it is destroyed.
        stopAlarm();
        if (mReceiverRegistered) {
            unregisterReceiver(ScreenOnOffReceiver);
            mReceiverRegistered = false;
        }
        super.onDestroy();
    }


    BroadcastReceiver ScreenOnOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter registered in setScreenOnOffReceiver holds only ACTION_SCREEN_OFF, so
            // this check matches every delivered intent.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                hideSetting();
            }
        }
    };

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public int getAppIcon() {
        return 0;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the returned view is the StandOut frame itself, and the lookups
        // below search within it.
        View view = inflater.inflate(R.layout.popup_launcher_setting, frame, true);
        View dialog_layout = view.findViewById(R.id.dialog_layout);
        // Translucent black backdrop; with the MATCH_PARENT params from getParams it dims the
        // whole screen behind the panel.
        dialog_layout.setBackgroundColor(Color.parseColor("#94000000"));
        TextView info = (TextView) view.findViewById(R.id.launcher_info);
        info.setText(getApplicationContext().getString(R.string.quick_menu_info));
        View setting_layout = view.findViewById(R.id.setting_layout);
        int dimension = (int) getApplicationContext().getResources().getDimension(R.dimen.launcher_setting_dialog_padding);
        setting_layout.setPadding(dimension, 0, dimension, 0);
        // Both the backdrop and the panel get this listener. onClick does nothing for
        // setting_layout, so taps on the panel are swallowed while taps on the backdrop fall to
        // the default case and hide the panel.
        dialog_layout.setOnClickListener(this);
        setting_layout.setOnClickListener(this);
        view.findViewById(R.id.launch_ok_button).setOnClickListener(this);
        view.findViewById(R.id.launch_cancel_button).setOnClickListener(this);
        view.findViewById(R.id.launcher_update).setOnClickListener(this);
        aSwitch = (Switch) view.findViewById(R.id.auto_login_toggle);
        // The switch starts from the stored setting and is only written back when OK is pressed;
        // Cancel discards any toggling.
        isChecked = MainApp.app.getSetting().getLauncherUse();
        aSwitch.setChecked(isChecked);

    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Full width and height at position 0,0, so the backdrop covers the screen and catches
        // outside taps.
        StandOutLayoutParams params = new StandOutLayoutParams(id, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.MATCH_PARENT, 0, 0);
        return params;
    }

    @Override
    public int getFlags(int id) {
        return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The superclass handles StandOut's own intent actions first; this method then only looks
        // at alarm ticks.
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();

            if (SETTING_FOREGROUND.equals(action)){
                // On a tick, hide when a lock screen or another foreground app is detected; 3 is
                // the FLOATING_SETTING_SERVICE window id.
                if (checkAnotherApp(getApplicationContext())){
                    stopAlarm();
                    hide(3);
                }
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        super.onReceiveData(id, requestCode, data, fromCls, fromId);
        if (requestCode == LauncherParam.REQUEST_SHOW_SETTING) {
            // The order is show, start the one-second polling, then watch for screen-off; every
            // later hide path runs through stopAlarm.
            show(LauncherParam.FLOATING_SETTING_SERVICE);
            startAlarm();
            setScreenOnOffReceiver();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.setting_layout:
                break;

            case R.id.launcher_update:
                // The listener is registered before the refresh starts so that the save result
                // reaches resultLauncherSave. The panel stays open during the refresh.
                LauncherParam.setLauncherSaveListener(this);
                LauncherParam.upDateLauncherItem();
                break;

            case R.id.launch_ok_button:
                // The choice is persisted before the launcher service is started or stopped, so
                // that service reads the new value.
                MainApp.app.getSetting().setLauncherUse(aSwitch.isChecked());
                if (aSwitch.isChecked()) {
                    startService(new Intent(this, FloatingLauncherService.class).setAction("ACTION_ALARM_START"));
                } else {
                    FloatingLauncherService.stopLauncher(this, FloatingLauncherService.class);
                }
                hideSetting();
                break;
            default:
                hideSetting();
                break;
        }
    }

    @Override
    public void resultLauncherSave(boolean isSaveItems) {
        if (isSaveItems) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.quick_menu_update_success_info), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.quick_menu_update_fail_info), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * PendingIntent that sends SETTING_FOREGROUND to this service. Request code 0 and flags 0 make
     * an equal intent map to the same PendingIntent, so stopAlarm can rebuild it to cancel.
     */
    private PendingIntent getFloatingPendingIntent() {
        Intent localIntent = new Intent(getApplicationContext(), FloatingSettingService.class);
        localIntent.setAction(SETTING_FOREGROUND);
        return PendingIntent.getService(getApplicationContext(), 0, localIntent, 0);
    }

    public void startAlarm() {
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        mPendingIntent = getFloatingPendingIntent();
        // The first tick fires immediately and then every 1000 ms. ELAPSED_REALTIME does not wake
        // the device, so ticks wait while it sleeps.
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000, mPendingIntent);
    }

    public void stopAlarm() {
        // If startAlarm never ran in this instance, for example after the service was recreated,
        // an equal PendingIntent is rebuilt; AlarmManager.cancel matches by intent equality, so
        // the old alarm is still cancelled.
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
        } else {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(getFloatingPendingIntent());
        }
    }

    private void setScreenOnOffReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(ScreenOnOffReceiver, intentFilter);
        mReceiverRegistered = true;
    }

    // True when a lock screen task is running, or the top task is not a launcher and some process is in the foreground
    private boolean checkAnotherApp(Context context) {
        boolean result = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than the three most recent tasks; an empty list leaves the result
        // false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(3);
        if (!runningTaskInfoList.isEmpty()) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
                ComponentName topActivity = runningTaskInfo.topActivity;
                String topActPkgName = topActivity.getPackageName();
                // A task whose top package name contains "lock" (case-insensitive) ends the check
                // at once with true.
                if (topActPkgName.toLowerCase().contains("lock")) {
                    return true;
                }
            }
            // Index 0 is the top task; when its package contains "launcher" the result stays
            // false, so the panel stays over the home screen.
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            String topActPkgName = topActivity.getPackageName();
            if (!topActPkgName.toLowerCase().contains("launcher")) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
                    // The first process marked IMPORTANCE_FOREGROUND is enough to return true.
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void hideSetting() {
        // The alarm stops first so that no queued tick checks again after the window is hidden.
        stopAlarm();
        hide(LauncherParam.FLOATING_SETTING_SERVICE);
    }

}
