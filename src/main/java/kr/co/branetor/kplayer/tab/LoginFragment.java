/*
 * Shows either a logged-in or a logged-out panel, depending on the LoginManager's state.
 * changedLoginState rebuilds the visible panel and its click wiring. It runs again after logout,
 * and after the login activity returns RESULT_OK for request code 100. The logged-in panel shows a
 * provider icon, the user's id or name, and a nested SNS settings fragment. The logged-out panel
 * hides that container.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.setting.SSOLoginActivity;
import kr.co.branetor.kplayer.view.LoginManager;

/** 환경설정에 해당하는 Fragment
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    final public static String TAG = LoginFragment.class.getSimpleName();

    /**
     * Root view from onCreateView; every lookup in changedLoginState searches inside it.
     */
    private View v;

    private LoginManager loginManager;
    private View loginLayout;
    private View logoutLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.setting_login, container, false);

        initView();

        // initView must run first so both panels are found before init sets their visibility.
        init();

        return v;
    }

    private void initView() {
        this.loginLayout = v.findViewById(R.id.login_state_layout);
        this.logoutLayout = v.findViewById(R.id.logout_state_layout);

    }

    /** 초기화
     */
    private void init() {
        // If the fragment is not attached, the exception is swallowed and loginManager stays
        // unset.
        try {
            this.loginManager = getLoginManager();
        } catch (NotAttachedException e) {
        }

        changedLoginState();
    }

    /**
     * Sets the listeners and replaces the nested fragment each time it runs, so it can be called
     * repeatedly.
     */
    public void changedLoginState() {

        if (loginManager.isLogin()) {
            loginLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);

            String sFlag = loginManager.getSFlag();

            TextView nameText = ((TextView) v.findViewById(R.id.user_id));

            // Flags "1" to "4" each pick their own provider icon; any other value, including "0"
            // and null, gets the default icon.
            if ("1".equals(sFlag)) {

                nameText.setCompoundDrawablesWithIntrinsicBounds(getActivity()
                        .getResources().getDrawable(R.drawable.facebook_60),
                        null, null, null);

            } else if ("2".equals(sFlag)) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(getActivity()
                        .getResources().getDrawable(R.drawable.twitter_60),
                        null, null, null);

            } else if ("3".equals(sFlag)) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(getActivity()
                        .getResources().getDrawable(R.drawable.naver_60), null,
                        null, null);

            } else if ("4".equals(sFlag)) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(getActivity()
                        .getResources().getDrawable(R.drawable.kakao_60), null,
                        null, null);
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(getActivity()
                        .getResources().getDrawable(R.drawable.kbs_60), null,
                        null, null);
            }

            // Flag "0" shows the account id and every other value shows the user name, each
            // followed by login_str3.
            if ("0".equals(sFlag)) {
                nameText.setText(loginManager.getUserId() + " "
                        + getString(R.string.login_str3));
            } else {
                nameText.setText(loginManager.getUserName() + " "
                        + getString(R.string.login_str3));
            }
            v.findViewById(R.id.logout_btn).setOnClickListener(this);

            // Add SettingSNSFragment on UI Resource
            {
                v.findViewById(R.id.sns_content_layout).setVisibility(
                        View.VISIBLE);
                // replace under tag "setting_sns" keeps a single nested fragment in the container
                // across repeated calls.
                final FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();

                ft.replace(R.id.sns_content_layout,
                        new SettingSNSFragment(), "setting_sns");

                ft.commit();
            }
        } else {
            loginLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);

            v.findViewById(R.id.login_btn).setOnClickListener(this);

            {
                v.findViewById(R.id.sns_content_layout).setVisibility(
                        View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Arrow-form cases do not fall through, and an exception from any branch is logged
                // by the outer catch.
                case R.id.backButton -> {
                    try {
                        getBaseActivity().onBackPressed();
                    } catch (NotAttachedException e) {
                    }
                }
                case R.id.login_btn -> {
                    login();
                }
                case R.id.logout_btn -> {
                    // After logout the panel is redrawn and the hosting MainActivity is told. A
                    // host of another type throws ClassCastException, which is printed and
                    // ignored.
                    loginManager.logout();
                    changedLoginState();
                    try {
                        ((MainActivity) getActivity()).onUpdateLoginInfo();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    public void login() {

        Intent intent = new Intent(getActivity(), SSOLoginActivity.class);
        // onActivityResult checks for request code 100 before refreshing the panel.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the auto-login choice in the LoginManager on every toggle.
        loginManager.setAutoLogin(isChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled login or any other request code leaves the panel unchanged; the super call
        // runs either way.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
            changedLoginState();

        super.onActivityResult(requestCode, resultCode, data);
    }

}
