/*
 * A ListFragment base whose helpers return null, or false for runOnUiThread, when no activity is
 * attached, unlike BaseFragment, which throws. The values come from the host BaseActivity and so
 * from MainApp.app.
 */
package kr.co.branetor.kplayer.tab;

import android.support.v4.app.ListFragment;
import android.widget.AdapterView;

import kr.co.branetor.db.DBManager;
import kr.co.branetor.kplayer.net.BaseHttpParser;
import kr.co.branetor.pref.Setting;

public class BaseListFragment extends ListFragment {

	
	public boolean runOnUiThread(Runnable action){
		if( getBaseActivity() == null ) return false;
		getActivity().runOnUiThread(action);
		return true;
	}
	
	public MainApp getMainApplication(){
		return getBaseActivity() == null ? null : getBaseActivity().getMainApplication();
	}
	
	public BaseActivity getBaseActivity(){
		// Returns null when detached; the cast fails if the host is not a BaseActivity.
		return (BaseActivity) getActivity();
	}
	
	public BaseHttpParser getParser(){
		return getBaseActivity() == null ? null : getBaseActivity().getParser();
	}
	
	public DBManager getDB(){
		return getBaseActivity() == null ? null : getBaseActivity().getDB();
	}
	
	public Setting getSetting(){
		return getBaseActivity() == null ? null : getBaseActivity().getSetting();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		// getListView throws IllegalStateException if the fragment's content view has not been
		// created yet.
		getListView().setOnItemClickListener(listener);
	}
}
