/*
 * Shows a paged list of hot clips for the program code passed in the fragment arguments. The
 * list's refresh and load-more callbacks start a GetClipList task that requests 50 rows per page,
 * and its result is applied to the adapter on the main thread. Tapping a clip starts playback and
 * saves the loaded items and scroll position in static fields, so the next view creation rebuilds
 * the list from them instead of fetching. An empty or failed first page shows a dialog that leaves
 * the screen. A search button opens a web view.
 */
package kr.co.branetor.kplayer.hotclip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class HotClipProgramDetailFragment extends BaseFragment implements DragAndDropListView.OnReloadingListener, HotClipConst, View.OnClickListener {

	public static final String TAG = HotClipProgramFragment.class.getSimpleName();

	/**
	 * Static, so it outlives this fragment's views and instances; it holds the first visible row
	 * recorded on a clip tap and is restored together with tempList.
	 */
	private static int selectPosition = 0;
	private int orientation = -1;
	private DragAndDropListView list;
	private HotClipAdapter adapter;
	/**
	 * One-based page index sent to the server: onRefresh resets it to 1, onMore increments it, and
	 * onPostExecute reads it to tell a first page from a later one.
	 */
	private int pageCount = 1;
	private HotClipListImpl hotClipList;
	private String ProgramCode;
	/**
	 * Snapshot of the adapter items taken on a clip tap; while it is non-null, onCreateView fills
	 * the adapter from it and does not start a load.
	 */
	public static HotClipListImpl tempList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_hotclip_program_list, container, false);

		try {

			orientation = getResources().getConfiguration().orientation;
			String title = "";
			// Arguments are read on every creation, including after a restore from saved state.
			if (getArguments() != null) {
				Bundle arguments = getArguments();
				title = arguments.getString("HOT_CLIP_TITLE");
				ProgramCode = arguments.getString("HOT_CLIP_PROGRAM_CODE");
			}

			view.findViewById(R.id.searchButton).setOnClickListener(this);
			((TextView) view.findViewById(R.id.title)).setText(title);
			((TextView) view.findViewById(R.id.title)).setSelected(true);
			view.findViewById(R.id.backButton).setOnClickListener(this);

			list = (DragAndDropListView) view.findViewById(R.id.list);
			list.setOnReloadingListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setMoreView(new DefaultMoreView(getBaseActivity()));
			list.setMoreEnable(false);

			adapter = new HotClipAdapter(getActivity(), clickListener);
			adapter.setOrientation(orientation);
			list.setAdapter(adapter);

			// With no snapshot the list starts a refresh; otherwise the saved items are shown and
			// the list scrolls back to the saved row.
			if (tempList == null) {
				list.performRefresh();
			} else {
				adapter.addItem(tempList);
				list.setSelection(selectPosition);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onRefresh() {

		pageCount = 1;
		adapter.removeAll();

		GetClipList getClipListTask = new GetClipList();
		// Requests page pageCount of 50 rows for ProgramCode; GetClipList reads only the third
		// argument, e.g. {"1","50",ProgramCode} on a refresh.
		getClipListTask.execute("list_of_program", HotClipUtils.CLIP_TYPE.BSET, new String[] { String.valueOf(pageCount), "50", ProgramCode });
	}

	@Override
	public void onMore() {

		// The counter advances before the request, so after a refresh the first onMore asks for
		// page 2 and the second asks for page 3.
		pageCount++;

		GetClipList getClipListTask = new GetClipList();
		getClipListTask.execute("list_of_program", HotClipUtils.CLIP_TYPE.BSET, new String[] { String.valueOf(pageCount), "50", ProgramCode });
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Saving the items and the scroll position before playback lets the list be
				// rebuilt at the same place when this fragment's view is created again.
				tempList = adapter.getItems();
				selectPosition = list.getFirstVisiblePosition();
				HotClipItemImpl item = (HotClipItemImpl) v.getTag();
				MainApp.app.mainActivity.playHotClip(item, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches one page off the main thread, then updates the list and adapter in onPostExecute on
	 * the main thread.
	 */
	class GetClipList extends AsyncTask<Object, Void, HotClipResultDTO<HotClipListImpl>> {

		String themeCode;
		String[] reqParams;

		@Override
		protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {

			HotClipResultDTO<HotClipListImpl> hotClipsProgramDetail = null;
			try {
				// reqParams is set only when exactly three arguments arrive and the third is a
				// String[]; otherwise it keeps its current value, which is null on a new task.
				if (params.length == 3) {
					if (params[2] instanceof String[]) {
						reqParams = (String[]) params[2];

					}
				}

				// Any exception is caught and logged, leaving a null result, which onPostExecute
				// handles like a failed reply.
				hotClipsProgramDetail = getDataGetter().getHotClipsProgramDetail("list_of_program", reqParams, themeCode);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return hotClipsProgramDetail;
		}

		protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
			super.onPostExecute(result);

			// Both loading indicators are reset first, whatever the outcome.
			if (list != null) {
				list.resetRefresh();
				list.resetMore();
			}

			// Success needs the code "E0001" and at least one row; the rows are then appended and
			// paging stays on. An empty or failed reply turns paging off and shows the
			// leave-screen dialog only on page 1; e.g. an empty page 3 keeps the 100 rows already
			// loaded and shows no dialog.
			if (result != null && "E0001".equals(result.getResult_code())) {
				if (result.getObject() != null && result.getObject().rows != null && result.getObject().rows.size() != 0) {
					hotClipList = result.getObject();
					setDataList(hotClipList);
					list.setMoreEnable(true);
				} else {
					list.setMoreEnable(false);
					if (pageCount == 1) {
						showFinishPopup();
					}
				}
			} else {
				list.setMoreEnable(false);
				if (pageCount == 1) {
					showFinishPopup();
				}
			}
		}
	}

	void setDataList(HotClipListImpl hotClipList) {
		// Page 1 replaces the adapter contents; later pages append to them.
		if (pageCount == 1) {
			adapter.removeAll();
		}
		adapter.addItem(hotClipList);
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		this.orientation = orientation;
		// Before the view exists only the value is stored, and onCreateView then reads the
		// orientation from the current configuration anyway.
		if (getView() != null) {
			setOrientationView();
		}
	}

	public void setOrientationView() {
		if (list != null) {
			adapter.setOrientation(orientation);
			adapter.notifyDataSetChanged();
		}
	}

	private void showFinishPopup() {

		try {
			// Confirming the dialog goes back through the host activity, so the screen closes when
			// it has nothing to show.
			getBaseActivity().showFailDialog(getString(R.string.hot_clip_str1), "showHotClipCountDialog", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						getBaseActivity().onBackPressed();
					} catch (BaseFragment.NotAttachedException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.backButton:
				getBaseActivity().onBackPressed();
				break;

			case R.id.searchButton:
				startWebView(0);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode 1 opens the event page; any other mode opens the search page with a fixed title. The
	 * activity, not this fragment, starts the web view for a result with request code 2834, so any
	 * result goes to the activity.
	 */
	public void startWebView(int mode) throws NotAttachedException {

		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		ApiUrlGetter urlGetter = ae.getUrlGetter();

		Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
		intent.putExtra("mode", mode);

		switch (mode) {
		case 1:
			intent.putExtra("mode", (int) 1);
			intent.putExtra("title", new String(getResources().getString(R.string.event_title)));
			intent.putExtra("url", urlGetter.getEventUrl());
			break;
		default:
			intent.putExtra("title", "검색");
			intent.putExtra("url", urlGetter.getSearchUrl());
			break;
		}

		getBaseActivity().startActivityForResult(intent, 2834);
	}

	@Override
	public void onResume() {

		super.onResume();

		try {
			// When the accessibility check passes, the host is treated as MainActivity, switched
			// into accessibility mode and started on its default channel.
			if (MainApp.app.checkAccessibility()) {
				((MainActivity) getBaseActivity()).setAccessibiltyMode(true);
				((MainActivity) getBaseActivity()).defaultChannelPlay(null);
			}
		} catch (NotAttachedException e) {
			e.printStackTrace();
		}
	}
}
