/*
 * Shows one hot clip list, chosen by a t-code, in a pull-to-refresh list that can page and plays a
 * clip when a row is clicked. onCreateView reads the title, t-code and sub flag from the arguments
 * and sets up the header. It then either starts a refresh or restores the static tempList cache.
 * The refresh and more callbacks run GetClipList, which picks the endpoint, parameters and type
 * from the t-code, and onPostExecute passes the rows to setDataList. pageCount is shared between
 * the callbacks and the task, so it must be set before each task starts.
 */
package kr.co.branetor.kplayer.hotclip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.hotclip.adapter.HotClipAdapter;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.WebViewActivity;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.util.Utils;

public class HotClipTCodeDetailFragment extends BaseFragment implements DragAndDropListView.OnReloadingListener, HotClipConst, OnClickListener {

	public static final String TAG = HotClipProgramFragment.class.getSimpleName();
	
	private static final String T1001 = "1001";
	private static final String T1002 = "1002";
	private static final String T1003 = "1003";
	
	private int orientation = -1;
	/**
	 * Page requested by the next GetClipList; onRefresh resets it to 1, onMore increments it, and
	 * setDataList clears the adapter only when it is 1.
	 */
	private int pageCount = 1;
	
	private String title;
	private String tCode;
	/**
	 * When true the detail header replaces the title bar and no back button listener is set.
	 */
	private boolean isSub;
	
	private HotClipListImpl hotClipList;
	private HotClipAdapter adapter;
	private DragAndDropListView list;
	
	/**
	 * Sent as the first request parameter for every t-code.
	 */
	private final static String DEF_ITEM = "50";
	
	/**
	 * Static, so it survives this fragment being created again: the click listener fills it, and
	 * while it is non-null onCreateView shows these items instead of refreshing; selectPosition is
	 * the first visible row saved at the same moment.
	 */
	public static HotClipListImpl tempList;
	private static int selectPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hotclip_program_list, container, false);
		try {
			orientation = getResources().getConfiguration().orientation;
			
			String currentHotclipId = null;
			
			if(getArguments() != null) {
				Bundle bundle = getArguments();
				title = bundle.getString("HOT_CLIP_TITLE");
				tCode = bundle.getString("HOT_CLIP_T_CODE");
				// A missing key gives false, which selects the standalone layout with a back
				// button.
				isSub = bundle.getBoolean("HOT_CLIP_ISSUB", false);
				
				currentHotclipId = bundle.getString("HOT_CLIP_ID");
			}
			
			
			
			if(isSub) {
				v.findViewById(R.id.title_layout).setVisibility(View.GONE);
				v.findViewById(R.id.rl_hotclip_detail_header).setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.header_title)).setText(title);
			} else {
				v.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
				v.findViewById(R.id.rl_hotclip_detail_header).setVisibility(View.GONE);
				((TextView)v.findViewById(R.id.title)).setText(title);
				((TextView)v.findViewById(R.id.title)).setSelected(true);
				v.findViewById(R.id.backButton).setOnClickListener(this);
			}
			
			v.findViewById(R.id.searchButton).setOnClickListener(this);
			
			list = (DragAndDropListView)v.findViewById(R.id.list);
			list.setOnReloadingListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setMoreView(new DefaultMoreView(getBaseActivity()));
			// More loading starts disabled and is enabled only after a page comes back with rows.
			list.setMoreEnable(false);
			
			adapter = new HotClipAdapter(getActivity(), clickListener);
			adapter.setCurrentHotclipId(currentHotclipId);
			adapter.setOrientation(orientation);
			list.setAdapter(adapter);
			
			// With no cached list a refresh is started on the list; otherwise the cached items are
			// added and the list jumps to the saved row without any request.
			if(tempList == null) {
				list.performRefresh();
			} else {
				adapter.addItem(tempList);
				list.setSelection(selectPosition);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				
				// Saved before playback so that a recreated view shows the same rows at the same
				// scroll position without fetching them again.
				tempList = adapter.getItems();
				selectPosition = list.getFirstVisiblePosition();
				
				HotClipItemImpl item = (HotClipItemImpl)v.getTag();
				// The clip is stamped with this list's t-code and title before being handed to the
				// main activity's player.
				item.tCode = tCode;
				item.tTitle = title;
				
				MainApp.app.mainActivity.playHotClip(item);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	};

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1 and empties the adapter at once, so old rows are gone while
		// the request runs.
		pageCount = 1;
		adapter.removeAll();
		GetClipList task = new GetClipList();
		task.execute("playbest_list");
	}

	@Override
	public void onMore() {
		// Incremented before the task starts because doInBackground reads pageCount when it builds
		// the request.
		pageCount++;
		GetClipList task = new GetClipList();
		task.execute("playbest_list");
	}
	
	/**
	 * The three fixed t-codes map to their own list endpoints; any other code, such as a theme
	 * code, falls back to the theme list endpoint.
	 */
	private String getTCodeUrl(String tcode) {
		if(T1001.equals(tcode)) {
			return HotClipUtils.API_HOT_CLIP_BSET;
		} else if(T1002.equals(tcode)) {
			return HotClipUtils.API_HOT_CLIP_REAL;
		} else if(T1003.equals(tcode)) {
			return HotClipUtils.API_HOT_CLIP_YESTERDAY;
		} 
		
		return HotClipUtils.API_HOT_CLIP_THEME;
	}
	
	/**
	 * Returns null for the three fixed t-codes and the t-code itself otherwise, so a type is sent
	 * only for theme lists.
	 */
	private String getTCodeType(String tcode) {
		String code = tcode;
		
		if(T1001.equals(tcode)) {
			code = null;
		} else if(T1002.equals(tcode)) {
			code = null;
		} else if(T1003.equals(tcode)) {
			code = null;
		} 
		
		return code;
	}
	
	/**
	 * Every code sends DEF_ITEM. Code 1003 also sends a range built from yesterday's date with 00
	 * and 24 appended. Since getTCodeUrl maps 1003 to the same endpoint name as 1002, this range
	 * is what tells the two requests apart.
	 */
	private String[] getTCodeParams(String tcode) {
		String[] params;
		if(T1001.equals(tcode)) {
			params = new String[]{DEF_ITEM};
		} else if(T1002.equals(tcode)) {
			params = new String[]{DEF_ITEM};
		} else if(T1003.equals(tcode)) {
			String from = String.format("%s00", Utils.getYesterday());
			String to = String.format("%s24", Utils.getYesterday());
			params = new String[]{DEF_ITEM, from, to};
		} else {
			params = new String[]{DEF_ITEM};
		} 
		return params;
		
	}
	
	/**
	 * Fetches one page off the main thread and updates the list on the main thread; a new instance
	 * is made for each request because an AsyncTask can run only once.
	 */
	class GetClipList extends AsyncTask<Object, Void, HotClipResultDTO<HotClipListImpl>> {
		String[] reqParams;
		String themeCode;
		
		@Override
		protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {
			
			HotClipResultDTO<HotClipListImpl> resultList = null;
			try {
				// Only a three-argument call sets reqParams; the request below is built from tCode
				// and pageCount, not from the execute arguments.
				if(params.length == 3) {
					if(params[2] instanceof String[]) {
						reqParams = (String[])params[2];
					}
				}
				
				resultList = getDataGetter().getHotClips(getTCodeUrl(tCode), getTCodeParams(tCode), pageCount, getTCodeType(tCode));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An exception leaves this null, which onPostExecute handles like a failed result
			// code.
			return resultList;
		}
		
		@Override
		protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
			super.onPostExecute(result);
			// Both spinners are reset before the result is checked, so neither stays visible after
			// an error or an empty page.
			if(list!=null) {
				list.resetRefresh();
				list.resetMore();
			}
			
			
			// Success needs the result code to equal RESULT_OK. For example, page 3 coming back
			// with no rows disables more loading and leaves the rows of pages 1 and 2 in place.
			if(result != null && HotClipUtils.RESULT_OK.equals(result.getResult_code())) {
				if(result.getObject()==null || result.getObject().rows==null
						||result.getObject().rows.size()==0) {
					list.setMoreEnable(false);
				} else {
					hotClipList = result.getObject();
					setDataList(hotClipList);
					list.setMoreEnable(true);
				}
			} else {
				list.setMoreEnable(false);
			}
		}
	}
	
	
	/**
	 * Page 1 replaces the adapter contents and later pages append, so loading pages 1 then 2 shows
	 * the rows of both in order.
	 */
	private void setDataList(HotClipListImpl items) {
		if(pageCount == 1) {
			adapter.removeAll();
		}
		adapter.addItem(items);
	}
	

	/**
	 * The new orientation reaches the adapter only once a view exists; before that, onCreateView
	 * reads the orientation from the configuration itself.
	 */
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		this.orientation = orientation;
		if(getView()!=null) {
			setOrientationView();
		} 
	}
	
	public void setOrientationView() {
		if(list!=null) {
			adapter.setOrientation(orientation);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if(v.getId()==R.id.backButton) {
				getBaseActivity().onBackPressed();
			} else if(v.getId()==R.id.searchButton) {
				startWebView(0);
			} 
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Mode 1 opens the event page and any other mode opens the search page, with title and url put
	 * in the intent; the result returns to the base activity under request code 2834.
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
