/*
 * Shows how far the clock has moved through a start–end window given as "HHMM" strings, counting
 * both max and progress in seconds from the start. setTime stores the window and computes at once;
 * while the bar is attached, the autoUpdate runnable repeats the computation every INTERVAL and
 * reschedules itself only while the attached flag is set.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.time.KCalendarGetter;

import org.jdom.IllegalDataException;

public class AutoUpdateProgressBar extends ProgressBar {
	/**
	 * Refresh period: 5 × 60 × 1000 = 300000 ms, five minutes.
	 */
	protected static final long INTERVAL = 5 * 60 * 1000;
	String startTime, endTime;
	boolean atttached;

	public AutoUpdateProgressBar(Context context) {
		this(context, null);
	}

	public AutoUpdateProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Widget_ProgressBar);
	}

	public AutoUpdateProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	protected void updateTime() {
		if (startTime == null || endTime == null) {
			return;
		}
		// Parse errors, the range checks thrown below and a missing parent or label view all end
		// in the empty catch.
		try {
			Calendar currTime = KCalendarGetter.getInstance();
			int sHour = Integer.parseInt(startTime.substring(0, 2));
			int sMin = Integer.parseInt(startTime.substring(2, 4));
			int eHour = Integer.parseInt(endTime.substring(0, 2));
			int eMin = Integer.parseInt(endTime.substring(2, 4));

			int cHour = currTime.get(Calendar.HOUR_OF_DAY);
			// Hours of 24 or more mean the next day: for start "2300", end "2530" and clock 01:10,
			// hour 1 becomes 25, so max = 91800 − 82800 = 9000 and progress = 90600 − 82800 =
			// 7800.
			if ((sHour >= 24 || eHour >= 24) && cHour < sHour) {
				cHour += 24;
			}
			int cMin = currTime.get(Calendar.MINUTE);
			int sSecOfDay = sMin * 60 + sHour * 60 * 60;
			int eSecOfDay = eMin * 60 + eHour * 60 * 60;
			int cSecOfDay = cMin * 60 + cHour * 60 * 60;

			int dSec = eSecOfDay - sSecOfDay;
			int progress = cSecOfDay - sSecOfDay;
			// These checks throw before setMax, so a reversed window or a clock before the start
			// leaves the bar at its last values.
			if (dSec < 0) {
				throw new IllegalDataException("End Time is less than Start Time. [startTime = " + startTime
						+ ", endTime = " + endTime + "]");
			} else if (progress < 0) {
				throw new IllegalDataException("Current Time is less than Start Time. [startTime = " + startTime
						+ ", currentTime = " + String.format("%02d%02d", cHour, cMin) + "]");
			}
			setMax(dSec);
			setProgress(progress);
			// The labels are looked up in the parent, so the bar must sit directly inside a view
			// holding R.id.startTime and R.id.endTime.
			View parent = (View) getParent();
			TextView startTimeView = (TextView) parent.findViewById(R.id.startTime);
			TextView endTimeView = (TextView) parent.findViewById(R.id.endTime);

			startTimeView.setText(
					String.format("%02d:%02d:%02d", sHour % 24, sMin, 0)
					);
			endTimeView.setText(
					String.format("%02d:%02d:%02d", eHour % 24, eMin, 0)
				);

		} catch (Exception e) {

		}
	}

	public void setTime(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		updateTime();
	}

	Runnable autoUpdate = new Runnable() {
		@Override
		public void run() {
			updateTime();
			// After detach the flag is false, so the one callback still queued runs once more and
			// then stops rescheduling.
			if (atttached) {
				postDelayed(autoUpdate, INTERVAL);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		atttached = true;
		postDelayed(autoUpdate, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		atttached = false;
	}
}
