/*
 * Shows a paged list of programs loaded in the background and lets the user open one only if it
 * has hot clips. A refresh or a scroll to the end runs GetClipList, whose onPostExecute fills the
 * adapter and enables or disables paging. A tap runs ProgramHotClipCheckTask, which opens
 * HotClipProgramDetailFragment when the program's count is above zero and shows a fail dialog
 * otherwise. Static fields keep the loaded rows, the scroll position and the page number across
 * view recreation, so a recreated view can restore the list without asking the server again.
 */
package kr.co.branetor.kplayer.hotclip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.HotClipProgramCheckItem;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.hotclip.adapter.HotClipProgramOneLineAdapter;
import kr.co.branetor.kplayer.hotclip.data.HotClipProgramResponse;
import kr.co.branetor.kplayer.hotclip.data.ProgramRow;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropListView;

public class HotClipProgramFragment extends BaseFragment implements DragAndDropListView.OnReloadingListener, HotClipConst {
    public static final String TAG = HotClipProgramFragment.class.getSimpleName();

    private DragAndDropListView list;
    private HotClipProgramOneLineAdapter adapter;
    private KProgressDialog progressDialog;
    /**
     * Stays -1 until onCreateView reads the configuration; setOrientation overwrites it later.
     */
    private int orientation = -1;

    /**
     * Holds the most recent non-empty page returned by the server.
     */
    private List<ProgramRow> hotClipList;
    /**
     * Static, so it is shared by every instance: onRefresh sets it to 1, onMore increments it, and
     * setDataList clears the adapter only while it is 1.
     */
    private static int pageCount = 0;

    /**
     * Static cache of every row in the adapter; null means onCreateView must load from the server
     * instead of restoring.
     */
    public static List<ProgramRow> tempList;
    /**
     * First visible row saved when a program is tapped, restored by onCreateView together with
     * tempList.
     */
    private static int selectPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotclip_list, container, false);

        try {

            orientation = this.getResources().getConfiguration().orientation; //초기 세로 모드인지 가로 모드인지 확인

            list = (DragAndDropListView) view.findViewById(R.id.list);
            list.setOnReloadingListener(this);
            list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
            list.setMoreView(new DefaultMoreView(getBaseActivity()));
            // Paging stays off until a page comes back with rows, when GetClipList enables it.
            list.setMoreEnable(false);

            adapter = new HotClipProgramOneLineAdapter(getActivity(), clickListener);
            adapter.setOrientation(orientation);
            list.setAdapter(adapter);

            // A cached list restores the rows and scroll position; without one, performRefresh
            // starts a load through the list, which has this fragment as its reloading listener.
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

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Snapshots the rows and scroll position before navigating away, so returning to
                // this screen can rebuild the list from the cache.
                tempList = adapter.getItemAll();
                selectPosition = list.getFirstVisiblePosition();

                ProgramRow item = (ProgramRow) v.getTag();

                // Cancels a check still running from an earlier tap, so only the latest tap can
                // open a screen; after this block the field is always null and a new task is
                // created.
                if (programHotClipCheckTask != null) {
                    programHotClipCheckTask.cancel(true);
                    programHotClipCheckTask = null;
                }
                if (programHotClipCheckTask == null) {
                    programHotClipCheckTask = new ProgramHotClipCheckTask();
                    programHotClipCheckTask.item = item;
                    // A String[] passed where Object... is expected becomes the varargs array
                    // itself, which is why doInBackground can cast params back to String[]; the
                    // program code is the only request value.
                    programHotClipCheckTask.execute(new String[]{item.getProgramCode()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Page size 50; a refresh resets to page 1 and empties the adapter before the request, so
        // it sends ["1", "50"], and two later onMore calls send ["3", "50"].
        final int D_COUNT = 50;
        pageCount = 1;
        adapter.removeAll();
        GetClipList getClipListTask = new GetClipList();
        // Only the third argument is used: doInBackground reads params[2] and names the
        // "program_list" request itself.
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

    /**
     * Page 1 replaces the rows, any later page appends to them.
     */
    void setDataList(List<ProgramRow> hotClipList) {
        if (pageCount == 1) {
            adapter.removeAll();
        }
        adapter.addItem(hotClipList);
    }

    /**
     * The check task currently running, kept so a new tap can cancel it.
     */
    private ProgramHotClipCheckTask programHotClipCheckTask;

    class GetClipList extends AsyncTask<Object, Void, HotClipProgramResponse> {
        String[] reqParams;
        String themeCode;


        @Override
        protected HotClipProgramResponse doInBackground(Object... params) {
            HotClipProgramResponse hotClipsProgram;
            try {
                // The request values are taken only when exactly three arguments arrive and the
                // third is a String[]; otherwise reqParams stays unset.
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
            // Clears the refresh and load-more indicators whatever the result.
            if (list != null) {
                list.resetRefresh();
                list.resetMore();
            }
            // "E0001" is the only result code treated as success; any other code or a null result
            // turns paging off.
            if (result == null || !"E0001".equals(result.getResultCode())) {
                list.setMoreEnable(false);
                setDataList(null);
                // error
            } else {
                // A non-empty page keeps paging on; an empty page means there is nothing more to
                // load.
                if (result.getProgramRows() != null && result.getProgramRows().size() > 0) {
                    hotClipList = result.getProgramRows();
                    setDataList(result.getProgramRows());
                    list.setMoreEnable(true);
                } else {
                    // error
                    list.setMoreEnable(false);
                    setDataList(null);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The cache is refreshed after every load so a recreated view shows the latest rows;
            // an empty result leaves no cache, so a recreated view loads again.
            tempList = adapter.getItemAll();
            if (tempList != null && tempList.isEmpty()) {
                tempList = null;
            }
        }
    }

    // 프로그램 핫 클립 등록 가능 체크
    class ProgramHotClipCheckTask extends AsyncTask<Object, Void, HttpResultDTO<HotClipProgramCheckItem>> {

        /**
         * The tapped row, set before execute and read in onPostExecute for the title and code
         * passed to the detail screen.
         */
        public ProgramRow item;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, and dismissed first thing in
            // onPostExecute.
            progressDialog = KProgressDialog.show(getActivity(), getString(R.string.alert_title),
                    getString(R.string.cast_loading), getFragmentManager(), TAG);
        }

        @Override
        protected HttpResultDTO<HotClipProgramCheckItem> doInBackground(Object... params) {
            HttpResultDTO<HotClipProgramCheckItem> hotClipProgramCheck;
            try {
                hotClipProgramCheck = getDataGetter().getHotClipProgramCheck(
                        "shotclip_cnt_of_program", (String[]) params);
            } catch (Exception e) {
                e.printStackTrace();
                hotClipProgramCheck = null;
            }
            return hotClipProgramCheck;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<HotClipProgramCheckItem> result) {

            // Dismissed before the result is examined, so the dialog closes on success, failure
            // and a null result alike.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result != null && result.getObject() != null) {

                HotClipProgramCheckItem resultItem = result.getObject();
                if (resultItem != null) {

                    int count = Integer.valueOf(resultItem.getTotalCount());

                    // A count above zero opens the detail screen; zero or a negative count shows
                    // the fail dialog instead.
                    if (count > 0) {
                        try {
                            // Clears the detail fragment's static cache so the new screen loads
                            // this program rather than showing rows from an earlier one.
                            HotClipProgramDetailFragment.tempList = null;

                            BaseFragment frag = new HotClipProgramDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("HOT_CLIP_TITLE", item.getProgramTitle());
                            bundle.putString("HOT_CLIP_PROGRAM_CODE", item.getProgramCode());
                            frag.setArguments(bundle);
                            // The new fragment replaces the content through the main activity,
                            // tagged with the detail fragment's TAG.
                            MainApp.app.mainActivity.setContentFragment(MainApp.app.mainActivity.getSupportFragmentManager(), frag, HotClipProgramDetailFragment.TAG, true);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            getBaseActivity().showFailDialog(getString(R.string.hot_clip_str1),
                                    "showHotClipCountDialog");
                        } catch (NotAttachedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }


    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Stored first so both a redraw now and a later setOrientationView use the new value;
        // without a view there is nothing to redraw yet.
        this.orientation = orientation;
        if (getView() != null) {
            setOrientationView();
        }
    }

    public void setOrientationView() {
        // The list is created together with the adapter in onCreateView, so a non-null list means
        // the adapter exists too.
        if (list != null) {
            adapter.setOrientation(orientation);
            adapter.notifyDataSetChanged();
        }
    }
}
