/*
 * Shows a paged list of programs, 50 per page, fetched from the "program_list" request; tapping
 * one opens HotClipProgramDetailFragment directly, with no check of its clip count. Unlike
 * HotClipProgramFragment, it keeps no static cache and reloads whenever its view is created. Each
 * onRefresh or onMore starts GetClipList, whose onPostExecute adds the rows and switches paging on
 * or off. On an orientation change, setOrientationView rebuilds the rows from the last page when
 * only one page is loaded.
 */
package kr.co.branetor.kplayer.hotclip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kr.co.branetor.kplayer.hotclip.adapter.HotClipProgramAdapter;
import kr.co.branetor.kplayer.hotclip.data.HotClipProgramResponse;
import kr.co.branetor.kplayer.hotclip.data.ProgramRow;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropListView;

public class HotClipRelationFragment extends BaseFragment implements DragAndDropListView.OnReloadingListener, HotClipConst {
    public static final String TAG = HotClipProgramFragment.class.getSimpleName();

    private DragAndDropListView list;
    private HotClipProgramAdapter adapter;
    private int orientation = -1;

    /**
     * The most recent non-empty page, reused by setOrientationView to rebuild the list.
     */
    private List<ProgramRow> hotClipList;
    /**
     * Per instance; it stays 0 until the first refresh sets it to 1.
     */
    private int pageCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotclip_list, container, false);

        try {

            orientation = this.getResources().getConfiguration().orientation; //초기 세로 모드인지 가로 모드인지 확인

            list = (DragAndDropListView) view.findViewById(R.id.list);
            list.setOnReloadingListener(this);
            list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
            list.setMoreView(new DefaultMoreView(getBaseActivity()));
            list.setMoreEnable(false);

            adapter = new HotClipProgramAdapter(getActivity(), clickListener);
            adapter.setOrientation(orientation);
            list.setAdapter(adapter);
            // Always loads from the server, because nothing is cached between views.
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
                ProgramRow item = (ProgramRow) v.getTag();
                // Clears the detail screen's static cache so it loads the tapped program.
                HotClipProgramDetailFragment.tempList = null;

                BaseFragment frag = new HotClipProgramDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("HOT_CLIP_TITLE", item.getProgramTitle());
                bundle.putString("HOT_CLIP_PROGRAM_CODE", item.getProgramCode());
                frag.setArguments(bundle);
                MainApp.app.mainActivity.setContentFragment(MainApp.app.mainActivity.getSupportFragmentManager(), frag, HotClipProgramDetailFragment.TAG, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Refresh sends ["1", "50"] after emptying the adapter; each onMore asks for the next page
        // number.
        final int D_COUNT = 50;
        pageCount = 1;
        adapter.removeAll();
        GetClipList getClipListTask = new GetClipList();
        getClipListTask.execute("program_list", HotClipUtils.CLIP_TYPE.BSET, new String[]{
                String.valueOf(pageCount), String.valueOf(D_COUNT)});
    }

    @Override
    public void onMore() {
        final int D_COUNT = 50;
        pageCount++;
        GetClipList getClipListTask = new GetClipList();
        getClipListTask.execute("program_list", HotClipUtils.CLIP_TYPE.BSET, new String[]{
                String.valueOf(pageCount), String.valueOf(D_COUNT)});
    }

    void setDataList(List<ProgramRow> hotClipList) {
        if (pageCount == 1) {
            adapter.removeAll();
        }
        adapter.addItem(hotClipList);
    }


    class GetClipList extends AsyncTask<Object, Void, HotClipProgramResponse> {
        String[] reqParams;
        String themeCode;


        @Override
        protected HotClipProgramResponse doInBackground(Object... params) {
            HotClipProgramResponse hotClipsProgram;
            try {
                if (params.length == 3 && params[2] instanceof String[]) {
                    reqParams = (String[]) params[2];
                }
                hotClipsProgram = getDataGetter().getHotClipsProgram("program_list", reqParams,
                        themeCode);

            } catch (Exception e) {
                e.printStackTrace();
                hotClipsProgram = null;
            }
            return hotClipsProgram;
        }

        @Override
        protected void onPostExecute(HotClipProgramResponse result) {
            super.onPostExecute(result);
            if (list != null) {
                list.resetRefresh();
                list.resetMore();
            }
            // Only a successful result with rows changes the list; a failure leaves the paging
            // setting as it was.
            if (result != null && "E0001".equals(result.getResultCode())) {
                if (result.getProgramRows() != null && result.getProgramRows().size() > 0) {
                    hotClipList = result.getProgramRows();
                    setDataList(result.getProgramRows());
                    list.setMoreEnable(true);
                } else {
                    list.setMoreEnable(false);
                }
            }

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
            // Re-sets the rows only while a single page is loaded, then applies the new orientation before redrawing.
            if (pageCount == 1 && hotClipList != null) {
                // With pageCount at 1, setDataList empties the adapter before adding, so the rows
                // are replaced rather than duplicated.
                setDataList(hotClipList);
            }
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
