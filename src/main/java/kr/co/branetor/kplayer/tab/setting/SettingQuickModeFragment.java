/*
 * Settings screen for the floating quick launcher, with an on/off switch tied to the launcher-use
 * setting and a button that refreshes the launcher items. Turning the switch on saves the choice
 * and runs a LauncherTask. The task shows a progress dialog, stores the launcher list URL from the
 * environment's API table, downloads the items, saves them through LauncherParam and then starts
 * FloatingLauncherService. Turning the switch off stops that service. The refresh button registers
 * this fragment with LauncherParam, and resultLauncherSave reports the outcome as a toast.
 */
package kr.co.branetor.kplayer.tab.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.LauncherItemList;
import kr.co.branetor.kplayer.launcher.FloatingLauncherService;
import kr.co.branetor.kplayer.launcher.LauncherParam;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.Switch;

public class SettingQuickModeFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, LauncherParam.LauncherSaveListener {
    public static final String TAG = "SettingQuickModeFragment";

    private Switch mSimpleModeSwitch;
    /**
     * At most one task is held. Switching on again cancels the previous task before starting
     * another.
     */
    private LauncherTask launcherTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_quick_mode, container, false);
        try {

            boolean isChecked = MainApp.app.getSetting().getLauncherUse();
            mSimpleModeSwitch = (Switch) v.findViewById(R.id.simple_on_off_switch);
            // The switch is set before its listener is attached, so restoring the saved state does
            // not start the launcher task.
            mSimpleModeSwitch.setChecked(isChecked);
            mSimpleModeSwitch.setOnCheckedChangeListener(this);
            v.findViewById(R.id.launcher_update).setOnClickListener(this);
        } catch (Exception e) {
            BaseLog.e(e);
        }
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            switch (buttonView.getId()) {
                case R.id.simple_on_off_switch:
                    // The setting is saved before branching, so it matches the switch whether or
                    // not the task later succeeds.
                    MainApp.app.getSetting().setLauncherUse(mSimpleModeSwitch.isChecked());
                    if (mSimpleModeSwitch.isChecked()) {
                        if (launcherTask != null) {
                            launcherTask.cancel(true);
                            launcherTask = null;
                        }
                        launcherTask = new LauncherTask();
                        launcherTask.execute();
                    } else {
                        FloatingLauncherService.stopLauncher(getBaseActivity(), FloatingLauncherService.class);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.launcher_update:
                    // Registering first ensures that resultLauncherSave receives the outcome of
                    // this update.
                    LauncherParam.setLauncherSaveListener(this);
                    LauncherParam.upDateLauncherItem();
                    break;

            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }


    @Override
    public void resultLauncherSave(boolean isSaveItems) {
        // The result can arrive after the fragment has left its activity, and then there is
        // nothing to show a toast on.
        if (getActivity() == null) {
            return;
        }
        if (isSaveItems) {
            Toast.makeText(getActivity(), getString(R.string.quick_menu_update_success_info), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.quick_menu_update_fail_info), Toast.LENGTH_SHORT).show();
        }
    }

    class LauncherTask extends AsyncTask<Void, Void, Boolean> {
        private KProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = KProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.progress_loding), false, false, getChildFragmentManager(), "progressDialog");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The task returns false only when an exception is thrown. A missing result or a null
            // item list still counts as success and simply saves nothing.
            boolean b = true;
            try {
                DataGetter dg = MainApp.app.getDataGetter();
                IClientInitInfo.ApiUrl api = (IClientInitInfo.ApiUrl) AppEnvironmentFactory.getDefaultEnvironment().getUrlGetter().getKApi().get("launcher_app_list");
                String launcherUrl = api.getUrl();
                // The launcher list URL is written to the setting under launcher_url before
                // getLauncherItemInfo runs.
                MainApp.app.getSetting().input("launcher_url", launcherUrl);
                HttpResultDTO<LauncherItemList> launcherResult = dg.getLauncherItemInfo();
                if (launcherResult != null && launcherResult.getObject() != null) {
                    LauncherItemList launcherList = launcherResult.getObject();
                    if (launcherList != null && launcherList.getLauncherItem() != null) {
                        LauncherParam.saveItems(launcherList.getLauncherItem());
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The dialog is dismissed before the attachment check, so it closes even when the
            // fragment is detached.
            if (getActivity() == null) {
                return;
            }
            if (result == null || !result) {
                Toast.makeText(getActivity(), getString(R.string.quick_menu_update_fail_info), Toast.LENGTH_SHORT).show();
            }
            // The service is started with ACTION_ALARM_START even after a failure. Only the toast
            // shows that the update failed.
            getActivity().startService(new Intent(getActivity(), FloatingLauncherService.class).setAction("ACTION_ALARM_START"));
        }

    }

}
