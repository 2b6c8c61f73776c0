/*
 * Shows one program's hot clips under a two-tab header. The all tab hosts
 * HotClipProgramReviewFragment and the time tab hosts HotClipProgramEpisodeFragment. The program
 * title, sequence, codes and current clip id come from the arguments and are copied into a new
 * bundle for each child. Each tab switch therefore rebuilds the child with the current clip id.
 * The header title changes with the tab, and orientation changes are forwarded to whichever child
 * fills tab_fragment.
 */
package kr.co.branetor.kplayer.hotclip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;

public class HotClipTabReviewFragment extends BaseFragment implements OnCheckedChangeListener, HotClipConst {

	public static final String TAG = HotClipTabReviewFragment.class.getSimpleName();
	
	private int orientation = -1;
	private RadioGroup tab;
	
	/**
	 * Empty by default, but a bundle lacking a key replaces the default with null, since
	 * Bundle.getString returns null for missing keys.
	 */
	private String hotclipTitle = "";
	private String hotclipSeq = "";
	private String hotclipProgramCode = "";
	private String hotclipEpisodeCode = "";
	private String currentHotclipId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hotclip_review_tab, container, false);
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		try{
			
			Bundle b = getArguments();
			if(b!=null) {
				hotclipTitle = b.getString("HOT_CLIP_TITLE");
				hotclipSeq = b.getString("HOT_CLIP_PROGRAM_SEQ");
				hotclipProgramCode = b.getString("HOT_CLIP_PROGRAM_CODE");
				hotclipEpisodeCode = b.getString("HOT_CLIP_EPISODE_CODE");
				currentHotclipId = b.getString("HOT_CLIP_ID");
			}
			
			TextView text = (TextView)v.findViewById(R.id.header_title);
			text.setText(hotclipTitle);
			
			orientation = getResources().getConfiguration().orientation;
			
			tab = (RadioGroup)v.findViewById(R.id.tab);
			tab.setOnCheckedChangeListener(this);
			
			tab.check(R.id.hotclip_all);
			addProgramDetailFragment();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		this.orientation = orientation;
		// Forwarded to the child only once resumed; before that, only the stored orientation
		// changes.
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
	 * Replaces the child in tab_fragment; commitAllowingStateLoss lets the switch happen after
	 * state is saved, though it may then be missing when that state is restored.
	 */
	private void replaceFragment(Fragment f){
    	FragmentManager fm = getChildFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	ft.replace(R.id.tab_fragment, f);
        ft.commitAllowingStateLoss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.hotclip_all) {
			TextView text = (TextView)getView().findViewById(R.id.header_title);
			text.setText(hotclipTitle);
			addProgramDetailFragment();
		} else if(checkedId == R.id.hotclip_time) {
			TextView text = (TextView)getView().findViewById(R.id.header_title);
			// For example, title A and seq 3 give A 3 followed by the my_k_str3 string.
			text.setText(hotclipTitle + " " + hotclipSeq + getString(R.string.my_k_str3));
			addProgramEpisodeFragment();
		} 
	}
	
	/**
	 * Each switch builds a new fragment with a new bundle, so the child starts only from these
	 * arguments and keeps nothing from an earlier visit to the tab.
	 */
	private void addProgramEpisodeFragment() {
		BaseFragment f = new HotClipProgramEpisodeFragment();
		Bundle b = new Bundle();
		b.putString("HOT_CLIP_TITLE", hotclipTitle);
		b.putString("HOT_CLIP_EPISODE_CODE", hotclipProgramCode);
		b.putString("HOT_CLIP_ID", currentHotclipId);
		
		f.setArguments(b);
		replaceFragment(f);
	}
	
	/**
	 * The all tab gets the title, program code and current clip id.
	 */
	private void addProgramDetailFragment() {
		BaseFragment f = new HotClipProgramReviewFragment();
		Bundle b = new Bundle();
		b.putString("HOT_CLIP_TITLE", hotclipTitle);
		b.putString("HOT_CLIP_PROGRAM_CODE", hotclipProgramCode);
		
		b.putString("HOT_CLIP_ID", currentHotclipId);
		
		f.setArguments(b);
		replaceFragment(f);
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
