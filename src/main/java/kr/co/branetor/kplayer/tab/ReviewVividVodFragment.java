/*
 * Loads a list of review episodes from the network and shows them in a pull-to-refresh list, one
 * episode per row, where tapping a row starts on-demand playback. onCreateView reads an optional
 * special-review code from saved state or arguments, and init wires the listeners, the adapter and
 * a non-cancelable progress dialog, then starts the first refresh. Refresh and load-more both go
 * through downloadWorldcupList, which runs a WorldcupTask. The task's result replaces the list
 * while mListData is null, and otherwise is appended to it. mListData is the state shared by
 * onRefresh, onMore and the task, and it decides between those two paths.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.AdLayout;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

public class ReviewVividVodFragment extends MainFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragAndDropListView.OnReloadingListener {
	public final static String TAG = "review_vivid_vod";
	private View v;
	
	private DragAndDropListView list;
	
	
	private VividVodAdapter adapter;
	private KProgressDialog progress;
	
	private String specialCode;
	private IClientInitInfo.SpecialReview mSpecialReview;
	private AdLayout adLayout;
	/**
	 * Stays -1 until setOrientation is first called.
	 */
	private int mOrientation = -1;
	private ImageView bgLogo;
	
	/**
	 * Null means the next successful download replaces the list instead of being appended to it.
	 */
	EpisodeList mListData;
	TextView titleView;
	
	public final static String EXTRA_SPECIAL_CODE = "special_code";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.best_zzim, container, false);
		titleView = (TextView)v.findViewById(R.id.title);
		titleView.setText(R.string.vivid_vod);
		
		// On first creation the code comes from the fragment arguments; after recreation it comes
		// from what onSaveInstanceState stored.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();
		if (savedInstanceState != null){
			specialCode = savedInstanceState.getString(EXTRA_SPECIAL_CODE);
			if (specialCode != null){
				AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
				mSpecialReview = ae.getSpecialReviewByCode(specialCode);
			}
		}
			
			// Runs after specialCode and mSpecialReview are resolved, because init picks the
			// dialog and title text from them.
			init();
			return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOrientationView();
	}
	
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		mOrientation = orientation;
		// Before the view exists this only records the value, and onViewCreated applies it later.
		if (getView() != null)
			setOrientationView();
	}
	
	public void setOrientationView(){
	}
	
	
	private void init(){
		try{
			v.findViewById(R.id.menuButton).setOnClickListener(this);
			v.findViewById(R.id.searchButton).setOnClickListener(this);
			
			list = (DragAndDropListView)v.findViewById(R.id.list);
			list.setOnReloadingListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setMoreView(new DefaultMoreView(getBaseActivity()));
			// Load-more stays off until a successful download reports that more items exist.
			list.setMoreEnable(false);
			
			list.setOnItemClickListener(this);
			
			adLayout = (AdLayout)v.findViewById(R.id.adLayout);
			adLayout.closeAd();
			
			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
			
			// INVISIBLE hides the search button but keeps its space in the layout.
			if (!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch())
				v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
			// The adapter is created after bgLogo is looked up, because its notifyDataSetChanged
			// toggles that view.
			adapter = new VividVodAdapter(getBaseActivity());
			list.setAdapter(adapter);
			
			// Both the code and its resolved review must exist; otherwise the generic review title
			// is used for the dialog.
			if (specialCode != null && mSpecialReview != null) { 
				progress = KProgressDialog.show(getBaseActivity(), mSpecialReview.getName(), getMainActivity().getString(R.string.review_special_progress), 
						getFragmentManager(), TAG);
				TextView title = (TextView)v.findViewById(R.id.title);
				title.setText(getString(R.string.review_str2) + mSpecialReview.getName());
			} else {
				progress = KProgressDialog.show(getBaseActivity(), getString(R.string.review_str1), getMainActivity().getString(R.string.review_special_progress), 
						getFragmentManager(), TAG);
			}
			// The dialog can't be dismissed by the user; only onPostExecute dismisses it.
			progress.setCancelable(false);
		} catch(NotAttachedException e){ 
			BaseLog.e(e);
		}
		
		// Starts the first load through the list's refresh mechanism, with this fragment
		// registered as its reload listener.
		list.performRefresh();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SPECIAL_CODE, specialCode);
	}
	
	/**
	 * An empty lastID asks for the first page; a new task is created on each call because an
	 * AsyncTask instance executes only once.
	 */
	public void downloadWorldcupList(String lastID){
		new WorldcupTask().execute(lastID);
	}
	
	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()) {
			
			case R.id.menuButton:
				getMainActivity().setMenuVisiblity(true);
				break;
			case R.id.searchButton:
				try {
					AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
					ApiUrlGetter urlGetter = ae.getUrlGetter();
					String url =  urlGetter.getSearchUrl();
					Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
					intent.putExtra("title", getString(R.string.mainSearchButton));
					intent.putExtra("url", url);
					// Opens the search URL in WebViewActivity with title and url extras, and the
					// result goes back to the base activity.
					getBaseActivity().startActivityForResult(intent, 2834);
				} catch (NotAttachedException e) {
					BaseLog.e(e);
				}
				break;
			}
		} catch(Exception e){
			BaseLog.e(e);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	}
	
	/**
	 * Groups items into rows of COLUMN_COUNT cells. Every Segment is placed into an Episode slot,
	 * so each cell renders an episode.
	 */
	class VividVodAdapter extends BaseAdapter implements DragAndDropAdapter{

		Context mContext;
		LayoutInflater inflater;
		List<Segment> items;
		private int COLUMN_COUNT = 1;
		public VividVodAdapter(Context context){
			mContext = context;
			inflater = LayoutInflater.from(context);
			items = new ArrayList<Segment>();
		}
		
		/**
		 * Serves as the paging cursor for onMore, giving the id of the last loaded segment, or an
		 * empty string when nothing is loaded.
		 */
		public String getLastId(){
			if (items == null || items.size() == 0)
				return "";
			return items.get(items.size() - 1).getSegmentId();
		}
		
		boolean isEmpty = false;
		/**
		 * Cached by getCount and read by getItem and getItemViewType, so getCount must run before
		 * them for the current data.
		 */
		int itemCount = 0;
		public void setEmpty(boolean isEmpty){
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}
		
		@Override
		public boolean isEmpty() {
			// Empty while the flag is set or while it holds no items.
			return isEmpty || items.size() <= 0;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// The background logo is hidden whenever the adapter counts as empty and is shown
			// otherwise.
			if (isEmpty())
				bgLogo.setVisibility(View.GONE);
			else
				bgLogo.setVisibility(View.VISIBLE);
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			itemCount = items.size();
			// a single empty-placeholder row is shown when the list is marked empty
			if (isEmpty) { itemCount = 0; return 1; }
			// Row count is the item count divided by COLUMN_COUNT, rounded up: with 1 column, 7
			// items give 7 rows, and with 3 columns, 7 items give 2 plus 1 for the remainder, so 3
			// rows. An unflagged empty list gives 0.
			if (items.size() != 0){
				int len = items.size();
				int leng;
				if (len % COLUMN_COUNT > 0)
					leng = len / COLUMN_COUNT + 1;
				else
					leng = len / COLUMN_COUNT;
				itemCount = leng;
			}
			return itemCount;
		}

		@Override
		public Episode[] getItem(int position) {
			// Stays null when itemCount is 0, but getView asks for a row only for type 1, which
			// requires a nonzero itemCount.
			Episode[] row = null;
			if (itemCount != 0 && items != null){
				row = new Episode[COLUMN_COUNT];
				
				int realLeangth = items.size();
				for (int i = 0; i < COLUMN_COUNT; i++){
					// A row's cells map to consecutive items. Slots past the end stay null and are
					// drawn as blank spacers.
					int realPosition = position * COLUMN_COUNT + i;
					if (realPosition < realLeangth)
						row[i] = items.get(realPosition);
				}
			}
			return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the empty placeholder row and type 1 is an episode row, so recycled views
			// of one kind are never reused for the other.
			return itemCount == 0?0:1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
				}
			} else {
				if (convertView == null) {
					try  {
						convertView = new LinearLayout(getBaseActivity());
						
					} catch (NotAttachedException e) {
					}
				}
				
				((ViewGroup)convertView).removeAllViews();
				
				
				// The recycled row has just been emptied, so cells from its previous position do
				// not pile up.
				final Episode[] row = getItem(position);
				
				for (int i = 0; i < row.length; i++){
					final Episode item = row[i];
					if (item != null){
						// Each cell gets a weight of 1 with zero width, so all columns share the
						// row width equally.
						View cell = inflater.inflate(R.layout.best_zzim_item, parent, false);
						WebImageView mainImage = (WebImageView)cell.findViewById(R.id.mainImage);
						mainImage.setURL(item.getImageUrl());
						TextView titleText = (TextView)cell.findViewById(R.id.programTitle);
						titleText.setText(item.getSubTitle());
						
						TextView scensText = (TextView)cell.findViewById(R.id.programScens);
						scensText.setText(item.getTitle());
						
						((LinearLayout)convertView).addView(cell, new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
						
						// The click plays the episode captured for this cell, not the row
						// position.
						cell.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									getMainActivity().playOnDemand(item);
								} catch (NotAttachedException e) {
									BaseLog.e(e);
								}
							}
						});
						
						// A vertical divider goes between cells but not after the last one.
						if (i != row.length - 1)
							inflater.inflate(R.layout.grid_vertical_line, (ViewGroup)convertView);
					} else {
						try {
							((LinearLayout)convertView).addView(new View(getBaseActivity()), new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
							if (i != row.length - 1)
								inflater.inflate(R.layout.grid_vertical_line, (ViewGroup)convertView);
						} catch (NotAttachedException e) {
						}
					}
				}
			}
			return convertView;
		}

		@Override
		public void startDrag(int position) {}
		
		@Override
		public void drag(int lastPosition, int nextPosition) {}
		
		@Override
		public void drop(int position) {}
		
		@Override
		public void delete(int position) {}

		/**
		 * The given list is copied into the adapter's own list, so later changes to the caller's
		 * list show up only after setItems is called again.
		 */
		public void setItems(List<Segment> zzimList) {
			items.clear();
			items.addAll(zzimList);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the data switches the next result to replace mode, and the empty cursor fetches
		// from the start.
		mListData = null;
		downloadWorldcupList("");
	}
	
	@Override
	public void onMore() {
		// Without the result of an earlier successful load there is nothing more to fetch.
		if (mListData != null && mListData.hasMore())
			downloadWorldcupList(adapter.getLastId());
		else
			list.resetMore();
	}
	
	class WorldcupTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the empty flag so the placeholder row disappears while loading.
			if (adapter != null){
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> result;
			try {
				DataGetter dg = getDataGetter();
				// params[0] is the last-id cursor passed by downloadWorldcupList.
				result = dg.getSegmentVividVodReviewEpisode(params[0]);
			} catch (Exception e) {
				BaseLog.e(e);
				// Any failure becomes result code 1, so onPostExecute takes the failure branch;
				// only 0 counts as success.
				result = new HttpResultDTO<EpisodeList>(1, "");
			}
			return result;	
		}
		
		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			// Both the refresh and more indicators are reset whatever the outcome.
			list.resetRefresh();
			list.resetMore();
			
			if (result.getResult() == 0) {
				// The first page keeps the whole result object, and an empty or missing list marks
				// the adapter empty so it shows the placeholder row.
				if (mListData == null){
					mListData = result.getObject();
					List<Segment> zzimList = (List<Segment>) result.getObject().getList();
					if (zzimList != null && zzimList.size() > 0){
						adapter.setItems(zzimList);
					} else {
						adapter.setEmpty(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					((List) mListData.getList()).addAll(result.getObject().getList());
					adapter.setItems((List<Segment>) mListData.getList());
					mListData.setMore(result.getObject().hasMore());
				}
				// Load-more stays enabled only while the latest page reports more data.
				list.setMoreEnable(mListData.hasMore());
			} else {
				try {
					getBaseActivity().showFailDialog(R.string.fail_msg, "GetKshopEpisodeTask_progress");
				} catch (NotAttachedException e) {}
			}
			
			// The progress dialog opened in init is dismissed after success and failure alike.
			if (progress != null) 
				progress.dismiss();
		}
		
	}
}
