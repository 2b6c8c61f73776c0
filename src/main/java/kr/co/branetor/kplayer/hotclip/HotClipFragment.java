/*
 * Shows the hot clip main screen as a list of titled sections, each followed by a grid of clip
 * thumbnails. When the view is created, the fragment either rebuilds the list from the static
 * listList cache left by an earlier load and restores the scroll position, or starts
 * GetClipListAll to fetch the sections in the background. On success the task stores the sections
 * in listList, and updateList appends a Header and a ListItem for each non-empty section to the
 * shared static adapter. Tapping a cell saves the scroll position and hands the clip to the main
 * activity for playback. A header's more button opens the detail fragment for that section's code.
 * The static fields listList, mAdapter, ROW_ITEM_COUNT and selectPosition outlive any single
 * fragment instance.
 */
package kr.co.branetor.kplayer.hotclip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.HotClipAllListImpl;
import kr.co.branetor.kplayer.dto.HotClipAuthUrl;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlList;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlListImpl;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipList;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HotClipThemeCodeList;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.hotclip.HotClipListViewAdapterImpl.RowType;
import kr.co.branetor.kplayer.hotclip.HotClipUtils.CLIP_TYPE;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.WebViewActivity;
import kr.co.branetor.kplayer.view.AdLayout;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.util.Utils;

public class HotClipFragment extends BaseFragment implements OnClickListener, HotClipConst{
	public static final String TAG = "hotclip_main";
	
	View rootView;
	/**
	 * Total number of cells a section shows across its two rows: 6 gives three per row in
	 * portrait, 10 gives five per row in landscape. It is rewritten by setOrientationView and
	 * again by every ListItem.getView.
	 */
	public static int ROW_ITEM_COUNT = 6; // 기본 6
	/**
	 * Converted once, when the class loads, using MainApp.app's context, so MainApp.app must
	 * already be set before this class is first touched.
	 */
	public static final int menuWidth = (int)Utils.convertDpToPixel(140, MainApp.app.getBaseContext());
	private String currentHotclipId;
	
	HotClipUtils dataManager = new HotClipUtils();
	
	/**
	 * Cache of fetched sections; when non-null, init rebuilds the adapter from it instead of
	 * requesting the list again.
	 */
	public static List<HotClipListImpl> listList;
	private RelativeLayout emptyView;
	/**
	 * Stays -1 until init reads the current configuration; isLand decides between the 10-cell and
	 * 6-cell layouts.
	 */
	private int mOrientation = -1;
	
	private boolean isSubLayout = false; 
	private boolean isSubTitleMore = false;
	
	private boolean isDefaultAPI = true;
	
	private AdLayout	adLayout;
	
	/**
	 * Recreated on every init; updateList and GetClipListAll both add to and refresh whichever
	 * instance is current.
	 */
	public static HotClipListViewAdapterImpl mAdapter;
	private HotClipListView hotClipListView;
	private IClientInitInfo mInitInfo;
	/**
	 * Both task fields are cleared when their task finishes or is cancelled, so a non-null value
	 * means a request is in flight.
	 */
	public GetAuthUrl getAuthUrlTask;
	public GetClipListAll getClipAllListTask;
	private HotClipThemeCodeList hotClipThemeCodeList;
	ProgressBar mLoading;
	
	/**
	 * First visible list row, saved before leaving through a cell or a more button and restored by
	 * init when the cached list is reused.
	 */
	private static int selectPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read whenever present, on a fresh start and on a restore alike.
		if(getArguments() != null){
			isSubLayout = getArguments().getBoolean("HOT_CLIP_ISSUB", false);
			isDefaultAPI = getArguments().getBoolean("HOT_CLIP_DEFAULT_API", true);
			isSubTitleMore = getArguments().getBoolean("HOT_CLIP_SUBTITLE_MORE", false);
			currentHotclipId = getArguments().getString("HOT_CLIP_ID"); 
		}
		
		rootView = inflater.inflate(R.layout.hotclip_main, container, false);
		emptyView = (RelativeLayout)rootView.findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		mLoading = (ProgressBar)rootView.findViewById(R.id.pb_init_loading);
		// The spinner stays visible until the cached path or the fetch task (finished or
		// cancelled) hides it.
		showdProgress();
		init();
		return rootView;
	}
	
	private void showdProgress() 
	{
		if (mLoading != null) mLoading.setVisibility(View.VISIBLE); 
	}

	private void hideProgress()
	{
		if (mLoading != null) mLoading.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if ( getClipAllListTask != null )
		{
			getClipAllListTask.cancel(true);
			getClipAllListTask = null;
		}
		if ( getAuthUrlTask != null )
		{
			getAuthUrlTask.cancel(true);
			getAuthUrlTask = null;
		}
	}
	
	/**
	 * The adapter is attached before either branch adds rows. Any exception is only logged, and
	 * setOrientationView still runs afterwards.
	 */
	private void init(){
		try{
			if(isSubLayout){
				rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);
				rootView.findViewById(R.id.ll_line_container).setVisibility(View.GONE);
			}
			
			mInitInfo = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo();
			
			rootView.findViewById(R.id.menuButton).setOnClickListener(this);
			rootView.findViewById(R.id.searchButton).setOnClickListener(this);
			
			hotClipListView = (HotClipListView)rootView.findViewById(R.id.hotClipListView);
			adLayout	= (AdLayout)rootView.findViewById(R.id.adLayout);
			
			mOrientation = getResources().getConfiguration().orientation;
			mAdapter = new HotClipListViewAdapterImpl(getBaseActivity(), 0);
			hotClipListView.setAdapter(mAdapter);
			hotClipListView.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					System.out.println("onItemSelected, pos = " + pos + "," + parent.getSelectedView());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			if(listList != null) // LIST가 이미 Load된 경우
			{
				hideProgress();
				updateList();
				// Runs after updateList has added the rows, so the saved position points into a
				// filled list.
				hotClipListView.setSelection(selectPosition);
			}
			else
			{
				// The list is only checked for null; if it is null nothing is fetched and the
				// spinner remains visible.
				List hotClipApiList = mInitInfo.getHotClipApiItems();
				if(hotClipApiList != null){
					getClipAllListTask = new GetClipListAll();
					// Records the API name under CLIP_TYPE.ALL in the shared HotClipUtils.apiMap
					// before the request starts.
					HotClipUtils.apiMap.put(CLIP_TYPE.ALL, "mobile_main_list");
					String[] params;
					// The params array travels as the third task argument, so doInBackground
					// always sees three arguments from this call; "a_tab" is added only when the
					// default API is off.
					if(isDefaultAPI){
						params = new String[] {"12"};
					}else{
						params = new String[] {"12","a_tab"};
					}

					// From API 11 onward, plain execute runs AsyncTasks one after another, so the
					// thread pool executor is chosen to let this fetch run alongside other tasks.
					if (Build.VERSION.SDK_INT >= 11)
						getClipAllListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							"mobile_main_list", CLIP_TYPE.ALL, params);
					else
					{
						getClipAllListTask.execute("mobile_main_list", CLIP_TYPE.ALL, params);
					}
				}
			}
			
		}catch(Exception e){
			BaseLog.e(e);
		}
		setOrientationView();
	}
	
	/**
	 * Stores the new orientation, but recomputes the cell count only once a view exists; rows
	 * recompute it from mOrientation when they are bound anyway.
	 */
	public void setOrientation(int orientation){
		super.setOrientation(orientation);
		mOrientation = orientation;
		
		if(getView() != null){
			setOrientationView();
		}
	}
	
	public void setOrientationView(){
		if(isLand(mOrientation)){
			ROW_ITEM_COUNT = 10;
		}else{
			ROW_ITEM_COUNT = 6;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Exceptions from either button, including the NotAttachedException startWebView can
		// throw, are logged and otherwise ignored.
		try {
			switch (v.getId()) {
			case R.id.menuButton:
				getBaseActivity().getMainApplication().mainActivity.setMenuVisiblity(true);
				break;

			case R.id.searchButton:
				startWebView(0);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	/**
	 * Mode 1 opens the event page with the resource title; every other mode opens the search page.
	 * The "mode" extra is put before the switch, and case 1 writes the same value again. The
	 * request code 2834 is used on the activity, so the result is delivered to the activity rather
	 * than to this fragment.
	 */
	public void startWebView(int mode) throws BaseFragment.NotAttachedException {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		ApiUrlGetter urlGetter = ae.getUrlGetter();
		Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
		intent.putExtra("mode", mode);
		switch (mode) {
		case 1:
			intent.putExtra("mode", 1);
			intent.putExtra("title",
					new String(getResources().getString(R.string.event_title)));
			intent.putExtra("url",
					urlGetter.getEventUrl());
			break;
		default:
			intent.putExtra("title", "검색");
			intent.putExtra("url",
					urlGetter.getSearchUrl());
			break;
		}
		getBaseActivity().startActivityForResult(intent,
				2834);
	}
	
	/**
	 * Requires listList to be non-null. Sections whose list is null or empty are skipped with no
	 * header. Every other section gets a Header with more enabled and its t-code registered,
	 * followed by a ListItem, and its clipType is set to ALL. Rows are appended, never cleared, so
	 * this runs only against a freshly created adapter.
	 */
	@SuppressWarnings("unchecked")
	private void updateList()
	{
		for (HotClipListImpl list : listList)
		{
			if(list.getList() == null || list.getList().size() <= 0)
				continue;
			Header header = new Header(list.getTitle());
			header.isMore = true;
			header.setTCode(list.getTcode());
			mAdapter.add(header);
			list.clipType = CLIP_TYPE.ALL;
			Item tempList = new ListItem(list);
			mAdapter.add(tempList);
			mAdapter.notifyDataSetChanged();
		}
	}
		
	@Override
	public boolean onBackPressed() {
		return true;
	}

	
	/**
	 * Resolves the playable URL for a clip's realfile_name off the main thread. On code "E0001"
	 * with data present, it writes that URL back into the same item object, publishes the item's
	 * clip type to HotClipUtils, and asks the main activity to play it.
	 */
	class GetAuthUrl extends AsyncTask<HotClipItemImpl, Void, HotClipResultDTO<HotClipAuthUrlListImpl>>{
		HotClipItemImpl item;
		
		@Override
		protected HotClipResultDTO<HotClipAuthUrlListImpl> doInBackground(HotClipItemImpl... params) {
			// Kept in a field so onPostExecute can update and play the same item.
			item = params[0];
			HotClipResultDTO<HotClipAuthUrlListImpl> hotClipAuthUrl; 
			try 
			{
				hotClipAuthUrl = getDataGetter().getHotClipAuthUrl(item.getRealfile_name());
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any exception during the request becomes a result object built here rather than
				// a thrown error.
				hotClipAuthUrl = new HotClipResultDTO<HotClipAuthUrlListImpl>("E0001", "");
			}
			return hotClipAuthUrl;
		}

		@Override
		protected void onPostExecute(HotClipResultDTO<HotClipAuthUrlListImpl> result) {
			super.onPostExecute(result);
			if(result != null){
				if("E0001".equals(result.getResult_code())){
					HotClipAuthUrlList hotClipAuthUrlList = result.getObject();
					if(hotClipAuthUrlList != null && hotClipAuthUrlList.getData() != null){
						HotClipAuthUrl hotClipAuthUrl = hotClipAuthUrlList.getData();
						System.out.println("hotClipAuthUrl = " + hotClipAuthUrl);
						item.realfile_name = hotClipAuthUrl.getReal_service_url();
						
                        HotClipUtils.clipType = item.clipType;
						MainApp.app.mainActivity.playHotClip(item);
					}	
				}
			}
			getAuthUrlTask = null;
		}
	}
	
	
	
	/**
	 * Takes the arguments [api name String, CLIP_TYPE, optional String[] params] and asks the data
	 * getter for every section of that API.
	 */
	class GetClipListAll extends AsyncTask<Object, Void, HotClipResultDTO<HotClipAllListImpl>> 
	{
		
		private HotClipList mData;
		CLIP_TYPE clipType;
		String[] params;
		String themeCode, paramApiName;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if ( mAdapter != null )
				mAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected HotClipResultDTO<HotClipAllListImpl> doInBackground(Object... objects) 
		{
			HotClipResultDTO<HotClipAllListImpl> hotClipsAll; 
			try {
					paramApiName = (String) objects[0];
					clipType = (CLIP_TYPE)objects[1];
					// With only two arguments, params stays null and null is passed as the
					// parameter list.
					if(objects.length == 3) // API 파라미터가 존재할때
					{
						params = (String[])objects[2];
					}
					hotClipsAll = getDataGetter().getHotClipsAll(paramApiName, params, null);
				} catch (Exception e) {
					e.printStackTrace();
					hotClipsAll = new HotClipResultDTO<HotClipAllListImpl>("E0001", "");
				}
			return hotClipsAll;
		}

		@Override
		protected void onPostExecute(HotClipResultDTO<HotClipAllListImpl> result) 
		{
			super.onPostExecute(result);
			// The spinner is hidden whatever the outcome.
			hideProgress();
			if(result != null && "E0001".equals(result.getResult_code()))
			{
				// A successful response with at least one section is cached in the static listList
				// and rendered. A successful response with no sections only shows the empty view.
				if ( result.getObject() != null && result.getObject().items != null && result.getObject().items.size() != 0 )
				{
					listList = result.getObject().items;
					
					updateList();
				}
				else
				{
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// 오류
				try{
					emptyView.setVisibility(View.VISIBLE);
					getBaseActivity().showFailDialog(R.string.fail_msg, "showSubscriptionErrorDialog");
				}catch(Exception e){
				}
			}

			if(mData != null && mData.getList() != null){
				mData.getList().size();
			}
			mAdapter.notifyDataSetChanged();
			// Cleared so onDestroyView does not try to cancel a finished task.
			getClipAllListTask = null;
		}
		
		/**
		 * Both overloads hide the spinner, so it disappears whichever one the platform calls on
		 * cancellation.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			hideProgress();
		}

		@Override
		protected void onCancelled(HotClipResultDTO<HotClipAllListImpl> result) {
			hideProgress();
		}
		
	}	
	
	
	/**
	 * Cached in a header view's tag so a recycled convertView skips the findViewById lookups.
	 */
	class HeaderHolder
	{
		TextView text;
		ImageButton btnMore;
	}
		
	class ListItem implements Item
	{
		public HotClipListImpl hotClipList;
		
		public ListItem(HotClipListImpl hotClipList) 
		{
			this.hotClipList = hotClipList;
		}

		@Override
		public int getViewType() 
		{
			return RowType.LIST_ITEM.ordinal();
		}

		@Override
		public View getView(LayoutInflater inflater, View convertView, int position) 
		{
			// Inflates a fresh layout on every bind and ignores convertView, so cells are always
			// looked up and filled from scratch.
			View view = inflater.inflate(R.layout.hotclip_main_item, null);
			
			LinearLayout mainLayout = new LinearLayout(MainApp.app.getBaseContext());
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// Recomputed on each bind so the grid follows the orientation current at that moment.
			if(isLand(mOrientation)){
				ROW_ITEM_COUNT = 10;
			}else{
				ROW_ITEM_COUNT = 6;
			}

			// Capped at the grid size; for example, 8 clips in portrait are shown as 6.
			int listSize = hotClipList.rows.size();
			if(listSize > ROW_ITEM_COUNT){
				listSize = ROW_ITEM_COUNT;
			}
			
			ViewHolder viewHolder = new ViewHolder();
			// Five cell ids per row: portrait uses the first three, landscape uses all five.
			int id[] = {
					  R.id.cell1,
					  R.id.cell2,
					  R.id.cell3,
					  R.id.cell4,
					  R.id.cell5	
					};
			
			View cell1[] = new View[ROW_ITEM_COUNT / 2];
			View cell2[] = new View[ROW_ITEM_COUNT / 2];
			View row1 = view.findViewById(R.id.row1);
			View row2 = view.findViewById(R.id.row2);
			
			// Each used cell starts INVISIBLE with the click listener attached, so unfilled cells
			// keep their space and the filled ones keep their width.
			for (int i = 0; i< ROW_ITEM_COUNT / 2; i++) 
			{
				cell1[i] = (View)row1.findViewById(id[i]);
				cell1[i].setOnClickListener(mCellListener);
				cell1[i].setVisibility(View.INVISIBLE);
				cell2[i] = (View)row2.findViewById(id[i]);
				cell2[i].setOnClickListener(mCellListener);
				cell2[i].setVisibility(View.INVISIBLE);
			}
			
			// In portrait, the last two ids are set GONE so three cells share the row.
			if(!isLand(mOrientation)){
				View cell1_6 = row1.findViewById(id[id.length-2]);
				cell1_6.setVisibility(View.GONE);
				View cell1_7 = row1.findViewById(id[id.length-1]);
				cell1_7.setVisibility(View.GONE);
				View cell2_6 = row2.findViewById(id[id.length-2]);
				cell2_6.setVisibility(View.GONE);
				View cell2_7 = row2.findViewById(id[id.length-1]);
				cell2_7.setVisibility(View.GONE);
			}
			
			// The second row appears only when the section has more than half the grid; in
			// portrait, 3 clips hide it and 4 show it.
			if(hotClipList.rows.size() <= ROW_ITEM_COUNT/2)
			{
				row2.setVisibility(View.GONE);
			}
			else
			{
				row2.setVisibility(View.VISIBLE);
			}
			
			// The branch is chosen by the capped size. Each clip placed is stamped with the
			// section's t-code, title and clip type, and stored as the cell tag for the click
			// listener.
			for (int j = 0; j < ROW_ITEM_COUNT/2; j++) 
			{
				if(j < hotClipList.rows.size())
				{
					if(listSize == 1) // 이미지 1개 일때
					{
						HotClipItemImpl value = hotClipList.rows.get(j);
						value.tCode = hotClipList.t_code;
						value.tTitle = hotClipList.title;
						value.clipType = hotClipList.clipType;
						cell1[0].setTag(value);
						cell1[0].setVisibility(View.VISIBLE);
						setClipItem(cell1[0], value);
						viewHolder.cell1.add(cell1[0]);
						break;
					}
					else if(listSize <= ROW_ITEM_COUNT/2 && listSize > 1) // 한 줄 이하 이미지
					{
						HotClipItemImpl value = hotClipList.rows.get(j);
						value.clipType = hotClipList.clipType;
						value.tCode = hotClipList.t_code;
						value.tTitle = hotClipList.title;
						cell1[j].setTag(value);
						cell1[j].setVisibility(View.VISIBLE);
						setClipItem(cell1[j], value);
						if(j == ROW_ITEM_COUNT/2){
							viewHolder.cell1.add(cell1[j]);
							break;
						}
					}
					else if(listSize > ROW_ITEM_COUNT/2 && listSize < ROW_ITEM_COUNT) // 한 줄 초과, 두 줄 미만 이미지
					{
						HotClipItemImpl value = hotClipList.rows.get(j);
						value.clipType = hotClipList.clipType;
						value.tCode = hotClipList.t_code;
						value.tTitle = hotClipList.title;
						
						cell1[j].setTag(value);
						cell1[j].setVisibility(View.VISIBLE);
						setClipItem(cell1[j], value);
						
						if(j < ROW_ITEM_COUNT/2 -1 && hotClipList.rows.size() > ROW_ITEM_COUNT/2 + j)
						{
							value = hotClipList.rows.get(ROW_ITEM_COUNT/2 + j);
							value.clipType = hotClipList.clipType;
							value.tCode = hotClipList.t_code;
							value.tTitle = hotClipList.title;
							
							cell2[j].setTag(value);
							cell2[j].setVisibility(View.VISIBLE);
							setClipItem(cell2[j], value);
							viewHolder.cell1.add(cell2[j]);
						}
						viewHolder.cell1.add(cell1[j]);
					}
					else if(listSize == ROW_ITEM_COUNT) // 두 줄 가득 찬 이미지
					{
						HotClipItemImpl value = hotClipList.rows.get(j);
						value.clipType = hotClipList.clipType;
						value.tCode = hotClipList.t_code;
						value.tTitle = hotClipList.title;
						
						cell1[j].setTag(value);
						cell1[j].setVisibility(View.VISIBLE);
						setClipItem(cell1[j], value);

						value = hotClipList.rows.get(ROW_ITEM_COUNT/2 + j);
						value.clipType = hotClipList.clipType;
						value.tCode = hotClipList.t_code;
						value.tTitle = hotClipList.title;
						
						cell2[j].setTag(value);
						cell2[j].setVisibility(View.VISIBLE);
						setClipItem(cell2[j], value);
						
						viewHolder.cell1.add(cell1[j]);
						viewHolder.cell1.add(cell2[j]);
					}
				}
			}
			// The holder's cell1 list collects every filled cell from both rows.
			view.setTag(viewHolder);
			return view;
			
		}
		
		/**
		 * Fills one cell. The play count is formatted with thousands separators into a string
		 * resource, and formatting failures leave the text unset. The story line is hidden.
		 * recommend_icon_yn, when non-null, decides the best badge; otherwise recome_yn does, and
		 * "y" in any case shows it. The now-playing marker shows only for the clip whose id equals
		 * the HOT_CLIP_ID argument.
		 */
		public void setClipItem(View view, HotClipItemImpl v)
		{
			TextView title = (TextView)view.findViewById(R.id.program_title);
			title.setText(v.shortclip_title);
			
			TextView author = (TextView)view.findViewById(R.id.programming_date);
			try {
				author.setText( getString(R.string.main_info_hotclip_programming4, Utils.getMakeNumberComma(v.getPlay_count())) );
			} catch (Exception e) {
			}
			
			TextView story = (TextView)view.findViewById(R.id.episode_story);
			story.setVisibility(View.GONE);
			
			WebImageView image = (WebImageView)view.findViewById(R.id.program_main_img);
			image.setScaleType(ScaleType.FIT_XY);
			image.setURL(v.getImageUrl());
			
			TextView playTime = (TextView)view.findViewById(R.id.duration_time);
			playTime.setText(KTextUtils.timeFormatDuration(v.duration_time));
			
			ImageView best = (ImageView)view.findViewById(R.id.best);
			if(v.recommend_icon_yn == null){
				if(v.recome_yn.equalsIgnoreCase("y")){
					best.setVisibility(View.VISIBLE);
				}else{
					best.setVisibility(View.INVISIBLE);
				}	
			}  else if(v.recommend_icon_yn.equalsIgnoreCase("y")){
				best.setVisibility(View.VISIBLE);
			} else {
				best.setVisibility(View.INVISIBLE);
			} 
			
			ImageView current = (ImageView)view.findViewById(R.id.current_play);
			if(currentHotclipId != null && currentHotclipId.equals(v.getShortclip_id())){
				current.setVisibility(View.VISIBLE);
			}else{
				current.setVisibility(View.GONE);
			}
		}
		
		public void setClipTitle(View view, String title)
		{
			TextView titleTxt = (TextView)view.findViewById(R.id.program_title);
			titleTxt.setText(title);
		}
		
		public void setClipInfo(View view, String info)
		{
			TextView infoTxt = (TextView)view.findViewById(R.id.programming_date);
			infoTxt.setText(info);
		}
		
		public void setClipStory(View view, String story)
		{
			TextView storyTxt = (TextView)view.findViewById(R.id.episode_story);
			storyTxt.setText(story);
		}
		
		/**
		 * Uses the same image setup as setClipItem for a cell whose other fields are set
		 * separately.
		 */
		public void setImage(View view, String imgUrl)
		{
			WebImageView image = (WebImageView)view.findViewById(R.id.program_main_img);
			image.setScaleType(ScaleType.FIT_XY);
			image.setURL(imgUrl);
		}
	}
	
	/**
	 * A section title row whose more button opens the detail list for its t-code.
	 */
	class Header implements Item // mainpage 를위한 header
	{
		String title;
		String tCode;
		String api;
		boolean isMore;
		
		public Header(String title)
		{
			this.title = title;
		}
		
		/**
		 * Also records the title under this t-code in the shared HotClipUtils.titleMap; a repeated
		 * t-code replaces the earlier title.
		 */
		public void setTCode(String tCode)
		{
			this.tCode = tCode;
			HotClipUtils.titleMap.put(tCode, title);
		}
		
		@Override
		public int getViewType() 
		{
			return RowType.HEADER_ITEM.ordinal();
		}

		@Override
		public View getView(LayoutInflater inflater, View convertView, int position) 
		{
			View view = null;
			HeaderHolder holder = null;
			// Button visibility is decided only when the header is first inflated: it is hidden in
			// a sub layout, otherwise hidden unless isMore, and isSubTitleMore forces it visible
			// over both. A reused view keeps its earlier setting.
			if(convertView == null)
			{
				holder = new HeaderHolder();
				view = inflater.inflate(R.layout.hotclip_info_header, null);
				holder.text = (TextView)view.findViewById(R.id.header_title);
				holder.btnMore = (ImageButton)view.findViewById(R.id.btnMore);
				if(isSubLayout == false){
					if(!isMore)
					{
						holder.btnMore.setVisibility(View.INVISIBLE);
					}
				}else{
					holder.btnMore.setVisibility(View.INVISIBLE);
				}
				
				if(isSubTitleMore){
					holder.btnMore.setVisibility(View.VISIBLE);
				}
				
				view.setTag(holder);
			} 
			else 
			{
				view = convertView;
				holder = (HeaderHolder)view.getTag();
			}
			holder.text.setText(title);
			// Reattached on every bind so the listener captures this header's title and t-code
			// rather than those of the header that last used the view.
			holder.btnMore.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
	                // Saves the scroll position for init to restore and clears the detail
	                // fragment's static cache before the new fragment starts.
	                selectPosition = hotClipListView.getFirstVisiblePosition();
			        HotClipTCodeDetailFragment.tempList = null;
			        BaseFragment frag = new HotClipTCodeDetailFragment();
			        Bundle bundle = new Bundle();
			        bundle.putString("HOT_CLIP_TITLE", title);          
			        bundle.putString("HOT_CLIP_T_CODE", tCode);
			        bundle.putBoolean("HOT_CLIP_ISSUB", false);
			        frag.setArguments(bundle); 
			        
					MainApp.app.mainActivity.setContentFragment(MainApp.app.mainActivity.getSupportFragmentManager(), frag, HotClipTCodeDetailFragment.TAG, true);
				}
			});
			return view;
		}
	}

	
	/**
	 * Holds the filled cells of one section row, stored in that row's view tag.
	 */
	class ViewHolder
	{
		List<View> cell1;
		List<View> cell2; 
		
		public ViewHolder(){
			cell1 = new ArrayList<View>();
			cell2 = new ArrayList<View>();
		}
	}
	
	/**
	 * Reads the clip from the tag set in ListItem.getView, publishes its t-code to HotClipUtils,
	 * saves the scroll position and starts playback. Any exception is ignored.
	 */
	private OnClickListener mCellListener = new OnClickListener() {
		boolean isMoved;
		
		@Override
		public void onClick(View v) 
		{
			try 
			{
	            selectPosition = hotClipListView.getFirstVisiblePosition();
				HotClipItemImpl item = (HotClipItemImpl)v.getTag();
				HotClipUtils.tCode = item.tCode;
				MainApp.app.mainActivity.playHotClip(item);
			} 
			catch (Exception e) {
			}
		}
	};

	
}
