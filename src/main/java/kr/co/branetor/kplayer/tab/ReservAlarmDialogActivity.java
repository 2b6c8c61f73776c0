/*
 * Shows a confirmation dialog over the lock screen, either for a reserved program alarm passed as
 * a serialized Alarm extra or, when no alarm with a channel code is present, for a push message.
 * The alarm path compares the program's scheduled start with the current time and finishes
 * silently if it has passed; otherwise a yes answer plays the channel once dismissed. Playback
 * goes through mAlarm when the main activity exists, and through AlarmServiceBindWait when mAlarm
 * is still null. Without a main activity, it starts IntroActivity or fires a view intent instead.
 * The dialog's dismiss callback ends the activity, except while waiting for mAlarm on the alarm
 * path.
 */
package kr.co.branetor.kplayer.tab;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import java.util.Calendar;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.time.KCalendarGetter;

public class ReservAlarmDialogActivity extends BaseActivity {

    public static final String EXTRA_ALARM = "alarm";
    public static final String EXTRA_REST_TIME = "rest_time";
    public static final String EXTRA_PUSH_MSG = "disaster_push_msg";
    public static final String EXTRA_PUSH_GUBUN = "gubun";

    Alarm mAlarmDTO;
    String disasterPushMsg;
    String gubun;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardLock kl = km.newKeyguardLock("keyguard");
        kl.disableKeyguard();
        kl.reenableKeyguard();

        getWindow().addFlags(
                LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON
        );

        mAlarmDTO = (Alarm) getIntent().getSerializableExtra(EXTRA_ALARM);
        // The default is 60000 ms, one minute; the value is only divided into whole minutes for
        // the log and message, e.g. 300000 becomes 5.
        int time = getIntent().getIntExtra(EXTRA_REST_TIME, 1000 * 60);
        disasterPushMsg = getIntent().getStringExtra(EXTRA_PUSH_MSG);
        gubun = getIntent().getStringExtra(EXTRA_PUSH_GUBUN);
        // With this default the push branch below is taken for any intent that lacks an alarm with
        // a channel code.
        if (disasterPushMsg == null) disasterPushMsg = "test";

        if (mAlarmDTO != null && mAlarmDTO.getChannelCode() != null) {
            // Joins the first 8 characters of the date with the first 4 of the start time into the
            // 12-character yyyyMMddHHmm form; shorter strings throw
            // StringIndexOutOfBoundsException.
            String time1 = mAlarmDTO.getProgrammingDate().substring(0, 8) + mAlarmDTO.getProgrammingStartTime().substring(0, 4);

            Calendar sche = KCalendarGetter.parseText("yyyyMMddHHmm", time1);
            Calendar now = KCalendarGetter.getInstance();
            // Negative means the start has already passed; the minute values logged below truncate
            // toward zero, so -90000 ms logs as -1.
            long dt = sche.getTimeInMillis() - now.getTimeInMillis();

            if (dt < 0) {
                BaseLog.writeAlarmLog("showDialogFail :: title = " + mAlarmDTO.getProgramTitle() + ", time = " + time1 + ", dt = " + (dt/(60 * 1000)) + ", requested dt = " + (time/(60 * 1000)));
                finish();
            } else {
                BaseLog.writeAlarmLog("showDialogSuccess :: title = " + mAlarmDTO.getProgramTitle() + ", time = " + time1 + ", dt = " + (dt/(60 * 1000)) + ", requested dt = " + (time/(60 * 1000)));
                new KAlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.reserv_alarm_text, (time / (60 * 1000)), mAlarmDTO.getProgramTitle()) )
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the yes button sets this; the dismiss listener runs for
                                // every close, so no or back leaves watch false and just finishes.
                                watch = true;
                            }

                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (watch) {
                                    if (MainApp.app.mainActivity != null) {
                                        try {
                                            // The return skips finish() so the activity stays up
                                            // while the task polls; neither this branch nor the
                                            // task calls finish() afterwards.
                                            if (mAlarm == null) {
                                                // keep the activity alive until the alarm service is bound
                                                new AlarmServiceBindWait().execute();
                                                return;
                                            } else {
                                                mAlarm.playChannel(mAlarmDTO.getChannelCode());
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        // With no main activity, the channel code is handed to
                                        // IntroActivity under the "play_channel_code" extra rather
                                        // than played here.
                                        Intent intent = new Intent(ReservAlarmDialogActivity.this, IntroActivity.class);
                                        intent.putExtra("play_channel_code", mAlarmDTO.getChannelCode());
                                        startActivity(intent);
                                    }
                                }
                                finish();
                            }
                        })
                        .show(getSupportFragmentManager(), "reserv_alarm");
            }
        } else if(disasterPushMsg != null) {

            new KAlertDialog.Builder(this)
                    .setTitle(getString(R.string.reserv_str1))
                    .setMessage(disasterPushMsg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only gubun "001" or "002" leads to playback of channel "81"; any
                            // other value, including null, just opens IntroActivity when there is
                            // no main activity.
                            if("001".equals(gubun) || "002".equals(gubun)) {
                                if (MainApp.app.mainActivity != null) {
                                    try {
                                        if (mAlarm == null) {
                                            // No return here, because clicking yes dismisses the
                                            // dialog and the dismiss listener finishes the
                                            // activity while the task keeps polling.
                                            new AlarmServiceBindWait().execute();
                                        } else {
                                            mAlarm.playChannel("81");
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // Without a main activity, the channel is requested through an
                                    // ACTION_VIEW intent on this playerk URI instead of
                                    // IntroActivity.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("playerk://L/81"));
                                    startActivity(intent);
                                }
                            }else{
                                if (MainApp.app.mainActivity == null) {
                                    Intent intent = new Intent(ReservAlarmDialogActivity.this, IntroActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }

                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show(getSupportFragmentManager(), "pushDialog");
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Set on the UI thread by the yes click and read by the dismiss listener; it starts false, so
     * a dialog closed any other way never plays.
     */
    boolean watch = false;

    /**
     * Sleeps in 100 ms steps on a background thread until mAlarm becomes non-null, ignoring
     * interrupts, so it loops for as long as mAlarm stays null.
     */
    class AlarmServiceBindWait extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // poll until the alarm service connection is available
            while (mAlarm == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after polling ends, so mAlarm is non-null here; it plays the
            // alarm's channel when there is one, else "81", matching the push path.
            if (mAlarmDTO != null && mAlarmDTO.getChannelCode() != null) mAlarm.playChannel(mAlarmDTO.getChannelCode());
            else mAlarm.playChannel("81");
        }

    }

    private String getString(String format, long minutes, String programTitle){
        return null;
    }

}
