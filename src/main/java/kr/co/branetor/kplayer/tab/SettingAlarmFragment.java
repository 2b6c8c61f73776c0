/*
 * Settings screen for how long before a reserved program the alarm fires, with the user's
 * reservation list embedded when logged in. The lead time is stored in the app settings under
 * reservation_noti_before, defaulting to 1. TimeIndicator turns it into a minutes or hours label.
 * When the user is not logged in, a login dialog is shown, and the reservation list is added once
 * onSuccess reports the login.
 */
package kr.co.branetor.kplayer.tab;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.view.LoginDialog;
import kr.co.branetor.kplayer.view.LoginManager;

public class SettingAlarmFragment extends BaseFragment implements View.OnClickListener, LoginDialog.OnLoginFinishListener {
	public static final String TAG = "setting_alarm";
	TextView alarmText;
	private LoginManager loginManager;

	/**
	 * Wraps a lead time in minutes. Equality and hash use only the minute count, so a stored value
	 * can be matched against the preset list.
	 */
	class TimeIndicator {
		int mMins;

		TimeIndicator(int mins) {
			mMins = mins;
		}

		@Override
		public int hashCode() {
			return 31 + mMins;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TimeIndicator other = (TimeIndicator) obj;
			if (mMins != other.mMins)
				return false;
			return true;
		}

		@Override
		public String toString() {
			// Values below 60 use the minutes label; others use whole hours by integer division.
			// For example, 30 gives the minutes label with 30, and 90 gives the hours label with
			// 1.
			return mMins < 60 ? getString(R.string.setting_alarm_mins_before, mMins) : getString(
					R.string.setting_alarm_hours_before, mMins / 60);
		}
	}

	/**
	 * Choices offered in the time dialog; their array index is the selected position given to the
	 * single-choice list.
	 */
	TimeIndicator[] indicators = new TimeIndicator[] {
			new TimeIndicator(1),
			new TimeIndicator(5),
			new TimeIndicator(10),
			new TimeIndicator(30),
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_alarm, container, false);

		view.findViewById(R.id.timeSetbutton).setOnClickListener(this);
		alarmText = (TextView) view.findViewById(R.id.alarmText);

		// NotAttachedException from the base-class helpers is only logged; the inflated view is
		// still returned.
		try {
			readSetting();

			loginManager = getLoginManager();
			if (loginManager.isLogin()) {
				addReservationFragment();
			} else {
				showLoginDialog(this);
			}
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}

		return view;
	}

	public void addReservationFragment(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace rather than add keeps one reservation fragment in the container, whether this
		// runs from onCreateView or after a login.
		ft.replace(R.id.reservation_content_layout, new MyKReservationFragment(), "my_k_reservation");
		ft.commit();
	}

	@Override
	public void showLoginDialog(LoginDialog.OnLoginFinishListener l) throws NotAttachedException {
		getBaseActivity().showLoginDialog(l);
	}

	private void readSetting() throws NotAttachedException {
		int time = getSetting().getInt("reservation_noti_before", 1);
		TimeIndicator ti = new TimeIndicator(time);
		alarmText.setText(ti.toString());
	}

	private void showTimeSetDialog() throws NotAttachedException {
		int time = getSetting().getInt("reservation_noti_before", 1);
		TimeIndicator ti = new TimeIndicator(time);

		// The selection stays on the first preset when the stored value matches none; a stored 15,
		// for example, selects 1.
		int pos = 0;
		for (int i = 0; i < indicators.length; i++) {
			if (ti.equals(indicators[i])) {
				pos = i;
				break;
			}
		}

		new KAlertDialog.Builder(getBaseActivity())
				.setSingleChoiceItems(new ArrayAdapter<TimeIndicator>(
						getBaseActivity(), R.layout.default_single_choice_item,
						indicators), pos, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Saves the picked preset, refreshes the label from the settings, then
							// asks the application to update its alarm list.
							TimeIndicator ti = indicators[which];
							getSetting().input("reservation_noti_before", ti.mMins);
							readSetting();
							getMainApplication().updateAlarmList();

						} catch (NotAttachedException e) {
							BaseLog.e(e);
						}

					}

				}).setNegativeButton(android.R.string.cancel, null).show(getChildFragmentManager(), "time_set");

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.timeSetbutton:
					showTimeSetDialog();
					break;
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}

	}

	/**
	 * Runs after a login started from onCreateView succeeds; onFail does nothing.
	 */
	@Override
	public void onSuccess() {
		addReservationFragment();
	}

	@Override
	public void onFail() {
	}
}
