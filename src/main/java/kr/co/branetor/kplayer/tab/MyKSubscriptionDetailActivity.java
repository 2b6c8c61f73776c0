/*
 * Shows the episodes of one subscribed program in a paged pull-to-refresh list and returns the
 * episode the user taps to the calling activity. The program comes from saved state or from the
 * launching intent under "program"; without it, only a dialog is shown. Every load runs
 * DownloadEpisodeList, which passes the last known episode id as a paging cursor. An empty id
 * fetches the first page and replaces the list, while any other id fetches the next page and
 * appends it. applyList then updates the "more" state and redraws the adapter, which reads
 * mEpisodes directly.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Program;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

public class MyKSubscriptionDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragAndDropListView.OnReloadingListener{
	
	public static final String TAG = "my_k_subscription_detail";
	
	public static final String EXTRA_PROGRAM = "program";
	public static final String EXTRA_EPISODE = "episode";
	
	public static final int VIEW_PROGRESS = 0;
	public static final int VIEW_CONTENT = 1;
	public static final int VIEW_ERROR = 2;
	
	DragAndDropListView list;
	View progressLayout;
	View contentLayout;
	TextView title;
	View	errorLayout;
	ImageView bgLogo;
	Program mProgram;
	EpisodeList mEpisodes;
	private ProgramAdapter mAdapter;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_k_subscription_detail);
		
		// The saved program takes precedence over the intent extra, but only when it is present.
		if(savedInstanceState != null && savedInstanceState.getSerializable(EXTRA_PROGRAM) != null){
			mProgram = (Program)savedInstanceState.getSerializable(EXTRA_PROGRAM);
		}else{
			mProgram = (Program)getIntent().getSerializableExtra(EXTRA_PROGRAM);
		}
		
		// Without a program, no views are wired and no load starts, so the view fields and
		// mAdapter stay null.
		if(mProgram == null){
			showDialog(getString(R.string.my_k_str1));
		}else{
		
			
			progressLayout = findViewById(R.id.progressLayout);
			contentLayout = findViewById(R.id.contentLayout);
			
			errorLayout = findViewById(R.id.errorLayout);
			
			title = (TextView)findViewById(R.id.title);
			
			list = (DragAndDropListView)findViewById(R.id.list);
			bgLogo = (ImageView)findViewById(R.id.list_bg_logo);
			
			list.setOnItemClickListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseContext()));
			list.setOnItemClickListener(this);
			list.setMoreEnable(false);
			list.setMoreView(new DefaultMoreView(getBaseContext()));
			
	
			findViewById(R.id.menuButton).setOnClickListener(this);
			findViewById(R.id.retryButton).setOnClickListener(this);
			
			mAdapter = new ProgramAdapter();
			list.setAdapter(mAdapter);
			list.setOnReloadingListener(this);
			list.setOnItemClickListener(this);
			
			// No episodes are loaded when the activity is created, so this starts a
			// pull-to-refresh, which calls onRefresh and fetches the first page.
			if(mEpisodes == null){
				list.performRefresh();
			}else{
				setCurrentView(VIEW_CONTENT);
				applyList();
			}
		}
		
	}
	
	
	/**
	 * Called after each load: it closes the refresh indicator, lets the list offer a further page
	 * only when the last response reported more, and redraws the rows.
	 */
	private void applyList(){
		
		list.resetRefresh();

		if(mEpisodes != null)
			list.setMoreEnable(mEpisodes.hasMore());
		
		mAdapter.notifyDataSetChanged();
	
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

				case R.id.menuButton:
					onBackPressed();
					break;
					
				case R.id.retryButton:
					
						// execute() with no arguments gives an empty cursor in doInBackground, so
						// retry reloads the first page.
						DownloadEpisodeList download = new DownloadEpisodeList();
						download.execute();					
						
					break;

			}
		} catch (Exception e) {}
	}
	
	private void setCurrentView(int view)
	{
		if(view == VIEW_PROGRESS)
		{
			progressLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);			
		}else if(view == VIEW_CONTENT){
			progressLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}
		else if(view == VIEW_ERROR){
			progressLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// getItem returns null for the placeholder row or any out-of-range position, so tapping
		// such a row does nothing.
		Episode ep = mAdapter.getItem(position);
		if(ep != null){
			playEpisode(ep);
		}
	}
	
	
	/**
	 * Hands the chosen episode back under "episode" with RESULT_OK and closes this screen.
	 */
	private void playEpisode(Episode ep){
		
		Intent data = new Intent();
		data.putExtra(EXTRA_EPISODE, ep);
		setResult(RESULT_OK, data);
		finish();
	}


	@Override
	public void onRefresh() {
		DownloadEpisodeList download = new DownloadEpisodeList();
		// The empty cursor marks a first-page load, which replaces any episodes already shown.
		download.execute("");		
	}


	@Override
	public void onMore() {

		// A next page is requested only when at least one episode is loaded and the last response
		// said more exist; for example, with 20 episodes loaded, the id of item 19 is the cursor.
		if(mEpisodes != null && mEpisodes.getList() != null && mEpisodes.getList().size() > 0 && mEpisodes.hasMore()){
			
			String lastID = mEpisodes.getList().get(mEpisodes.getList().size()-1).getId();

			DownloadEpisodeList download = new DownloadEpisodeList();
			download.execute(lastID);		
		}
	}
	
	
	/**
	 * Loads one page of episodes off the main thread; the String argument is the cursor, and
	 * firstPage records whether it was empty so onPostExecute knows whether to replace or append.
	 */
	class DownloadEpisodeList extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>>{
		KProgressDialog progressDialog;
		boolean firstPage = true;
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			setCurrentView(VIEW_PROGRESS);
			progressDialog = KProgressDialog.show(MyKSubscriptionDetailActivity.this, getString(R.string.app_name),getString(R.string.my_k_str2), false, false, getSupportFragmentManager(), "DownloadEpisodeList_progress");
			
			// Clears the empty flag so the placeholder rows are dropped while loading;
			// onPostExecute sets it again if nothing arrives.
			if(mAdapter != null) mAdapter.setEmpty(false);
			
		}
		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			
			HttpResultDTO<EpisodeList> result = null;
			
			try{
				String lastId = "";
				if(params != null && params.length != 0)
					lastId = params[0];
				// Set on the background thread and read later in onPostExecute on the main thread.
				firstPage = "".equals(lastId);
				
				result = getDataGetter().getSubscribeEpisodeListOfProgram(mProgram.getId(),lastId , null);
				
			}catch(Exception e){
				e.printStackTrace();
				// Any thrown error becomes result code 1, which onPostExecute treats like any
				// other non-zero result.
				result = new HttpResultDTO<EpisodeList>(1,"");
			}
			
			
			return result;
		}
		
		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if(progressDialog != null) progressDialog.dismiss();
			
			// Ends the load-more indicator for both paging and refresh loads.
			list.resetMore();
			
			if(result.getResult() == 0){
				// A first-page load replaces the list. Later pages are appended to it.
				if(mEpisodes == null || firstPage){
					mEpisodes = result.getObject();
				}else{
					EpisodeList newData = result.getObject();
					if(newData != null && newData.getList() != null){
						// The new page is added to the list object already held by mEpisodes, so
						// later pages create no new EpisodeList.
						List<Episode> list = (List<Episode>) mEpisodes.getList();
						List<Episode> newList = (List<Episode>) newData.getList();
						list.addAll(newList);
					}
					// hasMore follows the newest page; a null page stops further paging.
					mEpisodes.setMore(newData != null && newData.hasMore());
				}
			}else{
				// Any non-zero result drops all loaded episodes, including those from earlier
				// pages.
				mEpisodes = null;
			}
			
			
			// Only this path sets the empty flag; when episodes exist, the flag stays cleared as
			// onPreExecute left it.
			if(mEpisodes == null || mEpisodes.getList() == null ||  mEpisodes.getList().size() <= 0){
				mAdapter.setEmpty(true);
			}
			setCurrentView(VIEW_CONTENT);
			applyList();
			
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}
		
		
	}
	
	
	class ProgramAdapter extends BaseAdapter implements DragAndDropAdapter{
		
		LayoutInflater inflater;
		boolean isEmpty = false;
		int itemCount = 0;
		public ProgramAdapter(){
			inflater = LayoutInflater.from(MyKSubscriptionDetailActivity.this);
		}
		
		public void setEmpty(boolean isEmpty){
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetChanged(){
			
			if(isEmpty){
				bgLogo.setVisibility(View.GONE);
			}else{
				bgLogo.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			
			itemCount = 0;
			try{itemCount = mEpisodes.getList().size();}catch(Exception e){}
			
			// With the empty flag set, the count covers the list's header and footer views plus
			// one; for example, one header and no footer give 2 rows. Otherwise it is one row per
			// episode.
			return isEmpty ? list.getHeaderViewsCount() + list.getFooterViewsCount() + 1 : itemCount;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Uses the itemCount from the last getCount, so every position gets the empty layout
			// while no episodes are loaded.
			return itemCount == 0 ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public Episode getItem(int position) {
			
			Episode episode = null;
			try{
				episode = mEpisodes.getList().get(position);
			}catch(Exception e){}
			
			return episode;
			
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Both branches reuse convertView; the two view types keep the list from handing an
			// empty-message row to an episode position.
			if(getItemViewType(position) == 0){
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
				}
			}else{
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.my_k_subscription_detail_list_item, parent, false);
				}
					
				Episode ep = getItem(position);
				if(ep != null){
					WebImageView mainImage = (WebImageView)convertView.findViewById(R.id.mainImage);
					TextView episodeNameText = (TextView)convertView.findViewById(R.id.episodeNameText);
					TextView episodeTimeText = (TextView)convertView.findViewById(R.id.episodeTimeText);
					TextView episodeStroryText = (TextView)convertView.findViewById(R.id.episodeStoryText);
					
					mainImage.setURL(ep.getImageUrl());
					// A non-empty sequence number is appended after the title and followed by
					// my_k_str3; otherwise only the title is shown.
					if(ep.getEpisodeSequenceNumber() != null && ep.getEpisodeSequenceNumber().length() > 0){
						episodeNameText.setText(ep.getEpisodeTitle()+" "+ep.getEpisodeSequenceNumber()+getString(R.string.my_k_str3));	
					}else{
						episodeNameText.setText(ep.getEpisodeTitle());
					}	
					
					// The date part combines the programming date with the service start time and
					// is followed by the formatted start time.
					episodeTimeText.setText(KTextUtils.dateFormat(ep.getProgrammingDate(), ep.getServiceStartTime())+" "+KTextUtils.timeFormat(ep.getServiceStartTime()));
					episodeStroryText.setText(ep.getStory());
				}
				
			}
			

			
			return convertView;
		}
		

		@Override
		public void startDrag(int position) {
			
		}
		
		@Override
		public void drag(int lastPosition, int nextPosition) {
		}
		
		@Override
		public void drop(int position) {
			
		}
		
		@Override
		public void delete(int position) {
			
		}

	}
}
