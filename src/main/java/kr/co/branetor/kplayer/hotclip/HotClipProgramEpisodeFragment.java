/*
 * Shows a paged list of hot clips for the episode code passed in the fragment arguments, sorted by
 * "best", with the clip named by HOT_CLIP_ID handed to the adapter. Each view creation triggers a
 * refresh. The refresh and load-more callbacks start a GetClipList task that fetches 50 rows per
 * page and applies them to the adapter on the main thread. Tapping a clip starts playback. An
 * empty first page shows a dialog that goes back, while a failed reply only stops paging.
 */
package kr.co.branetor.kplayer.hotclip;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.hotclip.adapter.HotClipReviewAdapter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropListView;

 public class HotClipProgramEpisodeFragment extends BaseFragment implements DragAndDropListView.OnReloadingListener, HotClipConst {

 	public static final String TAG = HotClipProgramFragment.class.getSimpleName();
 	/**
 	 * Page size and sort order, sent as the second and fourth request values.
 	 */
 	private static final String D_COUNT = "50";
    private static final String ORDER = "best";
 	
 	private String EpisodeCode;
 	private String currentHotclipId;
 	
 	private int orientation = -1;
 	
 	private DragAndDropListView list;
 	private HotClipReviewAdapter adapter;
 	private HotClipListImpl hotClipList;

 	private int pageCount = 1;
 	
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

 		View view = inflater.inflate(R.layout.fragment_hotclip_list, container, false);
 		
 		try {

 			orientation = getResources().getConfiguration().orientation;
 			
 			// Arguments are read whenever EpisodeCode is not yet set, including after
 			// recreation.
 			if (EpisodeCode == null) {
 				Bundle arguments = getArguments();
 				EpisodeCode = arguments.getString("HOT_CLIP_EPISODE_CODE");
 				currentHotclipId = arguments.getString("HOT_CLIP_ID");
 			}
 			
 			list = (DragAndDropListView) view.findViewById(R.id.list);
 			list.setOnReloadingListener(this);
 			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
 			list.setMoreView(new DefaultMoreView(getBaseActivity()));
 			list.setMoreEnable(false);
 			
 			// The current hot clip id is passed to the adapter together with the click handler.
 			adapter = new HotClipReviewAdapter(getActivity(), clickListener, currentHotclipId);
 			adapter.setOrientation(orientation);
 			list.setAdapter(adapter);
 			
 			// Unlike the program detail screen, every view creation reloads from page 1 and keeps
 			// no snapshot.
 			list.performRefresh();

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
		// e.g. a refresh sends {"1","50",EpisodeCode,"best"}; GetClipList reads only this array.
		getClipListTask.execute("list_of_program", HotClipUtils.CLIP_TYPE.BSET, new String[] { String.valueOf(pageCount), D_COUNT, EpisodeCode, ORDER });
 	}

 	@Override
 	public void onMore() {
 		
 		// The page counter advances before the request, so the next reply is treated as a later
 		// page and appended.
 		pageCount ++;
 		
 		GetClipList getClipListTask = new GetClipList();
		getClipListTask.execute("list_of_program", HotClipUtils.CLIP_TYPE.BSET, new String[] { String.valueOf(pageCount), D_COUNT, EpisodeCode, ORDER });
 	}

 	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				
				// Playback starts directly; no list snapshot or scroll position is saved.
				HotClipItemImpl item = (HotClipItemImpl) v.getTag();			
				MainApp.app.mainActivity.playHotClip(item, true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
 	
	class GetClipList extends AsyncTask<Object, Void, HotClipResultDTO<HotClipListImpl>> {

		String themeCode;
		String[] reqParams;

		@Override
		protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {

			HotClipResultDTO<HotClipListImpl> hotClipsProgramDetail = null;
			try {
				// reqParams is set only when exactly three arguments arrive and the third is a
				// String[]; any exception leaves a null result for onPostExecute.
				if (params.length == 3) {
					if (params[2] instanceof String[]) {
						reqParams = (String[]) params[2];
						
					}
				}

				hotClipsProgramDetail = getDataGetter().getHotClipsProgramDetail("list_of_program", reqParams, themeCode);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return hotClipsProgramDetail;
		}

		protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
			super.onPostExecute(result);

			// Both loading indicators are reset before the result is examined.
			if (list != null) {
				list.resetRefresh();
				list.resetMore();
			}
			
			// Success needs the code "E0001" and at least one row. A failed or null reply only
			// turns paging off with no dialog, and only an empty successful page 1 shows the
			// dialog.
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
 		// Before the view exists only the value is stored; onCreateView reads the current
 		// configuration anyway.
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
 			getBaseActivity().showFailDialog(getString(R.string.hot_clip_str1), "showHotClipCountDialog", new DialogInterface.OnClickListener() {
				// Confirming calls this fragment's own onBackPressed, unlike the detail screen,
				// which goes through the host activity.
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			});
 				
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		
 	}
 	
 	@Override
	public void onResume() {
		
		super.onResume();

		try {
			// When the accessibility check passes, the host is treated as MainActivity, switched
			// into accessibility mode and started on its default channel.
			if( MainApp.app.checkAccessibility() ) {
				((MainActivity)getBaseActivity()).setAccessibiltyMode(true);
				((MainActivity)getBaseActivity()).defaultChannelPlay( null );
			}
		} catch (NotAttachedException e) {
			e.printStackTrace();
		}
	}
}
