/*
 * Hosts the settings tab: a radio group of menu buttons, where each choice builds a detail
 * fragment and tag and swaps them into content_layout. prevCheckedId records the last button whose
 * fragment was committed. The "my K" favorites and reservation list need a logged-in user;
 * otherwise the group reverts to prevCheckedId and a login dialog opens. The first selection comes
 * from the EXTRA_CLASS argument. Login results, channel updates and the simple-mode activity
 * result are passed on only when the current detail fragment has the matching type. A search
 * button opens a WebViewActivity.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.tab.setting.SettingSimpleModeFragment;
import kr.co.branetor.kplayer.view.LoginDialog;

public class SettingFragment extends MainFragment implements RadioGroup.OnCheckedChangeListener, LoginDialog.OnLoginFinishListener, View.OnClickListener {
	public static final String TAG = "setting";
	public static final String EXTRA_CLASS = "class";

	public static final String RESULT_SETTING_SIMPLE_MODE = "result_setting_simple_mode";

	public static final int SETTING_SIMPLE_MODE_REQUEST_CODE = 101;

	/**
	 * The fragment most recently chosen for content_layout; onSuccess and
	 * onUpdateChannelInfomation check its type before forwarding.
	 */
	private BaseFragment details;

	private View v;
	/**
	 * Set only in detailSetting, so it stays 0 until the first detail fragment is committed.
	 */
	private int prevCheckedId;
	private RadioGroup settingRadio;
	private RadioButton loginRaido;
	private String detailTAG;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.tab_setting_menu, container, false);

		init();
		return v;
	}

	private void init() {
		try {
            v.findViewById(R.id.searchButton).setOnClickListener(this);

    		settingRadio = (RadioGroup) v.findViewById(R.id.setting_radio);
	    	settingRadio.setOnCheckedChangeListener(this);
		    
		    Bundle arg = getArguments();
		    // Routing by argument: "setting_data" opens the play options, "my_k_fav_channel" opens
		    // favorites, and anything else, or no arguments, opens login. The listener is set
		    // before check, so each check commits a fragment through onCheckedChanged.
		    if (arg != null && arg.getString(EXTRA_CLASS) != null && arg.getString(EXTRA_CLASS).equals(SettingDataFragment.TAG)) {
		    	settingRadio.check(R.id.play_option_btn);
		    } else if (arg != null && arg.getString(EXTRA_CLASS) != null && arg.getString(EXTRA_CLASS).equals("my_k_fav_channel")) {
		    	settingRadio.check(R.id.myk_btn);
		    } else {
		    	settingRadio.check(R.id.login_btn);
		    }

    		// INVISIBLE hides the search button but keeps its space in the layout.
    		if (!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
    			v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
    		}

    		loginRaido = (RadioButton) v.findViewById(R.id.login_btn);
        	if (MainApp.app.getLoginManager().isLogin()) {
        		loginRaido.setText(R.string.login_str2);
        	} else {
        		loginRaido.setText(R.string.login_str2);
        	}
            
	        v.findViewById(R.id.noti_btn).setOnClickListener(this);
		} catch (Exception e) {
			// Falls back to the login page if any step above throws.
			settingRadio.check(R.id.login_btn);
            BaseLog.e(e);
        }
	}
	
	
    @Override
	public void onResume() {
		super.onResume();

		try {
			// Runs on every resume: while accessibility is reported on, MainActivity is switched
			// into accessibility mode and starts default playback with a null argument.
			if (MainApp.app.checkAccessibility()) {
	            ((MainActivity)getBaseActivity()).setAccessibiltyMode(true);
	            
	            ((MainActivity)getBaseActivity()).defaultChannelPlay(null);
	        }
		} catch (NotAttachedException e1) {
			e1.printStackTrace();
		}
		
    	// The label is refreshed on each resume because the login state can change while another
    	// screen is shown: login_str2 when logged in, login_str1 otherwise.
    	if (MainApp.app.getLoginManager().isLogin()) {
    		loginRaido.setText(R.string.login_str2);
    	} else {
    		loginRaido.setText(R.string.login_str1);
    	}
    }
    
    
    @Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {
    	// Cleared for login-only items when the user is logged out, so no transaction runs and the
    	// current detail stays on screen.
    	boolean isExcute = true;
    	
		switch (group.getId()) {
			case R.id.setting_radio:
				// An id with no case, such as -1 when the group is cleared, leaves details and
				// detailTAG unchanged, so the same fragment is committed again.
				switch (checkedId) {
					case R.id.login_btn:
						details = new LoginFragment();
						detailTAG = LoginFragment.TAG;
						break;
					case R.id.myk_btn:
						try {
							if (MainApp.app.getLoginManager().isLogin()) {
								details = new MyKFavChannelFragment();
								detailTAG = "my_k_fav_channel";
							} else {
								isExcute = false;
								// Re-checking the previous button re-enters this listener with
								// that id, which rebuilds and commits its fragment again.
								settingRadio.check(prevCheckedId);
				                showLoginDialog(null);
							}
		                } catch (Exception e) {
		                	e.printStackTrace();
		                }
						break;
					case R.id.play_option_btn:
						details = new SettingDataFragment();
						detailTAG = SettingDataFragment.TAG;
						break;
					case R.id.version_btn:
						details = new SettingVerInfoFragment();
						detailTAG = "setting_version";
						break;
					case R.id.faq_btn:
						details = new SettingQnAFragment();
						detailTAG = "faq";
						break;
					case R.id.reservation_list_btn:
						try {
							if (MainApp.app.getLoginManager().isLogin()) {
								details = new SettingAlarmFragment();
								detailTAG = "setting_alarm";
							} else {
								isExcute = false;
								settingRadio.check(prevCheckedId);
				                showLoginDialog(null);
							}
		                } catch (Exception e) {
		                	e.printStackTrace();
		                }
						break;
					case R.id.shutdown_btn:
						details = new SettingShutdownFragment();
						detailTAG = "setting_shutdown";
						break;
					case R.id.noti_btn:
						details = new SettingNotiFragment();
						detailTAG = "setting_noti";
						break;
					case R.id.simple_mode_btn:
						details = new SettingSimpleModeFragment();
						detailTAG = "SettingSimpleModeFragment";
						break;	
				}

    			// Only events from setting_radio reach detailSetting.
    			if (isExcute) {
    				detailSetting(checkedId);
    			}
		}
    }
    
    
    private void detailSetting(int checkedId) {
		// Falls back to the login page when no detail fragment has been chosen yet.
		if (details == null || detailTAG == null) {
			details = new LoginFragment();
			detailTAG = LoginFragment.TAG;
		}
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content_layout, details, detailTAG);
		ft.commit();
		
		// Recorded after the commit, so login-gated items revert to the last item actually shown.
		prevCheckedId = checkedId;
    }

	@Override
	public void onSuccess() {
		// A successful login refreshes the detail only while the login page is showing.
		if (details instanceof LoginFragment) {
			((LoginFragment)details).changedLoginState();
		}
	}

	@Override
	public void onFail() {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.searchButton:
				
				try{
					AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
            		ApiUrlGetter urlGetter = ae.getUrlGetter();
    				Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
    				intent.putExtra("mode", 0);
					intent.putExtra("title", "검색");
					intent.putExtra("url", urlGetter.getSearchUrl());
					// Started on the activity, so request 2834's result goes to the activity's
					// onActivityResult, not this fragment's.
					getBaseActivity().startActivityForResult(intent, 2834);
				} catch (Exception e) {
					BaseLog.e(e);
				}
				break;
				
			case R.id.noti_btn:
				// Opened by click as well as by radio case; prevCheckedId becomes noti_btn either
				// way.
				details = new SettingNotiFragment();
				detailTAG = "setting_noti";
				detailSetting(R.id.noti_btn);
				break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SETTING_SIMPLE_MODE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// A missing extra reads as false, so nothing plays; the default channel starts with
			// "TV" only when simple mode was chosen and the host is MainActivity.
			boolean isSimpleMode = data.getBooleanExtra(RESULT_SETTING_SIMPLE_MODE, false);
			if (isSimpleMode && getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).defaultChannelPlay("TV");
			}
		}
	}

	@Override
	public void onUpdateChannelInfomation(Channels channels, List<ChannelItem> favChannelItems, FavoriteChannelList favChannelList) {
		// Channel data is forwarded only while the favorites page is the current detail.
		if (details instanceof MyKFavChannelFragment) {
			((MyKFavChannelFragment)details).onUpdateChannelInfomation(channels, favChannelItems, favChannelList);
		}
	}

	public void updateLogin() {
		// May be called before onCreateView has set loginRaido, hence the null check.
		if (loginRaido != null) {
			if (MainApp.app.getLoginManager().isLogin()) {
				loginRaido.setText(R.string.login_str2);
			} else {
				loginRaido.setText(R.string.login_str1);
			}
		}
	}
}
