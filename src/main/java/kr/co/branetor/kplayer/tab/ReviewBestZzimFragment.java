/*
 * Shows a list of zzim items fetched from the server for an optional special review code, and
 * plays an item when its cell is tapped. onCreateView resolves the code from saved state or
 * arguments and looks up its SpecialReview. init then wires the buttons and list, shows a
 * non-cancelable progress dialog and starts ZzimTask. The task fetches off the main thread, fills
 * ZzimAdapter or shows a fail dialog, and dismisses the progress. Pull-to-refresh reruns the same
 * task, and the adapter's notifyDataSetChanged toggles the background logo from its empty state.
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
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.Zzim;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

public class ReviewBestZzimFragment extends MainFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragAndDropListView.OnReloadingListener {
	/**
	 * Also used as the fragment-manager tag of the progress dialog shown in init.
	 */
	public static final String TAG = "review_zzim";
	/**
	 * Key read from the arguments or saved state in onCreateView and written back in
	 * onSaveInstanceState.
	 */
	public static final String EXTRA_SPECIAL_CODE = "special_code";

	private View v;
	private DragAndDropListView list;
	private View adLayout;
	private ImageView bgLogo;
	private KProgressDialog progress;
	private ZzimAdapter adapter;
	/**
	 * May be null; it is passed to getSpecialList unchanged, and without a matching review the
	 * generic title is used.
	 */
	private String specialCode;
	private IClientInitInfo.SpecialReview mSpecialReview;
	/**
	 * Stays -1 until setOrientation is first called.
	 */
	private int mOrientation = -1;

	public ReviewBestZzimFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		v = inflater.inflate(R.layout.best_zzim, container, false);

		// Saved state wins over arguments, so after recreation the code stored by
		// onSaveInstanceState is used.
		if(savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		if(savedInstanceState != null) {
			specialCode = savedInstanceState.getString(EXTRA_SPECIAL_CODE);

			if(specialCode != null) {
				AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
				mSpecialReview = ae.getSpecialReviewByCode(specialCode);
			}
		}

		// Must run after specialCode and mSpecialReview are set, because init picks the dialog
		// title from them and the task reads specialCode.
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

		this.mOrientation = orientation;

		// getView is null until onCreateView returns; in that case onViewCreated applies the
		// layout later.
		if(getView() != null) {
			setOrientationView();
		}
	}

	public void setOrientationView() {
	}

	private void init() {
		try {
			v.findViewById(R.id.menuButton).setOnClickListener(this);
			v.findViewById(R.id.searchButton).setOnClickListener(this);

			list = (DragAndDropListView)v.findViewById(R.id.list);
			list.setOnReloadingListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setOnItemClickListener(this);

			adLayout = v.findViewById(R.id.adLayout);

			bgLogo = (ImageView)v.findViewById(R.id.list_bg_logo);

			// INVISIBLE rather than GONE keeps the button's space in the layout when total search
			// is disabled.
			if(!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
				v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
			}

			// Created only after bgLogo is found, because ZzimAdapter.notifyDataSetChanged changes
			// bgLogo's visibility.
			adapter = new ZzimAdapter(getBaseActivity());
			list.setAdapter(adapter);

			// Both the code and its resolved review are needed; a code with no matching review
			// falls to the generic dialog and leaves the title view unchanged.
			if(specialCode != null && mSpecialReview != null) {
				progress = KProgressDialog.show(getBaseActivity(), mSpecialReview.getName(), getMainActivity().getString(R.string.review_special_progress), getFragmentManager(), TAG);

				TextView title = (TextView)v.findViewById(R.id.title);
				title.setText(getString(R.string.review_str2) + mSpecialReview.getName());
			}
			else {
				progress = KProgressDialog.show(getBaseActivity(), getString(R.string.review_str1), getMainActivity().getString(R.string.review_special_progress), getFragmentManager(), TAG);
			}

			// The user cannot dismiss it; only ZzimTask.onPostExecute does.
			progress.setCancelable(false);
		}
		catch(NotAttachedException e) {
			BaseLog.e(e);
		}

		// Runs even if setup above threw NotAttachedException.
		downloadZzim();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_SPECIAL_CODE, specialCode);
	}

	/**
	 * Each call starts a new ZzimTask; used by init and by pull-to-refresh.
	 */
	public void downloadZzim() {
		new ZzimTask().execute();
	}

	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {

				case R.id.menuButton:
					getMainActivity().setMenuVisiblity(true);
					break;
				case R.id.searchButton: {
					try {
						AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
						ApiUrlGetter urlGetter = ae.getUrlGetter();

						String url = urlGetter.getSearchUrl();

						Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
						intent.putExtra("title", getString(R.string.mainSearchButton));
						intent.putExtra("url"  , url);

						// The search page opens in WebViewActivity with a title and the URL from
						// the environment's url getter.
						getBaseActivity().startActivityForResult(intent, 2834);
					}
					catch(NotAttachedException e) {
						BaseLog.e(e);
					}
					// Returning here has the same effect as break, since nothing follows the
					// switch.
					return;
				}
			}
		}
		catch(Exception e) {
			BaseLog.e(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	}

	@Override
	public void onRefresh() {
		// 새로고침
		downloadZzim();
	}

	@Override
	public void onMore() {
	}

	class ZzimTask extends AsyncTask<Void, Void, HttpResultDTO<Zzim>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears the empty flag so the empty row is not shown while loading; setEmpty already
			// notifies, so the list is redrawn twice.
			if(adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<Zzim> doInBackground(Void... params) {
			HttpResultDTO<Zzim> specialList;

			try {
				DataGetter dg = getDataGetter();
				specialList = dg.getSpecialList(specialCode);
			}
			catch(Exception e) {
				BaseLog.e(e);
				// A failed fetch becomes result code 1 with an empty message, so onPostExecute
				// takes the fail-dialog path.
				specialList = new HttpResultDTO<>(1, "");
			}

			return specialList;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<Zzim> result) {
			super.onPostExecute(result);

			// Ends the pull-to-refresh indicator whatever the outcome.
			list.resetRefresh();

			// Only code 0 counts as success; any other code shows the fail dialog and keeps the
			// items already shown.
			if(result.getResult() == 0) {
				List<ZzimItem> zzimList = (List<ZzimItem>) result.getObject().getList();

				// A null or empty list clears the items and sets the empty flag, so getCount
				// returns a single empty row.
				if(zzimList != null && zzimList.size() > 0) {
					adapter.setItems(zzimList);
				}
				else {
					adapter.setItems(new ArrayList<ZzimItem>());
					adapter.setEmpty(true);
				}

				adapter.notifyDataSetChanged();
			}
			else {
				try {
					getBaseActivity().showFailDialog(R.string.fail_msg, "GetKshopEpisodeTask_progress");
				}
				catch(NotAttachedException ignored) {
				}
			}

			// Dismissed on both paths; progress is null if init failed before the dialog was
			// shown.
			if(progress != null) {
				progress.dismiss();
			}
		}
	}

	class ZzimAdapter extends BaseAdapter implements DragAndDropAdapter {
		/**
		 * Items per row; with 1, each row holds one item and no divider is added.
		 */
		private int COLUMN_COUNT = 1;

		Context mContext;
		LayoutInflater inflater;
		List<ZzimItem> items;
		boolean isEmpty = false;
		int itemCount = 0;

		public ZzimAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			items = new ArrayList<>();
		}

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			// True when either the flag is set or there are no items; notifyDataSetChanged uses
			// this to hide or show bgLogo.
			return isEmpty || items.size() <= 0;
		}

		@Override
		public void notifyDataSetChanged() {
			if(isEmpty()) {
				bgLogo.setVisibility(View.GONE);
			}
			else {
				bgLogo.setVisibility(View.VISIBLE);
			}

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// itemCount is refreshed only here, so getItemViewType() reflects the size seen by the
			// last getCount call.
			itemCount = items.size();

			if(isEmpty) {
				// one row for the empty view; itemCount keeps the list size
				return 1;
			}
			else if(items != null) {
				itemCount = items.size();
				// Ceiling division: 5 items with COLUMN_COUNT 2 gives 5 % 2 = 1, so 2 + 1 = 3
				// rows; with 1 column the row count equals the item count.
				itemCount = (itemCount % COLUMN_COUNT > 0) ? 	(itemCount / COLUMN_COUNT) + 1 : (itemCount / COLUMN_COUNT);
			}

			return itemCount;
		}

		@Override
		public ZzimItem[] getItem(int position) {
			// Relies on itemCount from the last getCount call rather than on the list itself.
			if(itemCount == 0 || items == null) { return null; }

			ZzimItem[] row = new ZzimItem[COLUMN_COUNT];
			int position2;
			int realLeangth = items.size();

			// Slot i reads index COLUMN_COUNT * position + i; for example, with 2 columns and 5
			// items, row 2 reads indexes 4 and 5, and slot 1 stays null and is drawn as a blank
			// spacer.
			for(int i = 0; i < COLUMN_COUNT; i++) {
				position2 = (COLUMN_COUNT * position) + i;
				if(position2 < realLeangth)	{
					row[i] = items.get(position2);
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
			// Type 0 inflates the empty layout and type 1 builds a row, so the two declared types
			// keep recycled views of each kind apart.
			return itemCount == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(getItemViewType(position) == 0) {
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
				}
			}
			else {
				if(convertView == null) {
					try {
						convertView = new LinearLayout(getBaseActivity());
					}
					catch(NotAttachedException ignored) {
					}
				}

				((ViewGroup)convertView).removeAllViews();

				// The recycled row was emptied just above, so its cells are rebuilt from scratch
				// on every bind.
				ZzimItem[] row = getItem(position);

				for(int i = 0; i < row.length; i++) {
					final ZzimItem item = row[i];

					if(item != null) {
						// Zero width with weight 1 makes the cells share the row width equally.
						View cell = inflater.inflate(R.layout.best_zzim_item, parent, false);

						WebImageView mainImage = (WebImageView)cell.findViewById(R.id.mainImage);
						mainImage.setURL(item.getImageUrl());

						TextView titleText = (TextView)cell.findViewById(R.id.programTitle);
						titleText.setText(item.getProgramTitle());

						TextView scensText = (TextView)cell.findViewById(R.id.programScens);
						scensText.setText(item.getSceneTitle());

						((LinearLayout)convertView).addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

						// Each listener captures its own final item and hands it to the main
						// activity to play.
						cell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									getMainActivity().playZzim(item);
								}
								catch(NotAttachedException e) {
									BaseLog.e(e);
								}
							}
						});

						// A vertical divider follows every cell except the last in the row.
						if(i != row.length - 1) {
							inflater.inflate(R.layout.grid_vertical_line, (ViewGroup)convertView);
						}
					}
					else {
						// A weighted blank view fills a missing slot so a short last row keeps its
						// cells aligned with the full rows.
						try {
							((LinearLayout)convertView).addView(new View(getBaseActivity()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

							if(i != row.length - 1) {
								inflater.inflate(R.layout.grid_vertical_line, (ViewGroup)convertView);
							}
						}
						catch(NotAttachedException ignored) {
						}
					}
				}
			}

			return convertView;
		}

		/**
		 * The drag, drop and delete callbacks have empty bodies, so dragging changes nothing in
		 * the list.
		 */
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
		 * Copies into the adapter's own list and does not reset the empty flag;
		 * ZzimTask.onPreExecute clears that flag.
		 */
		public void setItems(List<ZzimItem> zzimList) {
			items.clear();
			items.addAll(zzimList);

			notifyDataSetChanged();
		}
	}
}
