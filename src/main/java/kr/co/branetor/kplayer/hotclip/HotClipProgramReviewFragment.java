/*
 * Lists the hot clips of one program, whose code comes from the fragment arguments, ordered by
 * "regist" and loaded 50 at a time. Each onRefresh or onMore starts GetClipList, whose
 * onPostExecute adds the rows and decides whether paging stays on. Tapping a clip plays it through
 * the main activity. When the first page comes back empty, a dialog is shown whose button goes
 * back to the previous screen. onResume turns on accessibility mode when the app reports
 * accessibility as active.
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

public class HotClipProgramReviewFragment extends BaseFragment implements DragAndDropListView.OnReloadingListener, HotClipConst {
    public static final String TAG = HotClipProgramFragment.class.getSimpleName();

    private DragAndDropListView list;
    private HotClipReviewAdapter adapter;
    private int orientation = -1;

    private HotClipListImpl hotClipList;

    private String programCode;
    /**
     * Passed to the adapter, which receives the current clip's id together with the rows.
     */
    private String currentHotclipId;

    /**
     * Per instance and starts at 1; onRefresh resets it and onMore increments it.
     */
    private int pageCount = 1;
    /**
     * Already a String, so String.valueOf returns it unchanged when the request is built.
     */
    private static final String D_COUNT = "50";
    /**
     * Sent as the fourth request value.
     */
    private static final String ORDER = "regist";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotclip_list, container, false);

        try {

            orientation = this.getResources().getConfiguration().orientation; //초기 세로 모드인지 가로 모드인지 확인

            // Arguments are read whenever programCode is not yet set, including when the fragment
            // is restored from saved state.
            if (programCode == null) {
                Bundle args = getArguments();
                programCode = args.getString("HOT_CLIP_PROGRAM_CODE");
                currentHotclipId = args.getString("HOT_CLIP_ID");
            }

            list = (DragAndDropListView) view.findViewById(R.id.list);
            list.setOnReloadingListener(this);
            list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
            list.setMoreView(new DefaultMoreView(getBaseActivity()));
            list.setMoreEnable(false);

            adapter = new HotClipReviewAdapter(getActivity(), clickListener, currentHotclipId);
            adapter.setOrientation(orientation);
            list.setAdapter(adapter);

            // Always loads from the server; this screen keeps no cached rows.
            list.performRefresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                HotClipItemImpl item = (HotClipItemImpl) v.getTag();
                // The row's tag holds the clip item, which is handed directly to the player.
                MainApp.app.mainActivity.playHotClip(item, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRefresh() {
        pageCount = 1;
        adapter.removeAll();
        GetClipList getClipListTask = new GetClipList();
        // The first refresh sends ["1", "50", programCode, "regist"]; doInBackground reads only
        // this array.
        getClipListTask.execute("list_of_program", HotClipUtils.CLIP_TYPE.BSET , new String[]{
                String.valueOf(pageCount), String.valueOf(D_COUNT), programCode, ORDER});
    }

    @Override
    public void onMore() {
        pageCount++;
        GetClipList getClipListTask = new GetClipList();
        getClipListTask.execute("list_of_program", HotClipUtils.CLIP_TYPE.BSET, new String[]{
                String.valueOf(pageCount), String.valueOf(D_COUNT), programCode, ORDER});
    }

    /**
     * Page 1 replaces the rows, later pages append.
     */
    void setDataList(HotClipListImpl hotClipList) {
        if (pageCount == 1) {
            adapter.removeAll();
        }
        adapter.addItem(hotClipList);
    }

    class GetClipList extends AsyncTask<Object, Void, HotClipResultDTO<HotClipListImpl>> {
        String[] reqParams;
        String themeCode;

        @Override
        protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {
            HotClipResultDTO<HotClipListImpl> hotClipsProgramDetail;
            try {
                if (params.length == 3 && params[2] instanceof String[]) {
                    reqParams = (String[]) params[2];
                }
                hotClipsProgramDetail = getDataGetter().getHotClipsProgramDetail("list_of_program", reqParams, themeCode);
            } catch (Exception e) {
                e.printStackTrace();
                hotClipsProgramDetail = null;
            }
            return hotClipsProgramDetail;
        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
            super.onPostExecute(result);
            if (list != null) {
                list.resetRefresh();
                list.resetMore();
            }
            // A failed request only turns paging off; the empty-list popup is not shown for
            // errors.
            if (result == null || !"E0001".equals(result.getResult_code())) {
                list.setMoreEnable(false);
                // error
            } else {
                if (result.getObject() != null && result.getObject().rows != null && result.getObject().rows.size() != 0) {
                    hotClipList = result.getObject();
                    setDataList(hotClipList);
                    list.setMoreEnable(true);
                } else {
                    list.setMoreEnable(false);

                    // Only an empty first page means the program has no clips. For example, if
                    // page 3 comes back empty, paging simply stops and the rows already shown
                    // stay.
                    if (pageCount == 1) {
                        showFinishPopup();
                    }
                }

            }
        }
    }

    private void showFinishPopup() {
        try {
            getBaseActivity().showFailDialog(getString(R.string.hot_clip_str1), "showHotClipCountDialog", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the dialog leaves this screen, since it would otherwise stay empty.
                    onBackPressed();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        this.orientation = orientation;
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

    @Override
    public void onResume() {
        super.onResume();

        try {
            // When accessibility is active, the activity is switched to accessibility mode and its
            // default channel playback is started with null.
            if (MainApp.app.checkAccessibility()) {
                ((MainActivity) getBaseActivity()).setAccessibiltyMode(true);
                ((MainActivity) getBaseActivity()).defaultChannelPlay(null);
            }
        } catch (NotAttachedException e) {
            e.printStackTrace();
        }
    }
}
