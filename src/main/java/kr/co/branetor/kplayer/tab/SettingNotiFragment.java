/*
 * A settings screen with two push-notification switches (normal notices, and disaster/weather) and
 * a radio group that swaps in a notice list or an event list. Turning a switch on first asks for
 * confirmation in a dialog, while turning one off acts at once. Each accepted change calls
 * regiNoti, which passes the normal flag to GCMPushPreferences and starts a RegiNotiTask if none
 * is running. The task registers the device with GCM and the push server when needed, sends both
 * flags, and then sets the switches and the stored "normal_push_setting"/"push_setting" values
 * from the result. Whenever code sets a switch, its listener is detached first so the change does
 * not re-enter onCheckedChanged.
 */
package kr.co.branetor.kplayer.tab;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PushRegi;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.push.GCMPushPreferences;
import kr.co.branetor.kplayer.view.Switch;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.util.Utils;

public class SettingNotiFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used as the tag of the confirmation dialogs shown on the parent fragment manager.
     */
    public final static String TAG = "setting_noti";

    /**
     * Backs the "normal_push_setting" flag and is passed to regiNoti as the normal argument.
     */
    Switch normalNotiSwitch;
    /**
     * Backs the "push_setting" flag and is passed to regiNoti as the disaster argument, which also
     * controls the weather flag sent to the server.
     */
    Switch notiSwitch;
    /**
     * Non-null while a RegiNotiTask runs; onPostExecute sets it back to null, and regiNoti starts
     * no new task until then.
     */
    RegiNotiTask task;

    private RadioGroup noticeEventRadio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.setting_noti, container, false);
        // If the fragment is not attached, the catch skips the rest of the setup, so the switches
        // keep their layout defaults and get no listeners.
        try {

            notiSwitch = (Switch) v.findViewById(R.id.notiSwitch);
            normalNotiSwitch = (Switch) v.findViewById(R.id.normalNotiSwitch);

            // Stored values are applied before the listeners are attached, so these setChecked
            // calls do not trigger onCheckedChanged or a server request.
            boolean enabled = getSetting().getBoolean("normal_push_setting", false);
            normalNotiSwitch.setChecked(enabled);

            enabled = getSetting().getBoolean("push_setting", false);
            notiSwitch.setChecked(enabled);

            normalNotiSwitch.setOnCheckedChangeListener(this);
            notiSwitch.setOnCheckedChangeListener(this);

            // 공지사항, 이벤트
            noticeEventRadio = (RadioGroup) v.findViewById(R.id.notice_event_radio);
            noticeEventRadio.setOnCheckedChangeListener(this);

        } catch (final NotAttachedException e) {

        }

        return v;
    }

    /**
     * Handles both switches, where checked is the state the switch has just taken. Turning on goes
     * through a dialog and turning off calls regiNoti directly; in every path a false return sets
     * the switch back to !checked.
     */
    @Override
    public void onCheckedChanged(final CompoundButton view, final boolean checked) {

        // 스위치를 켜는 경우에만 새로운 다이얼로그로 확인을 받는다.
        if (checked) {

            switch (view.getId()) {
                case R.id.notiSwitch:

                    try {

                        // The negative button only sets the switch back. The positive button sends
                        // this switch's new value as the disaster argument and the other switch's
                        // current value as normal.
                        new KAlertDialog.Builder(getBaseActivity())
                                .setTitle(R.string.alert_title)
                                .setMessage(R.string.noti_ask_weather)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {

                                        // Without the detach, setting the switch back to off would
                                        // enter the else branch below and send an off request to
                                        // the server.
                                        view.setOnCheckedChangeListener(null);
                                        view.setChecked(!checked);
                                        view.setOnCheckedChangeListener(SettingNotiFragment.this);
                                    }
                                })
                                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {

                                        // 설정에 실패한 경우 스위치를 되돌린다.
                                        if (!regiNoti(checked, normalNotiSwitch.isChecked())) {
                                            // The listener is detached while the switch is set
                                            // back, so the revert does not re-enter this method.
                                            view.setOnCheckedChangeListener(null);
                                            view.setChecked(!checked);
                                            view.setOnCheckedChangeListener(SettingNotiFragment.this);
                                        }
                                    }
                                })
                                .show(getFragmentManager(), TAG);
                    } catch (NotAttachedException e) {
                        // When the dialog cannot be shown, the switch stays on and no request is
                        // sent.
                        e.printStackTrace();
                    }
                    break;

                case R.id.normalNotiSwitch:

                    try {

                        // Same flow as the switch above, but here the new value is sent as the
                        // normal argument.
                        new KAlertDialog.Builder(getBaseActivity())
                                .setTitle(R.string.alert_title)
                                .setMessage(R.string.noti_ask_noti)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {

                                        view.setOnCheckedChangeListener(null);
                                        view.setChecked(!checked);
                                        view.setOnCheckedChangeListener(SettingNotiFragment.this);
                                    }
                                })
                                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {

                                        // Argument order is (disaster, normal), so the other
                                        // switch's state goes first.
                                        if (!regiNoti(notiSwitch.isChecked(), checked)) {
                                            view.setOnCheckedChangeListener(null);
                                            view.setChecked(!checked);
                                            view.setOnCheckedChangeListener(SettingNotiFragment.this);
                                        }

                                    }
                                })
                                .show(getFragmentManager(), TAG);
                    } catch (NotAttachedException e) {
                        e.printStackTrace();
                    }

                    break;
            }

        } else {

            switch (view.getId()) {
                case R.id.notiSwitch:

                    // Turning off skips confirmation. On failure the switch is set back with its
                    // listener detached.
                    if (!regiNoti(checked, normalNotiSwitch.isChecked())) {
                        view.setOnCheckedChangeListener(null);
                        view.setChecked(!checked);
                        view.setOnCheckedChangeListener(this);
                    }

                    break;

                case R.id.normalNotiSwitch:

                    // The normal switch being turned off sends false as normal and keeps the other
                    // switch's current disaster value.
                    if (!regiNoti(notiSwitch.isChecked(), checked)) {
                        view.setOnCheckedChangeListener(null);
                        view.setChecked(!checked);
                        view.setOnCheckedChangeListener(this);
                    }

                    break;
            }
        }
    }

    /**
     * Runs one registration and flag update with the normal and disaster values that regiNoti set
     * before execute. doInBackground returns result 0 only when setPushAlarm succeeds; every other
     * path returns result 1 with an empty message.
     */
    class RegiNotiTask extends AsyncTask<Void, Void, HttpResultDTO<PushRegi>> {

        KProgressDialog progress;
        Setting setting;
        boolean normal;
        boolean disaster;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The progress dialog goes on the child fragment manager. When not attached,
                // progress stays null, which onPostExecute checks before dismissing.
                progress = KProgressDialog.show(getBaseActivity(), getString(R.string.alert_title),
                        getString(R.string.progress_setting), false, false, getChildFragmentManager(), "");
            } catch (final NotAttachedException e) {

            }
        }

        @Override
        protected HttpResultDTO<PushRegi> doInBackground(Void... params) {
            try {
                String regi_ids;

                String lastVersion = getSetting().getString("last_local_sync", null);

                if (lastVersion != null) {
                    lastVersion.length();
                }

                AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
                DataGetter dg = getDataGetter();

                // 디바이스 아이디(GCM의 regid)
                regi_ids = setting.getString("gcm_reg_id", null);

                // No cached GCM id means registering now with the environment's sender id. A
                // failure is only logged and nothing is stored, so a later run tries again.
                if (regi_ids == null || regi_ids.length() == 0) {
                    String msg = "";
                    try {

                        GoogleCloudMessaging mGcm;
                        mGcm = GoogleCloudMessaging.getInstance(MainApp.app);
                        regi_ids = mGcm.register(ae.getGCMSenderId());
                        msg = "Device registered, registration id=" + regi_ids;
                        setting.input("gcm_reg_id", regi_ids);
                    } catch (Exception ex) {
                        msg = "Error :" + ex.getMessage();
                    }
                    BaseLog.d(msg);
                }

                // 푸쉬 관련 설정값이 저장되고 난 이후에 앱키값이 변경되는 경우
                // 강제적으로 등록 여부 및 셋팅값을 변경한다.
                String old_app_key = setting.getString("push_app_key", null);
                String new_app_key = ae.getPushAppKey();
                // A missing stored key, as on the first run, counts as a change, so the
                // push-server registration below always runs at least once.
                if (old_app_key == null || !old_app_key.equals(new_app_key)) {
                    setting.setPushRegistered(false);
                    setting.input("push_local_max", 0);
                    setting.input("push_setting", false);
                }

                // GCM PUSH 등록 api
                if (regi_ids != null && !setting.isPushRegistered()) {
                    String deviceId = regi_ids;
                    String deviceUuid = Utils.getCurrentMacAddress(MainApp.app);
                    String devicePlatform = "Android";
                    String deviceVersion = "" + Build.VERSION.RELEASE;
                    String deviceModel = Build.MODEL;
                    String pushType = "gcm";
                    String pushVersion = "1.1.0";
                    String country_code = "KR";

                    HttpResultDTO<PushRegi> pushRegiResult = dg.registerPush(new_app_key, deviceId, deviceUuid,
                            devicePlatform, deviceVersion, deviceModel, pushType, pushVersion, country_code);
                    // Clearing the stored key makes the next run see the key as changed at the
                    // check above and retry the registration.
                    if (pushRegiResult.getResult() != 0) {
                        BaseLog.d("push regi fail");
                        setting.input("push_app_key", "");
                        setting.setPushRegistered(false);
                        return new HttpResultDTO<PushRegi>(
                                1,
                                "");
                    }
                    BaseLog.d("push regi success");
                    // The location count from the server response is kept as "push_local_max",
                    // which a key change resets to 0.
                    setting.input("push_local_max", pushRegiResult.getObject().getLocationCount());
                    setting.setPushRegistered(true);
                    setting.input("push_app_key", new_app_key);
                }

                // 푸쉬 수신 설정 및 해제
                String pAppKey = ae.getPushAppKey();
                String pProvider = "gcm";
                // Any exception in this block, including one from getActivity() when the fragment
                // is detached, is caught below and gives the failure result.
                String pDeviceUuid = Utils.getCurrentMacAddress(getActivity().getApplicationContext());

                // 일반 공지, 뉴스속보, 재난 방송, 날씨 방송
                // 뉴스속보와 재난 방송은 사용 안함 (n을 던진다)
                String pNotice = normal ? "y" : "n";
                String pNew = "n";
                String pBreaking = "n";
                // The weather flag follows the disaster switch. The local code is sent only when
                // that flag is on; otherwise an empty string goes in its place.
                String pWeather = disaster ? "y" : "n";
                String pLocalCode = "L1000000";

                if (pLocalCode == null
                        || pAppKey == null || pDeviceUuid == null)
                    return new HttpResultDTO<PushRegi>(
                            1,
                            "");


                return dg.setPushAlarm(pAppKey, pProvider, pDeviceUuid, pNotice, pNew, pBreaking, pWeather, disaster ? pLocalCode : "");


            } catch (final Exception e) {
                BaseLog.e(e);
            }

            return new HttpResultDTO<PushRegi>(
                    1,
                    "");
        }

        @Override
        protected void onPostExecute(HttpResultDTO<PushRegi> result) {
            super.onPostExecute(result);

            // Both listeners are detached so the setChecked calls below start no dialog or new
            // task.
            normalNotiSwitch.setOnCheckedChangeListener(null);
            notiSwitch.setOnCheckedChangeListener(null);

            if (result.getResult() == 0) {

                // On success both switches show the values this task sent, and the same values are
                // persisted. Any switch change made while the task ran started no request and is
                // overwritten here.
                notiSwitch.setChecked(disaster);
                normalNotiSwitch.setChecked(normal);

                setting.input("normal_push_setting", normal);
                setting.input("push_setting", disaster);


                try {
                    KToast.makeText(getBaseActivity(), R.string.noti_set_success_text, Toast.LENGTH_SHORT).show();
                } catch (final NotAttachedException e) {

                }
            } else {

                try {
                    new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name).setMessage(R.string.noti_set_fail_text)
                            .setNeutralButton(android.R.string.ok, null).show(getChildFragmentManager(), "noti_set_success");
                } catch (final NotAttachedException e) {

                }

                // On failure each switch shows its stored value again.
                normalNotiSwitch.setChecked(setting.getBoolean("normal_push_setting", false));
                notiSwitch.setChecked(setting.getBoolean("push_setting", false));
            }

            normalNotiSwitch.setOnCheckedChangeListener(SettingNotiFragment.this);
            notiSwitch.setOnCheckedChangeListener(SettingNotiFragment.this);
            // progress is null when the dialog could not be shown in onPreExecute.
            if (progress != null) {
                progress.dismiss();
            }
            // Clearing the field lets the next switch change start a new request.
            task = null;
        }
    }

    /**
     * Returns false only when the GCM preference request or the start of RegiNotiTask throws, which
     * callers use as the signal to revert the switch.
     */
    private boolean regiNoti(boolean disaster, boolean normal) {
        try {
            // Only the normal flag goes to GCMPushPreferences; the disaster flag reaches the
            // server only through RegiNotiTask.
            GCMPushPreferences.requestDeviceEnabled(getBaseActivity().getApplicationContext(), normal);
            // The push server registration and the new flags go through RegiNotiTask, one run at
            // a time.
            if (task == null) {
                task = new RegiNotiTask();
                task.setting = getSetting();
                task.normal = normal;
                task.disaster = disaster;
                // execute returns at once, so true here means only that the request was started,
                // not that it succeeded; the task reports the outcome itself.
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    /**
     * Picking a radio button replaces this screen with the notice list or the event list.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.notice_btn:
                addFragment(new SettingNoticeFragment(), "notice");

                break;
            case R.id.event_btn:
                addFragment(new SettingEventFragment(), "setting_event");
                break;
        }
    }

    /**
     * The frag replaces the content of R.id.content_layout. No addToBackStack call is made, so the
     * transaction itself adds no back-stack entry.
     */
    public void addFragment(Fragment frag, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_layout, frag, tag);
        ft.commit();
    }


}
