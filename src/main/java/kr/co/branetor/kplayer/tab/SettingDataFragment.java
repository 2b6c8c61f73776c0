/*
 * Shows a switch for the "3g_view" setting and places a SettingPlayFragment in play_content_layout
 * below it. Turning the switch on first checks for an available mobile or WiMAX network. If none
 * is found it shows an alert and leaves the setting unsaved. Turning it off while not on Wi-Fi
 * broadcasts a player-close action before the false value is stored.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.view.Switch;

public class SettingDataFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	public static final String TAG = "setting_data";

	public SettingDataFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_data, container, false);

		Switch swt = (Switch) v.findViewById(R.id.view3g);
		swt.setOnCheckedChangeListener(this);

		try {
			// A missing stored value reads as false; a NotAttachedException here skips both this
			// restore and the nested fragment transaction below.
			swt.setChecked(getSetting().getBoolean("3g_view", false));
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			SettingPlayFragment playSetting = new SettingPlayFragment();
			// getFragmentManager() is called on this fragment; the tag "setting_play" lets the
			// play settings fragment be looked up later.
			ft.replace(R.id.play_content_layout, playSetting, "setting_play");
			ft.commit();
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
		return v;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		try {
			// Disabling still falls through to store false; the broadcast is sent only when the
			// activity reports no Wi-Fi.
			if (!isChecked) {
				if (!getBaseActivity().isWifi()) {
					sendStopPlayerBroadcast();
				}
			}
			if (isChecked) {
				ConnectivityManager cm = (ConnectivityManager) getBaseActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo infos[] = cm.getAllNetworkInfo();
				boolean dataNetworkUseable = false;

				// The labelled break leaves the whole loop at the first available mobile or WiMAX
				// entry, while the plain break below only leaves the switch. For example, [WIFI,
				// MOBILE unavailable] ends with false.
				loop: for (NetworkInfo info : infos) {
					switch (info.getType()) {
						case ConnectivityManager.TYPE_MOBILE:
						case ConnectivityManager.TYPE_WIMAX:
							if (info.isAvailable()) {
									dataNetworkUseable = true;
									break loop;
							}
							break;
						default:
							break;
					}
				}
				
				if (!dataNetworkUseable) {
					// The return skips storing true. On dismiss the switch is set back to false,
					// and that change can reach this listener again to store false.
					new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.data_3g_title).setMessage(R.string.data_alert)
						.setNeutralButton(R.string.comfirm, null)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									buttonView.setChecked(false);
								}
							}).show();
					return;
				}
			}
			getSetting().input("3g_view", isChecked);
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	private void sendStopPlayerBroadcast() throws NotAttachedException {
		// Receivers must register for exactly this action string to close the player.
		Intent intent = new Intent("kr.co.branetor.kplayer.tab.PLAYER_CLOSE");
		getBaseActivity().sendBroadcast(intent);
	}
}
