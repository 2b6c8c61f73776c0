/*
 * Shows the installed version beside the last version stored in settings and enables an update
 * button when they differ. Three buttons open URLs through ACTION_VIEW intents: the update URL
 * comes from settings, and the other two come from the default environment's ApiUrlGetter.
 * Failures are logged rather than thrown.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.util.Utils;

public class SettingVerInfoFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "setting_version";

    private View v;
    private Button updateBtn;
    /**
     * Set in init; if init fails before that line, it stays null, and the web and other-app clicks
     * then throw inside onClick's try and are only logged.
     */
    private ApiUrlGetter urlGetter;
    private AppEnvironment environment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because init looks up every view through it, so it must be assigned
        // before init runs.
        v = inflater.inflate(R.layout.setting_version, container, false);
        init();
        return v;
    }

    private void init() {
        // A failure at any step logs and skips the rest, leaving later views without text or
        // listeners.
        try {
            environment = AppEnvironmentFactory.getDefaultEnvironment();
            Setting setting = MainApp.app.getSetting();
            urlGetter = environment.getUrlGetter();

            updateBtn = (Button) v.findViewById(R.id.version_update_btn);
            updateBtn.setOnClickListener(this);
            v.findViewById(R.id.web_btn).setOnClickListener(this);
            v.findViewById(R.id.other_app_btn).setOnClickListener(this);

            String curVer = Utils.getVersionName(getBaseActivity());
            String newVer = setting.getString("last_version_code", "");


            TextView curVerText = (TextView) v.findViewById(R.id.cur_version);
            curVerText.setText(getString(R.string.version_str1) + String.valueOf(curVer));

            TextView newVerText = (TextView) v.findViewById(R.id.new_version);
            newVerText.setText(getString(R.string.version_str2) + newVer);


            // This is a text comparison, not an ordering. An empty stored value leaves the
            // button disabled; any other difference enables it.
            updateBtn.setEnabled(!newVer.isEmpty() && !curVer.equals(newVer));
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.version_update_btn: // 업데이트 버튼
                    // With no stored URL, an empty string is passed on, and startURL logs any
                    // failure to open it.
                    String updateUrl = MainApp.app.getSetting().getString("app_update_url", "");
                    startURL(updateUrl);
                    break;
                case R.id.web_btn: // K Domain 홈페이지 버튼
                    startURL(urlGetter.getKDomainUrl());
                    break;
                case R.id.other_app_btn: // 다른 앱 버튼
                    startURL(urlGetter.getAnotherAppUrl());
                    break;
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    /**
     * Parses the string as a Uri and asks the system to view it; whatever fails, from parsing to
     * finding an activity, is caught and logged.
     */
    public void startURL(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }
}
