/*
 * Settings screen with one switch for the simple (accessibility) mode, stored in the setting as
 * the boolean accessibility. Toggling the switch saves the value and passes it to MainActivity.
 * Switching it on also starts playback of the default channel through MainActivity. The back
 * button forwards to the activity's back handling.
 */
package kr.co.branetor.kplayer.tab.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.Switch;

public class SettingSimpleModeFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = "SettingSimpleModeFragment";
    private Switch mSimpleModeSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_simple_mode, container, false);
        try {

            // The layout's own title bar is hidden, while its back button still gets a click
            // handler.
            v.findViewById(R.id.title_bar).setVisibility(View.GONE);
            v.findViewById(R.id.backButton).setOnClickListener(this);

            // The switch defaults to off when no accessibility value has been saved yet.
            boolean isSimpleMode = getSetting().getBoolean("accessibility", false);
            mSimpleModeSwitch = (Switch) v.findViewById(R.id.simple_on_off_switch);
            mSimpleModeSwitch.setChecked(isSimpleMode);
            // The listener is attached after setChecked, so loading the saved state neither writes
            // it back nor starts playback.
            mSimpleModeSwitch.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            BaseLog.e(e);
        }
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.simple_on_off_switch:
                try {
                    getSetting().input("accessibility", isChecked);
                    ((MainActivity) getActivity()).setAccessibiltyMode(isChecked);
                    if (isChecked && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).defaultChannelPlay(null);
                    }
                } catch (BaseFragment.NotAttachedException e) {
                    // A NotAttachedException stops the remaining steps of the toggle and is only
                    // printed.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.backButton:
                    // Behaves as if the system back key were pressed in the hosting activity.
                    getBaseActivity().onBackPressed();
                    break;

            }
        } catch (BaseFragment.NotAttachedException e) {
            BaseLog.e(e);
        }
    }
}
