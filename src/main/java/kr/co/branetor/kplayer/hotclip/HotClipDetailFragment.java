/*
 * Shows one hot-clip category as a scrolling grid. The Bundle arguments supply the category code,
 * and onCreateView calls init, which sets up the header and adapter and starts a GetClipList
 * AsyncTask whose API name and parameters depend on that code. When the task's result code is
 * "E0001" and rows came back, setDataList cuts the rows into chunks of ROW_ITEM_COUNT, and each
 * chunk becomes a ListItem that lays its clips out in two rows of cells. Tapping a cell hands the
 * clip stored in its tag to MainActivity.playHotClip. ROW_ITEM_COUNT is static and is reset from
 * mOrientation by both setOrientationView and ListItem.getView (10 in landscape, 6 otherwise), so
 * chunk size and cell layout agree.
 */
package kr.co.branetor.kplayer.hotclip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import kr.co.branetor.kplayer.dto.HotClipAuthUrl;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlList;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlListImpl;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipList;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.WebViewActivity;
import kr.co.branetor.kplayer.view.AdLayout;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.util.Utils;

/**
 * The View.OnClickListener side handles only the two header buttons; grid cells use mCellListener
 * instead.
 */
public class HotClipDetailFragment extends BaseFragment implements View.OnClickListener, HotClipConst {


    public static final String TAG = "hotclip_detail";


    /**
     * Static and public, so every instance of this fragment shares one value. ListItem.getView
     * divides it by two to get the number of cells per row, and that half must stay at most 5, the
     * length of the cell id array there.
     */
    public static int ROW_ITEM_COUNT = 6;
    private HotClipListView hotClipListView;

    private String title;

    /**
     * Receives the category code on each cell tap and the clip type after an auth URL lookup;
     * these are the only two fields written on it here.
     */
    HotClipUtils dataManager = new HotClipUtils();
    /**
     * Held so that onDestroyView can cancel them; each task also nulls its own field when
     * onPostExecute runs.
     */
    public GetClipList getClipListTask;
    public GetAuthUrl getAuthUrlTask;
    private AdLayout adLayout;
    private View v;
    /**
     * Last list that GetClipList loaded with rows, kept whole so setOrientationView can re-chunk
     * it when the row size changes; null until such a load.
     */
    private HotClipListImpl hotClipList;

    private HotClipListViewAdapterImpl mAdapter;
    private IClientInitInfo mInitInfo;

    private String tCode;

    private boolean isSub;


    /**
     * Shortclip id from the arguments; setClipItem shows the current-play marker on the cell whose
     * clip has this id.
     */
    private String currentHotclipId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.hotclip_detail, container, false);
        // Arguments are read on every creation, including after a restore. getArguments() must be
        // non-null here.
        Bundle arg = getArguments();
        title = arg.getString(HOT_CLIP_TITLE);
        tCode = arg.getString(HOT_CLIP_T_CODE);
        // Defaults to false when the key is absent, which gives the full title bar with back and
        // search buttons.
        isSub = arg.getBoolean(HOT_CLIP_ISSUB, false);
        currentHotclipId = arg.getString(HOT_CLIP_ID);

        mLoading = (ProgressBar) v.findViewById(R.id.pb_init_loading);
        // hideProgress is called only from GetClipList's completion and cancel callbacks, so the
        // bar stays up when no task is started.
        showProgress();
        init();
        return v;
    }

    ProgressBar mLoading;

    private void showProgress () {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) keeps onPostExecute from running for a pending task, so setDataList is
        // never called after the view is gone; GetClipList's onCancelled still hides the progress
        // bar.
        if (getClipListTask != null) {
            getClipListTask.cancel(true);
            getClipListTask = null;
        }
        if (getAuthUrlTask != null) {
            getAuthUrlTask.cancel(true);
            getAuthUrlTask = null;
        }
    }


    private void init(){
        // 제목
        try {
            // After the first exception the rest of this block is skipped and the error is only
            // logged; setOrientationView below runs either way.
            mInitInfo = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo();
            v.findViewById(R.id.backButton).setOnClickListener(this);
            v.findViewById(R.id.searchButton).setOnClickListener(this);
            // Sub mode hides the standalone title bar and both buttons and shows the in-list
            // header carrying the title instead.
            if(isSub){
                v.findViewById(R.id.backButton).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.title_layout).setVisibility(View.INVISIBLE);

                RelativeLayout rlSubTitleContainer = (RelativeLayout) v.findViewById(R.id.rl_hotclip_detail_header);
                rlSubTitleContainer.setVisibility(View.VISIBLE);
                TextView subTitle = (TextView) rlSubTitleContainer.findViewById(R.id.header_title);
                subTitle.setText(title);

            }else{
                v.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
                v.findViewById(R.id.searchButton).setVisibility(View.VISIBLE);
                v.findViewById(R.id.rl_hotclip_detail_header).setVisibility(View.GONE);
                v.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.title)).setText(title);
                ((TextView) v.findViewById(R.id.title)).setSelected(true);

            }

            hotClipListView = (HotClipListView) v.findViewById(R.id.hotClipListView);
            adLayout = (AdLayout) v.findViewById(R.id.adLayout);

            // Read before the adapter exists so the first setOrientationView and getView calls
            // pick the right row size.
            mOrientation = getResources().getConfiguration().orientation;
            mAdapter = new HotClipListViewAdapterImpl(getBaseActivity(), 0);
            hotClipListView.setAdapter(mAdapter);
            hotClipListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            List<?> hotClipApiItems = mInitInfo.getHotClipApiItems();

            // When the client init info has no API item list, no list is requested at all.
            if (hotClipApiItems != null) {
                excuteHotClipTask();
            }


        } catch (Exception e) {
            BaseLog.e(e);
        }
        // Outside the try so ROW_ITEM_COUNT is set even if setup failed; it only re-chunks when a
        // list is already held in hotClipList.
        setOrientationView();
    }

    private void excuteHotClipTask() {
        // A null category code starts no task. Every branch asks for 50 items; the code chooses
        // the API name, the clip type and any extra arguments.
        if (this.tCode != null) {
            if (tCode.equals("1001")) {
                getClipListTask = new GetClipList();
                getClipListTask.execute("playbest_list", HotClipUtils.CLIP_TYPE.BSET, new String[]{"50"});
            } else if (tCode.equals("1002")) {
                getClipListTask = new GetClipList();
                getClipListTask.execute("list_of_realtime", HotClipUtils.CLIP_TYPE.REAL, new String[]{"50"});
            } else if (tCode.equals("1003")) {
                // The range is Utils.getYesterday() with "00" appended for the start and "24" for
                // the end, sent after the count.
                String startTime = String.format("%s00", Utils.getYesterday());
                String endTime = String.format("%s24", Utils.getYesterday());

                getClipListTask = new GetClipList();
                getClipListTask.execute("list_of_realtime", HotClipUtils.CLIP_TYPE.YESTERDAY, new String[]{"50", startTime, endTime});
            } else {
                // Any other code is treated as a theme: it is passed as its own String before the
                // parameter array, making four arguments, which GetClipList stores as themeCode.
                getClipListTask = new GetClipList();
                getClipListTask.execute("list_of_theme", HotClipUtils.CLIP_TYPE.THEMA, tCode, new String[]{"50"});
            }
        }
    }

    @Override
    public void setOrientation(int orientation){
        super.setOrientation(orientation);
        // With no view, only mOrientation is stored, and init later overwrites it with the
        // configuration's orientation.
        mOrientation = orientation;
        if(getView() != null)
            setOrientationView();

    }

    public void setOrientationView(){
        // Landscape means two rows of 5 cells, anything else two rows of 3. Re-chunking goes
        // through setDataList, which clears the adapter first.
        if(isLand(mOrientation)){
            ROW_ITEM_COUNT = 10;
        }else{
            ROW_ITEM_COUNT = 6;
        }
        if(hotClipList != null){
            setDataList(hotClipList);
            mAdapter.notifyDataSetChanged();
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
            BaseLog.e(e);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Mode 1 opens the event page with the event title; any other mode, including the 0 the search
     * button passes, opens the search page. startActivityForResult is called on the activity, so
     * the result goes to the activity rather than to this fragment.
     */
    public void startWebView(int mode) throws BaseFragment.NotAttachedException {
        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
        ApiUrlGetter urlGetter = ae.getUrlGetter();

        Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
        intent.putExtra("mode", mode);
        switch (mode) {
            case 1:
                intent.putExtra("mode", 1);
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

    /**
     * Splits the rows into ListItems of ROW_ITEM_COUNT clips each, so the item count is size
     * divided by ROW_ITEM_COUNT rounded up, and never below one. Example: 50 rows in portrait (6)
     * give 8 full chunks plus one of 2, so 9 items; in landscape (10) exactly 5. Zero rows would
     * still add one empty chunk.
     */
    void setDataList(HotClipListImpl hotClipList){
        mAdapter.clear();
        int size = hotClipList.rows.size();
        int cellCount = 1;
        int b = size % ROW_ITEM_COUNT;
        if (size < ROW_ITEM_COUNT) {
            cellCount = 1;
        } else {
            if (b == 0)
                cellCount = size / ROW_ITEM_COUNT;
            else
                cellCount = (size / ROW_ITEM_COUNT) + 1;
        }

        for (int i = 0; i < cellCount; i++) {
            HotClipListImpl clip = new HotClipListImpl();
            clip.rows = new ArrayList<HotClipItemImpl>();
            // Each chunk carries the parent's clipType, which getView then writes onto every item
            // it shows.
            clip.clipType = hotClipList.clipType;
            for (int j = 0; j < ROW_ITEM_COUNT; j++) {
                int k = i * ROW_ITEM_COUNT + j;
                if (k < size) {
                    clip.rows.add(hotClipList.rows.get(k));

                }
            }
            mAdapter.add(new ListItem(clip));
        }
    }

    /**
     * -1 until init reads the configuration; isLand on this value chooses between 10 and 6.
     */
    private int mOrientation = -1;

    /**
     * One adapter row holding up to ROW_ITEM_COUNT clips; getView builds two rows of cells and
     * fills the first row before the second.
     */
    class ListItem implements Item {

        HotClipListImpl hotClipList;
        public ListItem(HotClipListImpl list) {
            hotClipList = list;

        }

        @Override
        public int getViewType() {
            return HotClipListViewAdapterImpl.RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {
            View view = null;

            // A fresh layout is inflated on every call and convertView is not reused, so each call
            // binds every cell and listener again.
            view = inflater.inflate(R.layout.hotclip_main_item, null);

            LinearLayout mainLayout = new LinearLayout(MainApp.app.getBaseContext());
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Recomputed here as well so the cell count follows the current orientation even if
            // getView runs before setOrientationView.
            if (isLand(mOrientation)) {
                ROW_ITEM_COUNT = 10;
            } else {
                ROW_ITEM_COUNT = 6;
            }

            // count is the smaller of the chunk size and ROW_ITEM_COUNT, and it decides which fill
            // branch below runs.
            int size = hotClipList.rows.size();
            int count = 0;
            if (size > ROW_ITEM_COUNT) {
                count = ROW_ITEM_COUNT;
            } else {
                count = size;
            }

            ViewHolder viewHolder = new ViewHolder();

            // Five cell ids per row layout; the loops index it with values below ROW_ITEM_COUNT /
            // 2, so that half may not exceed 5.
            int[] id = {R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5};

            View[] cell1 = new View[ROW_ITEM_COUNT / 2];
            View[] cell2 = new View[ROW_ITEM_COUNT / 2];

            View row1 = (View) view.findViewById(R.id.row1);
            View row2 = (View) view.findViewById(R.id.row2);

            // Every cell starts invisible with the shared click listener; only cells that receive
            // a clip are made visible, so empty slots keep their space.
            for (int i = 0; i < ROW_ITEM_COUNT / 2; i++) {
                // 첫번째줄
                cell1[i] = (View) row1.findViewById(id[i]);
                cell1[i].setOnClickListener(mCellListener);
                cell1[i].setVisibility(View.INVISIBLE);
                // 두번째줄

                cell2[i] = (View) row2.findViewById(id[i]);
                cell2[i].setOnClickListener(mCellListener);
                cell2[i].setVisibility(View.INVISIBLE);

            }

            // In portrait the fourth and fifth cells of both rows are set GONE, leaving three per
            // row.
            if (!isLand(mOrientation)) {
                View v = (View) row1.findViewById(id[id.length - 2]);
                v.setVisibility(View.GONE);

                v = (View) row1.findViewById(id[id.length - 1]);
                v.setVisibility(View.GONE);

                v = (View) row2.findViewById(id[id.length - 2]);
                v.setVisibility(View.GONE);

                v = (View) row2.findViewById(id[id.length - 1]);
                v.setVisibility(View.GONE);

            }
            // Walks the top-row positions. Cells are filled in the branch that matches count; m
            // past the chunk size is skipped.
            for (int m = 0; m < ROW_ITEM_COUNT / 2; m++) {

                if (m < this.hotClipList.rows.size()) {

                    // Checked on every pass, but its outcome is the same each time because count
                    // does not change.
                    if (count < ROW_ITEM_COUNT / 2) { // 전체 data사이즈가 1줄채우지 못함
                        row2.setVisibility(View.GONE);
                    }

                    if (count == 1) { // 단일split안함
                        // Only rows[0] is shown, in the first cell, and the loop stops.
                        HotClipItemImpl item = this.hotClipList.rows.get(m);
                        // These are the same item objects held in hotClipList, so the code, title
                        // and clip type written here stay set on the loaded list and travel with
                        // the item to playHotClip.
                        item.tCode = tCode;
                        item.tTitle = title;
                        item.clipType = hotClipList.clipType;
                        cell1[0].setTag(item);
                        cell1[0].setVisibility(View.VISIBLE);
                        setClipItem(cell1[0], item);
                        viewHolder.cell1.add(cell1[0]);
                        break;
                    } else if (count <= ROW_ITEM_COUNT / 2) {
                        HotClipItemImpl item = this.hotClipList.rows.get(m);
                        item.tCode = tCode;
                        item.tTitle = title;
                        item.clipType = hotClipList.clipType;
                        cell1[m].setTag(item);
                        cell1[m].setVisibility(View.VISIBLE);

                        setClipItem(cell1[m], item);
                        if (m == ROW_ITEM_COUNT / 2) {
                            viewHolder.cell1.add(cell1[m]);
                            break;
                        }

                    } else if (count > ROW_ITEM_COUNT / 2 && count < ROW_ITEM_COUNT) {
                        HotClipItemImpl item = this.hotClipList.rows.get(m);
                        item.clipType = hotClipList.clipType;
                        item.tCode = tCode;
                        item.tTitle = title;
                        cell1[m].setTag(item);
                        cell1[m].setVisibility(View.VISIBLE);

                        setClipItem(cell1[m], item);

                        if (m < ROW_ITEM_COUNT / 2 - 1) {

                            if (this.hotClipList.rows.size() > ROW_ITEM_COUNT / 2 + m) {
                                item = this.hotClipList.rows.get(ROW_ITEM_COUNT / 2 + m);
                                item.clipType = hotClipList.clipType;
                                item.tCode = tCode;
                                item.tTitle = title;
                                cell2[m].setTag(item);
                                cell2[m].setVisibility(View.VISIBLE);

                                setClipItem(cell2[m], item);

                                viewHolder.cell1.add(cell2[m]);
                            }
                        }

                        viewHolder.cell1.add(cell1[m]);

                    } else if (count == ROW_ITEM_COUNT) {
                        HotClipItemImpl item = this.hotClipList.rows.get(m);
                        item.clipType = hotClipList.clipType;
                        item.tCode = tCode;
                        item.tTitle = title;
                        cell1[m].setTag(item);
                        cell1[m].setVisibility(View.VISIBLE);

                        setClipItem(cell1[m], item);

                        item = this.hotClipList.rows.get(ROW_ITEM_COUNT / 2 + m);
                        item.clipType = hotClipList.clipType;
                        item.tCode = tCode;
                        item.tTitle = title;
                        cell2[m].setTag(item);
                        cell2[m].setVisibility(View.VISIBLE);


                        setClipItem(cell2[m], item);

                        viewHolder.cell1.add(cell1[m]);
                        viewHolder.cell1.add(cell2[m]);
                    }
                }
            }

            // The holder is attached as the row's tag; this getView never reads it back, because
            // it always inflates a new layout.
            view.setTag(viewHolder);
            return view;
        }

        /**
         * Binds one clip to a cell. An exception while formatting the play count is swallowed, so
         * the rest of the cell is still filled.
         */
        public void setClipItem(View v, HotClipItemImpl item) {
            TextView title = (TextView) v.findViewById(R.id.program_title);
            title.setText(item.shortclip_title);

            TextView info = (TextView) v.findViewById(R.id.programming_date);

            try {
                info.setText(getString(R.string.main_info_hotclip_programming4, Utils.getMakeNumberComma(item.getPlay_count())));
            } catch (Exception e) {
            }

            TextView story = (TextView) v.findViewById(R.id.episode_story);
            story.setVisibility(View.GONE);

            TextView time = (TextView) v.findViewById(R.id.duration_time);
            time.setText(KTextUtils.timeFormatDuration(item.duration_time));

            WebImageView image = (WebImageView) v.findViewById(R.id.program_main_img);
            image.setURL(item.getImageUrl());

            ImageView best = (ImageView) v.findViewById(R.id.best);

            // The badge appears only in category 1001 and only when recome_yn is y, in either
            // case. recome_yn must be non-null there, because equalsIgnoreCase is called on it.
            if ("1001".equals(item.tCode)) {
                if (item.recome_yn.equalsIgnoreCase("y")) {
                    best.setVisibility(ImageView.VISIBLE);

                } else {
                    best.setVisibility(ImageView.INVISIBLE);

                }
            } else {
                best.setVisibility(ImageView.INVISIBLE);
            }

            ImageView current_play = (ImageView) v.findViewById(R.id.current_play);
            // With no id in the arguments, currentHotclipId is null and no cell is marked.
            if (currentHotclipId != null && currentHotclipId.equals(item.getShortclip_id())) {
                current_play.setVisibility(ImageView.VISIBLE);
            } else {
                current_play.setVisibility(ImageView.GONE);
            }


        }

        /**
         * Single-view setters for the same views that setClipItem fills.
         */
        public void setClipTitle(View v, String title) {
            TextView text = (TextView) v.findViewById(R.id.program_title);
            text.setText(title);
        }

        public void setClipInfo(View v, String info) {
            TextView text = (TextView) v.findViewById(R.id.programming_date);
            text.setText(info);
        }

        public void setClipStory(View v, String story) {
            TextView text = (TextView) v.findViewById(R.id.episode_story);
            text.setText(story);
        }

        public void setImage(View v, String imgUrl) {
            WebImageView image = (WebImageView) v.findViewById(R.id.program_main_img);
            image.setURL(imgUrl);
        }
    }

    /**
     * Shared by every cell. It reads the clip from the tag set in getView, records the category
     * code on dataManager and asks the host activity, which must be a MainActivity, to play it; a
     * failed cast or play is only printed.
     */
    private View.OnClickListener mCellListener = new View.OnClickListener() {
        boolean isMoved = false;

        @Override
        public void onClick(View v) {
            try {
                HotClipItemImpl item = (HotClipItemImpl) v.getTag();

                dataManager.tCode = tCode;
                ((MainActivity) getBaseActivity()).playHotClip(item);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Looks up a playable URL in the background for one clip, keyed by its realfile_name. On
     * success it overwrites realfile_name with the service URL and plays the clip through the
     * app-wide MainActivity.
     */
    class GetAuthUrl extends AsyncTask<HotClipItemImpl, Void, HotClipResultDTO<HotClipAuthUrlListImpl>> {

        HotClipItemImpl item;

        @Override
        protected HotClipResultDTO<HotClipAuthUrlListImpl> doInBackground(HotClipItemImpl... configs) {
            // Only the first argument is used; the item is kept in a field so onPostExecute can
            // update it.
            item = configs[0];
            HotClipResultDTO<HotClipAuthUrlListImpl> result = null;
            try {
                result = getDataGetter().getHotClipAuthUrl(item.getRealfile_name());
            } catch (Exception e) {
                e.printStackTrace();
                result = new HotClipResultDTO<HotClipAuthUrlListImpl>("E0001", "");
            }

            return result;
        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipAuthUrlListImpl> result) {
            super.onPostExecute(result);
            // Value comparison with the literal "E0001". Parsed codes and the result built in the
            // catch block both match.
            if (result != null && "E0001".equals(result.getResult_code())) {
                // The object and its data are cast to the list and URL types; the URL replaces
                // realfile_name before playHotClip sees the item.
                HotClipAuthUrlList listUrl = (HotClipAuthUrlList) result.getObject();
                if (listUrl != null && listUrl.getData() != null) {
                    HotClipAuthUrl url = (HotClipAuthUrl) listUrl.getData();
                    item.realfile_name = url.getReal_service_url();

                    dataManager.clipType = item.clipType;
                    MainApp.app.mainActivity.playHotClip(item);
                }

            }

            // Cleared on success and failure alike, so onDestroyView has no finished task to
            // cancel.
            getAuthUrlTask = null;

        }

    }

    /**
     * Arguments are either (api name, clip type, parameter array) or (api name, clip type, theme
     * code, parameter array), as excuteHotClipTask passes them.
     */
    class GetClipList extends AsyncTask<Object, Void, HotClipResultDTO<HotClipListImpl>> {
        private HotClipList mData;
        HotClipUtils.CLIP_TYPE clipType;
        String paramApiName;
        String[] reqParams;
        String themeCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... configs) {

            HotClipResultDTO<HotClipListImpl> result = null;
            try {
                paramApiName = (String) configs[0];
                clipType = (HotClipUtils.CLIP_TYPE) configs[1];

                // A three-argument call may carry either the array or a theme code, told apart
                // with instanceof; an argument of any other type leaves both fields null.
                if (configs.length == 3) {
                    if (configs[2] instanceof String[]) {
                        reqParams = (String[]) configs[2];
                    } else if (configs[2] instanceof String) {
                        themeCode = (String) configs[2];
                    }
                } else if (configs.length == 4) {
                    if (configs[2] instanceof String) {
                        themeCode = (String) configs[2];
                    }
                    if (configs[3] instanceof String[]) {
                        reqParams = (String[]) configs[3];
                    }
                }

                // Page 1 is always requested, and reqParams or themeCode stay null when they were
                // not supplied. Any exception becomes an "E0001" result built in the catch.
                result = (HotClipResultDTO<HotClipListImpl>) getDataGetter().getHotClips(paramApiName, reqParams, 1, themeCode);
            } catch (Exception e) {
                e.printStackTrace();
                result = new HotClipResultDTO<HotClipListImpl>("E0001", "");
            }

            return result;
        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
            super.onPostExecute(result);
            // The progress bar is hidden whatever the outcome. The list is replaced only when both
            // the rows field and getList() are non-empty; otherwise the adapter keeps what it
            // showed before.
            hideProgress();
            if (result != null && "E0001".equals(result.getResult_code())) {
                if(result.getObject() != null &&  result.getObject().rows != null &&  result.getObject().rows.size() != 0) {
                    mData = (HotClipList) result.getObject();

                    if (mData != null && mData.getList() != null && mData.getList().size() > 0) {
                        hotClipList = (HotClipListImpl) result.getObject();
                        // The clip type from the request is stored on the list so setDataList
                        // copies it into every chunk.
                        hotClipList.clipType = clipType;
                        setDataList(hotClipList);
                    }
                }

            }
            // Notified even on failure; mAdapter exists by now because init creates it before
            // starting any task.
            mAdapter.notifyDataSetChanged();

            getClipListTask = null;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onCancelled(HotClipResultDTO<HotClipListImpl> result) {
            hideProgress();
        }


    }

    /**
     * A title row for the same adapter. It reuses convertView when one is given and hides the
     * radio group only when it inflates a fresh layout.
     */
    class Header implements Item {
        public Header(String text) {
            this.title = text;
        }

        String title;


        @Override
        public int getViewType() {

            return HotClipListViewAdapterImpl.RowType.HEADER_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {
            View view = null;

            if (convertView == null) {
                view = (View) inflater.inflate(R.layout.program_info_header, null);
                view.findViewById(R.id.typeRadio).setVisibility(View.INVISIBLE);
                TextView text = (TextView) view.findViewById(R.id.header_title);
                text.setText(title);
            } else {
                view = convertView;
                TextView text = (TextView) view.findViewById(R.id.header_title);
                text.setText(title);
            }
            return view;
        }

    }

    class HeaderHolder {
        TextView text;
    }

    /**
     * getView adds the filled cells of both rows to cell1, so cell2 stays empty.
     */
    class ViewHolder {
        List<View> cell1 = new ArrayList<View>();

        List<View> cell2 = new ArrayList<View>();

    }
}
