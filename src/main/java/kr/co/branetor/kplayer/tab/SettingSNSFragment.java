/*
 * Shows switches that link or unlink the facebook and twitter accounts through SNSManager. The
 * isInit flag mutes the switch listener while the code itself sets a switch, so those changes do
 * not start a login or logout. init raises the flag before initView attaches listeners and asks
 * the manager for the current login state. onLoginCheck then sets the switches and clears the
 * flag; until it runs, user toggles do nothing.
 */
package kr.co.branetor.kplayer.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.ISNSData;
import kr.co.branetor.kplayer.dto.ISNSResult;
import kr.co.branetor.kplayer.view.Switch;
import kr.co.branetor.sns.SNSManager;

/**
 * 
 * SNS 연동 설정
 * 
 */
public class SettingSNSFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, SNSManager.OnSNSCallback{

	public static final String TAG = "setting_sns";
	private Switch facebookToggle;
	private Switch twitterToggle;
	private View v;
	/**
	 * True while switch changes come from code rather than the user.
	 */
	private boolean isInit;
	private KProgressDialog progress;
	private SNSManager snsManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.setting_sns, container, false);

		try {
			init();
			initView();
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
		return v;
	}

	private void initView() throws NotAttachedException {
		facebookToggle	= (Switch) v.findViewById(R.id.facebook_login_toggle);
		facebookToggle.setOnCheckedChangeListener(this);
		twitterToggle	= (Switch) v.findViewById(R.id.twitter_login_toggle);
		twitterToggle.setOnCheckedChangeListener(this);
		// The answer arrives in onLoginCheck, which is what first clears isInit.
		snsManager.isSNSLoginCheck(this);
	}

	/**
	 * 초기화 요소
	 */
	private void init() throws NotAttachedException {
		isInit = true;
		snsManager = getSNSManager();
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// An unknown view id leaves the name empty.
		String snsName = "";
		switch (buttonView.getId()) {
		case R.id.facebook_login_toggle:
			snsName = "facebook";
			break;
		case R.id.twitter_login_toggle:
			snsName = "twitter";
			break;
		default:
			break;
		}
		try {
			if (isInit) return; // 초기화시 2중호출을 방지한다.

			// Checking a switch starts a login; unchecking dismisses any earlier dialog, shows a
			// logout dialog and starts a logout.
			if(isChecked) snsManager.login(snsName, getBaseActivity(), this);
			else{
				if(progress != null ) progress.dismiss();
				progress = KProgressDialog.show(getBaseActivity(), "SNS" , "로그아웃 중..", getChildFragmentManager(), "setting_sns");
				snsManager.logout(snsName, this);
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	@Override
	public void onLoginResult(String snsName, boolean result) {
		// Names other than facebook or twitter are ignored. After a failed login the flag is
		// raised, so unchecking the switch back does not start a logout.
		Switch tg = null;
		if(snsName.equals("facebook")) tg = facebookToggle;
		if(snsName.equals("twitter")) tg = twitterToggle;
		if(tg != null){
			if(!result) isInit = true;
			tg.setChecked(result);
			isInit = false;
		}
	}

	@Override
	public void onWriteResult(String snsName, boolean result, ISNSResult data) {}

	@Override
	public void onLoginCheck(ISNSData result) {
		// Any dialog still showing, such as the logout one, is closed when a login check arrives.
		if(progress != null && progress.isShowing() ) progress.dismiss();
		// Only switches for linked accounts are turned on here; none are turned off.
		isInit = true;
		if(result != null ){
			if(result.getFacebook() != null) facebookToggle.setChecked(true);
			if(result.getTwitter() != null) twitterToggle.setChecked(true);
		}
		isInit = false;
	}
}
