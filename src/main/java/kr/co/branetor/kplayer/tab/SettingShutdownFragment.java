/*
 * Runs a sleep timer screen: the user picks hours and minutes on two wheels, and the fragment asks
 * the alarm binder to fire that long after now. A background thread posts TIME_UPDATE every 500
 * ms, and the handler turns each tick into a remaining time. The handler then shows either the
 * picker or a countdown drawn as digit images. mAlarm is shared by the handler and the click code:
 * it stays null until the first tick fetches it from the activity, and until then the set and
 * cancel buttons leave the alarm alone. onCreateView starts the thread, and onDestroy stops it.
 */
package kr.co.branetor.kplayer.tab;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KAlertDialog;

public class SettingShutdownFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "setting_shutdown";


    /**
     * Starts null and is filled in by the first TIME_UPDATE tick, so a click that comes before
     * that tick skips setAlarm and reset.
     */
    private KAlarmService.AlarmBinder mAlarm;

    /**
     * Wheel upper bounds; the adapters return these plus one, so 0..4 hours and 0..59 minutes can
     * be chosen.
     */
    public static final int SET_MAX_HOUR = 4;
    public static final int SET_MAX_MIN = 59;

    View timeSetLayout;
    WheelView hourWheel;
    WheelView minWheel;
    TextView restTime;

    View cancelButton;

    /**
     * Two digit images each for hours, minutes and seconds, filled by setRestImage from an
     * "HH:MM:SS" string.
     */
    ImageView hour01;
    ImageView hour02;
    ImageView min01;
    ImageView min02;
    ImageView sec01;
    ImageView sec02;

    View restTimeLayout;

    public static final int TIME_UPDATE = 10;

    /**
     * One thread per fragment instance; a Thread can be started only once, so onCreateView starts
     * it only while it is still NEW.
     */
    final TimeUpdateThread thread = new TimeUpdateThread();

    /**
     * Each tick gets the remaining milliseconds and switches the visible layouts, so the screen
     * follows the alarm without a callback from the service.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case TIME_UPDATE:

                        long rest;
                        // A stored time already in the past gives a negative difference, which is
                        // clamped to 0. The binder fetched here is used by every later tick
                        // instead of the setting.
                        if (mAlarm == null) {
                            // 알람 서비스가 아직 없으면 저장된 종료 시각으로 남은 시간을 계산한다.
                            long time = getSetting().getLong("shutdown_time", 0);
                            rest = time - System.currentTimeMillis();
                            if (rest < 0)
                                rest = 0;
                            mAlarm = getBaseActivity().getAlarm();
                        } else {
                            rest = mAlarm.getRestTime();
                        }

                        // Countdown mode shows only the cancel button and the digit images; for
                        // example 3,725,000 ms is formatted as "01:02:05".
                        if (rest > 0) {
                            restTime.setVisibility(View.GONE);
                            timeSetLayout.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                            restTimeLayout.setVisibility(View.VISIBLE);

                            String time = formatRest(rest);

                            restTime.setText(time);

                            setRestImage(time);

                        } else {
                            // With nothing left to count, the picker returns and the countdown
                            // views are hidden.
                            timeSetLayout.setVisibility(View.VISIBLE);
                            restTime.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            restTimeLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                BaseLog.e(e);
            }
        }
    };

    /**
     * Relies on formatRest producing three colon-separated fields of at least two characters each;
     * only the first two characters of each field are drawn.
     */
    private void setRestImage(String rest) {
        String[] r = rest.split(":");
        String hour = r[0];
        setImage(hour01, hour.substring(0, 1));
        setImage(hour02, hour.substring(1, 2));

        String min = r[1];
        setImage(min01, min.substring(0, 1));
        setImage(min02, min.substring(1, 2));

        String sec = r[2];
        setImage(sec01, sec.substring(0, 1));
        setImage(sec02, sec.substring(1, 2));
    }

    /**
     * Digits 1 to 9 map to their drawables; 0, any other value or text that does not parse all
     * show img_time0.
     */
    private void setImage(ImageView img, String number) {
        try {
            Integer i = Integer.parseInt(number);
            switch (i) {
                case 1:
                    img.setImageResource(R.drawable.img_time1);
                    break;
                case 2:
                    img.setImageResource(R.drawable.img_time2);
                    break;
                case 3:
                    img.setImageResource(R.drawable.img_time3);
                    break;
                case 4:
                    img.setImageResource(R.drawable.img_time4);
                    break;
                case 5:
                    img.setImageResource(R.drawable.img_time5);
                    break;
                case 6:
                    img.setImageResource(R.drawable.img_time6);
                    break;
                case 7:
                    img.setImageResource(R.drawable.img_time7);
                    break;
                case 8:
                    img.setImageResource(R.drawable.img_time8);
                    break;
                case 9:
                    img.setImageResource(R.drawable.img_time9);
                    break;
                default:
                    img.setImageResource(R.drawable.img_time0);
                    break;
            }
        } catch (Exception e) {
            img.setImageResource(R.drawable.img_time0);
        }
    }

    @SuppressLint("DefaultLocale")
    private String formatRest(long ms) {
        long hours = ms / (60 * 60 * 1000);
        long rem = ms % (60 * 60 * 1000);
        long minutes = rem / (60 * 1000);
        rem = rem % (60 * 1000);
        long seconds = rem / 1000;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_shutdown, container, false);

        timeSetLayout = v.findViewById(R.id.timeSetLayout);

        hourWheel = (WheelView) v.findViewById(R.id.hourWheel);
        // Labels hours 0..SET_MAX_HOUR as plain numbers and reuses convertView when the wheel
        // offers one; the cast assumes wheel_item's root is a TextView.
        hourWheel.setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                return SET_MAX_HOUR + 1;
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                try {

                    if (convertView == null) {
                        convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.wheel_item, parent,
                                false);
                    }

                    TextView hourView = (TextView) convertView;

                    hourView.setText(index + "");

                } catch (NotAttachedException e) {
                    BaseLog.e(e);
                }
                return convertView;
            }
        });
        // Preselects index 1, that is one hour.
        hourWheel.setCurrentItem(1);

        minWheel = (WheelView) v.findViewById(R.id.minWheel);
        // Same as the hour adapter, but minutes are zero-padded, so 5 shows as "05".
        minWheel.setViewAdapter(new AbstractWheelAdapter() {

            @Override
            public int getItemsCount() {
                return SET_MAX_MIN + 1;
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                try {

                    if (convertView == null) {
                        convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.wheel_item, parent,
                                false);
                    }
                    TextView hourView = (TextView) convertView;

                    hourView.setText(String.format("%02d", index));

                } catch (NotAttachedException e) {
                    BaseLog.e(e);
                }
                return convertView;
            }
        });

        v.findViewById(R.id.timeSetbutton).setOnClickListener(this);

        restTime = (TextView) v.findViewById(R.id.restTime);
        cancelButton = v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        hour01 = (ImageView) v.findViewById(R.id.hour01);
        hour02 = (ImageView) v.findViewById(R.id.hour02);

        min01 = (ImageView) v.findViewById(R.id.min01);
        min02 = (ImageView) v.findViewById(R.id.min02);

        sec01 = (ImageView) v.findViewById(R.id.sec01);
        sec02 = (ImageView) v.findViewById(R.id.sec02);

        restTimeLayout = v.findViewById(R.id.restTimeLayout);

        // Only part of the layout is set here; the first tick decides the final visibility of
        // every section.
        restTime.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        if (thread.getState() == Thread.State.NEW)
            thread.start();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeSetbutton:
                int hour = hourWheel.getCurrentItem();
                int mins = minWheel.getCurrentItem();
                // Duration in minutes: 1 hour and 30 minutes gives 90, which is 5,400,000 ms after
                // now. The largest value, 299 minutes, is 17,940,000 ms and still fits the int
                // arithmetic.
                int time = hour * 60 + mins;
                if (mAlarm != null)
                    mAlarm.setAlarm(System.currentTimeMillis() + time * 60 * 1000);
                break;
            case R.id.cancelButton:
                if (mAlarm != null)
                    mAlarm.reset();
                // Refreshes at once so the picker comes back without waiting up to 500 ms for the
                // thread.
                mHandler.sendEmptyMessage(TIME_UPDATE);
                break;
        }
    }

    /**
     * Preset durations in minutes offered by showTimeSetDialog.
     */
    TimeIndicator[] indicators = {new TimeIndicator(10), new TimeIndicator(30), new TimeIndicator(60), new TimeIndicator(120)};

    /**
     * Shows the presets as a single-choice list with the first one checked. On OK, which is used
     * as an index into indicators, and any exception from that lookup or from setAlarm leads to
     * mAlarm.reset().
     */
    private void showTimeSetDialog() throws NotAttachedException {
        new KAlertDialog.Builder(getBaseActivity())
                .setSingleChoiceItems(new ArrayAdapter<TimeIndicator>(getBaseActivity(), R.layout.default_single_choice_item, indicators)
                        , 0, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (mAlarm != null) {
                                TimeIndicator ti = indicators[which];
                                mAlarm.setAlarm(System.currentTimeMillis() + ti.mMins * 60 * 1000);
                            }
                        } catch (Exception e) {
                            if (mAlarm != null)
                                mAlarm.reset();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show(getChildFragmentManager(), "time_set");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the loop flag, so the thread ends after its current sleep, up to 500 ms
        // later.
        thread.kill();
    }

    class TimeIndicator {
        int mMins;

        TimeIndicator(int mins) {
            mMins = mins;
        }

        @Override
        public String toString() {
            // Values under 60 are shown in minutes; the rest use integer hours, so 120 shows as 2
            // hours.
            return mMins < 60 ? getString(R.string.setting_shutdown_mins_later, mMins) : getString(R.string.setting_shutdown_hours_later, mMins / 60);
        }
    }

    /**
     * Posts TIME_UPDATE and sleeps 500 ms, over and over, until kill clears alive. The flag is
     * volatile so a write from another thread is seen, and interrupts are ignored, so only kill
     * ends the loop.
     */
    class TimeUpdateThread extends Thread {
        volatile boolean alive = true;

        @Override
        public void run() {
            super.run();
            while (alive) {
                mHandler.sendEmptyMessage(TIME_UPDATE);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }

        public void kill() {
            alive = false;
        }
    }


}
