/*
 * Shows a list of review episodes, either a webdrama "worldcup" set or a Yettie set, laid out as
 * rows of 3 cells in portrait or 5 in landscape. onCreateView reads the codes from saved state or
 * arguments, and init wires the list and opens a progress dialog that cannot be cancelled. A
 * refresh calls onRefresh, which clears mListData and starts WorldcupTask with an empty id. The
 * task's onPostExecute either replaces the adapter's items (when mListData is null) or appends a
 * page, then dismisses the dialog. mListData is shared by the refresh, more and task paths.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

public class ReviewWorldcupFragment extends MainFragment implements View.OnClickListener, DragAndDropListView.OnReloadingListener {
	public static final String TAG = "review_worldcup";
	public static final String EXTRA_SPECIAL_CODE = "special_code";
	public static final String EXTRA_TITLE_NAME = "title_name";
	public static final String EXTRA_TITLE_CODE = "title_code";
	public static final String EXTRA_TITLE_CODE_WEBDRAMA = "title_webdrama";
	public static final String EXTRA_TITLE_NAME_YETTIE = "title_yettie";
	private View v;
	
	private DragAndDropListView list;
	EpisodeList mListData;
	private View adLayout;
	private ImageView bgLogo;
	private KProgressDialog progress;

	private WorldcupEpisodeAdapter adapter;
	private String mTitleCode,mTitle,specialCode;
	TextView titleView;
	private IClientInitInfo.SpecialReview mSpecialReview;
	private int mOrientation = -1;

	/**
	 * Saved state wins on recreation; arguments are used only on first creation, and the title
	 * text is set even if no name was supplied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("test", "onCreateView()");
		v = inflater.inflate(R.layout.best_zzim, container, false);
		titleView = (TextView)v.findViewById(R.id.title);
		
		if(savedInstanceState==null){
			savedInstanceState=getArguments();
		}
		
		if(savedInstanceState!=null) {
			specialCode = savedInstanceState.getString(EXTRA_SPECIAL_CODE);
			mTitleCode = savedInstanceState.getString(EXTRA_TITLE_CODE);
			mTitle = savedInstanceState.getString(EXTRA_TITLE_NAME);
			// mSpecialReview stays null when there is no special code or the lookup finds nothing,
			// and init then falls back to the generic title.
			if(specialCode!=null) {
				AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
				mSpecialReview = ae.getSpecialReviewByCode(specialCode);
			}
		}
		
		titleView.setText(mTitle);
		init();
		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOrientationView();
	}
	
	/**
	 * The orientation is stored even before the view exists, so the adapter constructor can pick
	 * its column count from it later.
	 */
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		mOrientation = orientation;
		if(getView() != null) {
			setOrientationView();
			if(adapter!=null) adapter.setOrientation();
		}
		
	}
	
	public void setOrientationView() {

	}

	private void init() {
		try {
			v.findViewById(R.id.menuButton).setOnClickListener(this);
			v.findViewById(R.id.searchButton).setOnClickListener(this);
			list = (DragAndDropListView) v.findViewById(R.id.list);
			list.setOnReloadingListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setMoreView(new DefaultMoreView(getBaseActivity()));
			// Paging stays off until the first response sets it from hasMore.
			list.setMoreEnable(false);
			adLayout = v.findViewById(R.id.adLayout);
			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
			if (!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
				v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
			}
			adapter = new WorldcupEpisodeAdapter(getBaseActivity());
			list.setAdapter(adapter);
			// Both the code and a resolved review are needed for the special title; otherwise the
			// generic progress title is used.
			if(specialCode!=null&&mSpecialReview!=null){
				progress = KProgressDialog.show(getBaseActivity(), mSpecialReview.getName(),  getMainActivity().getString(R.string.review_special_progress), getFragmentManager(),TAG);
				TextView title = (TextView) v.findViewById(R.id.title);
				title.setText(getString(R.string.review_str2) + mSpecialReview.getName() );
			}else{
				progress = KProgressDialog.show(getBaseActivity(), getString(R.string.review_str1),  getMainActivity().getString(R.string.review_special_progress), getFragmentManager(),TAG);
			}
			// The dialog can only be closed by WorldcupTask.onPostExecute, on success or failure.
			progress.setCancelable(false);
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
		list.performRefresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These are written under the same keys onCreateView reads back.
		outState.putString(EXTRA_SPECIAL_CODE, specialCode);
		outState.putString(EXTRA_TITLE_CODE, mTitleCode);
		outState.putString(EXTRA_TITLE_NAME, mTitle);
	}

	
	
	/**
	 * An empty lastID asks for the first page; otherwise it is the id of the last loaded episode,
	 * used as a paging cursor.
	 */
	public void downloadWorldcupList(String lastID) {
		new WorldcupTask().execute(lastID);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.menuButton:
				getMainActivity().setMenuVisiblity(true);
				break;
			case R.id.searchButton:
				try {
					AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();

					ApiUrlGetter urlGetter = ae.getUrlGetter();
					String url = urlGetter.getSearchUrl();
					Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
					intent.putExtra("title", getString(R.string.mainSearchButton));
					intent.putExtra("url", url);
					getBaseActivity().startActivityForResult(intent, 2834);
					// Breaking here leaves the switch, so the later break is reached only after
					// the exception is logged.
					break;
				} catch (NotAttachedException e1) {
					BaseLog.e(e1);
				}
				break;
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
		
		
	}
	
	@Override
	public void onRefresh() {
		// Setting mListData to null makes the next result replace the list rather than append to
		// it.
		mListData = null;
		downloadWorldcupList("");
	}

	@Override
	public void onMore() {
		// Without loaded data or further pages, only the "more" indicator is reset and no request
		// is made.
		if (mListData != null && mListData.hasMore()) {
			downloadWorldcupList(adapter.getLastId());
		} else {
			list.resetMore();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// In accessibility mode the main activity switches mode and starts default channel
			// playback on every resume.
			if(MainApp.app.checkAccessibility()){
				((MainActivity)getBaseActivity()).setAccessibiltyMode(true);
				((MainActivity)getBaseActivity()).defaultChannelPlay(null);
			}
		} catch (NotAttachedException e) {
			e.printStackTrace();
		}
	}
	
	
	class WorldcupEpisodeAdapter extends BaseAdapter implements DragAndDropAdapter {
		/**
		 * MAX_CELL_COUNT matches the five cell slots that getLayoutId can return, and COLUMN_COUNT
		 * never exceeds it.
		 */
		private int COLUMN_COUNT = 3;
		private  static final int MAX_CELL_COUNT = 5;
		boolean isEmpty = false;
		int itemCount = 0;
		Context mContext;
		LayoutInflater inflater;
		List<Episode> items;

		public WorldcupEpisodeAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			items = new ArrayList<Episode>();
			if(isLand(mOrientation)) {
				COLUMN_COUNT = 5;
			} else {
				COLUMN_COUNT = 3;
			}
		}

		public void setOrientation() {
			if(isLand(mOrientation)) {
				COLUMN_COUNT = 5;
			} else {
				COLUMN_COUNT = 3;
			}
			notifyDataSetChanged();
		}

		/**
		 * Returns "" when there are no items, which makes the next download a first-page request.
		 */
		public String getLastId() {
			if (items == null || items.size() == 0) {
				return "";
			} else {
				return items.get(items.size() - 1).getId();
			}
		}

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}

		/**
		 * Counts as empty while the flag is set or while there are no items.
		 */
		@Override
		public boolean isEmpty() {
			// True while the flag is set or while it holds no items.
			return this.isEmpty || items.size() <= 0;
		}

		/**
		 * The background logo is hidden while the adapter is empty and shown once items exist.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (isEmpty()) {
				bgLogo.setVisibility(View.GONE);
			} else {
				bgLogo.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// itemCount is cached for getItem and getItemViewType. With the flag set, one
			// placeholder row is reported; otherwise rows round up, e.g. 7 items in 3 columns
			// gives 7/3=2, remainder 1, so 3 rows.
			itemCount = items.size();
			if (isEmpty) {
				return 1;
			}
			// number of rows, each holding COLUMN_COUNT episodes
			if (items != null) {
				int length = items.size();
				itemCount = length % COLUMN_COUNT > 0 ? length / COLUMN_COUNT + 1 : length / COLUMN_COUNT;
			}
			return itemCount;
		}

		@Override
		public Episode[] getItem(int position) {
			// A row's cells map to flat indices COLUMN_COUNT*position+i; e.g. row 2 in 3 columns
			// takes items 6, 7 and 8, and slots past the end stay null.
			if (itemCount != 0 && items != null) {
				int realLeangth = items.size();
				Episode[] row = new Episode[COLUMN_COUNT];
				for (int i = 0; i < COLUMN_COUNT; i++) {
					int realPosition = COLUMN_COUNT * position + i;
					if (realPosition < realLeangth) {
						row[i] = items.get(realPosition);
					}
				}
				return row;
			}
			return null;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0, the empty placeholder, is used only when the cached itemCount is 0.
			if (itemCount == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
				}
				return convertView;
			}else {
				// A recycled row is cleared, and a fresh cell layout is inflated on every call, so
				// no cell views carry over between rows.
				if (convertView == null) {
					try {
						convertView = new LinearLayout(getBaseActivity());
					} catch (NotAttachedException e) {
					}
				}
				((ViewGroup) convertView).removeAllViews();
				final Episode[] row = getItem(position);
				View	cellLayout = inflater.inflate(R.layout.web_drama_item_layout, parent, false);
				// All five slots are hidden first, so slots beyond COLUMN_COUNT (4 and 5 in
				// portrait) stay GONE.
				setCellViewGone(cellLayout);
				for (int i = 0; i < row.length; i++) {
					final Episode item = row[i];
					int layoutId = getLayoutId(i);
					
					// A null slot is made INVISIBLE rather than GONE so a short last row keeps
					// equal cell widths; a divider is added unless it is the last slot.
					if (item!=null) {
						setWorldCupView(convertView, row, cellLayout, i, item, layoutId);
					} else {
						cellLayout.findViewById(layoutId).setVisibility(View.INVISIBLE);
						if(i!=row.length-1){
							inflater.inflate(R.layout.grid_vertical_line, (ViewGroup) convertView);
						}
					}

				}
				((ViewGroup) convertView).addView(cellLayout,new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
				// The cell layout is added with weight 1 and zero width, so it fills the row's
				// width.
				return convertView;

			}
		}

		/**
		 * Fills one slot: it loads the image, shows the title on at most two lines, plays the
		 * episode through the main activity when tapped, and tags the cell with the episode.
		 */
		private void setWorldCupView(View convertView, final Episode[] row, View cellLayout, int i, final Episode item, int layoutId) {
			View cell = cellLayout.findViewById(layoutId);
				cell.setVisibility(View.VISIBLE);
				
				WebImageView mainImage = (WebImageView) cell.findViewById(R.id.program_main_img);
				mainImage.setURL(item.getImageUrl());

				TextView titleText = (TextView) cell.findViewById(R.id.program_title);
				titleText.setText(item.getProgramTitle());
				titleText.setMaxLines(2);
				
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							getMainActivity().playOnDemand(item);
						} catch (NotAttachedException e1) {
							BaseLog.e(e1);
						}
					}
				});
				cell.setTag(item);
		}
		private void setCellViewGone(View cellLayout) {
			for (int i = 0; i < MAX_CELL_COUNT; i++) {
				cellLayout.findViewById(getLayoutId(i)).setVisibility(View.GONE);
			}
		}

		/**
		 * Index 0 to 3 map to the first four slots, and any other value maps to the fifth.
		 */
		private int getLayoutId(int position) {
			return position == 0 ? R.id.web_drama_item1
					: position == 1 ? R.id.web_drama_item2 
					: position == 2 ? R.id.web_drama_item3
					: position == 3 ? R.id.web_drama_item4 : R.id.web_drama_item5;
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

		/**
		 * Replaces the whole contents, and on the append path it is given the combined list.
		 */
		public void setItems(List<Episode> zzimList) {
			items.clear();
			items.addAll(zzimList);
			notifyDataSetChanged();
		}

	}

	class WorldcupTask extends
			AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the empty flag so the placeholder row disappears while a request runs.
			if (adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> dto = null;
			try {
				DataGetter dg = getDataGetter();
				// Only the webdrama code selects the worldcup endpoint, and any other code selects
				// the Yettie one. Any exception, including one from a null code, becomes result 1
				// below.
				if(mTitleCode.equals(EXTRA_TITLE_CODE_WEBDRAMA)){
					dto = dg.getWordcupReviewEpisode(params[0]);
					
				}else{
					dto = dg.getYettieReviewEpisode(params[0]);
				}
				
			} catch (Exception e) {
				BaseLog.e(e);
				// Any code other than 0 is treated as a failure by onPostExecute.
				dto = new HttpResultDTO<EpisodeList>(1, "");
			}

			return dto;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			// Both indicators are reset whatever the outcome.
			list.resetRefresh();
			list.resetMore();
			if (result.getResult() == 0) {
				// First page: the whole response is kept in mListData. An empty or missing list
				// clears the items and turns on the placeholder.
				if (mListData == null) {
					mListData = result.getObject();
					List<Episode> list = (List<Episode>) result.getObject().getList();
					if (list != null && list.size() > 0) {
						adapter.setItems(list);
					}else{
						adapter.setItems(new ArrayList<Episode>());
						adapter.setEmpty(true);
					}
					adapter.notifyDataSetChanged();
					
				} else {
					((List) mListData.getList()).addAll(result.getObject().getList());
					// Later pages are appended to the stored list, and hasMore takes the latest
					// page's value.
					adapter.setItems((List<Episode>) mListData.getList());
					mListData.setMore(result.getObject().hasMore());
				}
				// Paging stays enabled only while the server reports more pages.
				list.setMoreEnable(mListData.hasMore());
			} else {
				try {
					getBaseActivity().showFailDialog(R.string.fail_msg, "GetKshopEpisodeTask_progress");
				} catch (NotAttachedException e) {
				}
			}
			// progress is null only if init failed before creating it.
			if (progress != null) {
				progress.dismiss();
			}
		}
	}
}
