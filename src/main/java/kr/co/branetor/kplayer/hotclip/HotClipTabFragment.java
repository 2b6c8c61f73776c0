/*
 * Hosts the hot clip top screen: a radio tab bar swaps a theme list or a program list into the
 * tab_fragment container, and a search button opens the search web page. initView selects the
 * theme tab and installs HotClipFragment with sub-screen arguments. onCheckedChanged builds a
 * fresh child fragment on every tab change. Orientation changes reach the current child through
 * changeLayoutByOrientation, which casts whatever fills the container to BaseFragment.
 */
package kr.co.branetor.kplayer.hotclip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.MainFragment;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.WebViewActivity;

public class HotClipTabFragment extends MainFragment implements OnClickListener, OnCheckedChangeListener, HotClipConst {

	public static final String TAG = HotClipTabFragment.class.getSimpleName();
	
	private int orientation = -1;
	private RadioGroup tab;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hotclip_tab, container, false);
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		try{
			orientation = getResources().getConfiguration().orientation;
			
			tab = (RadioGroup)v.findViewById(R.id.tab);
			// The listener is attached before check(), so when check() changes the selection it
			// also reaches onCheckedChanged, which replaces the container too.
			tab.setOnCheckedChangeListener(this);
			v.findViewById(R.id.searchButton).setOnClickListener(this);
			tab.check(R.id.hotclip_theme);
			addThemeFragment();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		this.orientation = orientation;
		// Before resume the child is not forwarded anything; only the stored orientation is
		// updated.
		if(isResumed()) {
			changeLayoutByOrientation();
		}
	}
	
	
	private void changeLayoutByOrientation() {
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.tab_fragment);
		if(fragment != null) {
			((BaseFragment)fragment).setOrientation(orientation);
		}
			
	}

	/**
	 * Replaces whatever child fills tab_fragment; commitAllowingStateLoss lets the switch happen
	 * even after state has been saved, at the cost that it may be missing when that state is
	 * restored.
	 */
	private void replaceFragment(Fragment f){
    	FragmentManager fm = getChildFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	ft.replace(R.id.tab_fragment, f);
        ft.commitAllowingStateLoss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.hotclip_theme) {
			addThemeFragment();
		} else if(checkedId == R.id.hotclip_program) {
			BaseFragment f = new HotClipProgramFragment();
			replaceFragment(f);
		} 
	}
	
	/**
	 * The theme list is shown as a sub-screen with the subtitle more option, passed as two boolean
	 * arguments.
	 */
	private void addThemeFragment() {
		BaseFragment f = new HotClipFragment();
		Bundle b = new Bundle();
		b.putBoolean("HOT_CLIP_ISSUB", true);
    	b.putBoolean("HOT_CLIP_SUBTITLE_MORE", true);
		f.setArguments(b);
		replaceFragment(f);
	}
	
	@Override
	public void onClick(View v) {
		try {
			if(v.getId()==R.id.searchButton) {
				startWebView(0);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
/**
 * Mode 1 opens the event page and any other mode the search page, and the result returns to the
 * base activity under request code 2834.
 */
public void startWebView(int mode) throws NotAttachedException {
		
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		ApiUrlGetter urlGetter = ae.getUrlGetter();
		Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
		intent.putExtra("mode", mode);
		
		switch(mode) {
		default:
			intent.putExtra("title", getString(R.string.mainSearchButton));
			intent.putExtra("url", urlGetter.getSearchUrl());
			break;
		case 1:
			intent.putExtra("mode", 1);
			intent.putExtra("title", new String(getResources().getString(R.string.event_title)));
			intent.putExtra("url", urlGetter.getEventUrl());
			
			break;
		}
		
		getBaseActivity().startActivityForResult(intent, 2834);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// When accessibility is on, each resume switches the main activity to accessibility
			// mode and starts default channel playback.
			if(MainApp.app.checkAccessibility()) {
				((MainActivity)getBaseActivity()).setAccessibiltyMode(true);
				((MainActivity)getBaseActivity()).defaultChannelPlay(null);
			}
			
		} catch (NotAttachedException e) {
			e.printStackTrace();
		}
	}
}
