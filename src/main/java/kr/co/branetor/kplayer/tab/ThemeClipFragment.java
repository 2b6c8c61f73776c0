/*
 * Shows a pageable list of theme clips for one special code and starts playback of the clip the
 * user taps. The code comes from saved state or fragment arguments and sets the title and a
 * special review entry; init then wires the list and triggers the first refresh. A refresh resets
 * the page to 1 and drops the old data, while "more" moves to the next page; both run GetClipList,
 * which fetches on a background thread and then, on the main thread, replaces or extends the
 * adapter's items and decides whether more pages exist. ThemeClipAdapter shows either a single
 * placeholder row or clip rows, and shows or hides the background logo to match.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipList;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.hotclip.HotClipUtils;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.view.AdLayout;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.util.Utils;

/**
 * 테마 클립 목록 Fragment - API: list_of_theme
 */
public class ThemeClipFragment extends MainFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        DragAndDropListView.OnReloadingListener {
    /**
     * Bundle key for the theme code, read from arguments or saved state and written back in
     * onSaveInstanceState so the same theme loads again after the fragment is recreated.
     */
    public static final String EXTRA_SPECIAL_CODE = "special_code";
    /**
     * Pages are numbered from 1; a response for this page starts the list, later pages are added
     * to it, and the failure dialog appears only for this page.
     */
    public static final int DEFAULT_PAGE_INDEX = 1;
    public static final String TAG = "ThemeClipFragment";

    private View v;
    private DragAndDropListView list;
    private ThemeClipAdapter adapter;
    /**
     * Stays -1 until init reads the current configuration or setOrientation is called.
     */
    private int mOrientation = -1;
    /**
     * GetClipList reads this value on its worker thread when the request is made, so onRefresh and
     * onMore must set it before starting the download.
     */
    private int mPageIndex = DEFAULT_PAGE_INDEX;

    /**
     * Holds the rows collected across pages; null means the next successful response starts a new
     * list instead of adding to the old one.
     */
    HotClipListImpl mListData;
    /**
     * Set to true only when a response reports more rows than are loaded; onPostExecute clears it
     * first and onMore checks it.
     */
    private boolean mMore = false;
    private String specialCode;
    private IClientInitInfo.SpecialReview mSpecialReview;
    private ImageView bgLogo;
    private KProgressDialog progress;
    private AdLayout adLayout;
    TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.theme_clip, container, false);
        titleView = (TextView) v.findViewById(R.id.title);
        // Saved state wins; the fragment arguments are used only when no state was saved, which is
        // the first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            specialCode = savedInstanceState.getString(EXTRA_SPECIAL_CODE);
            // The special review is looked up only when a code exists, so mSpecialReview stays
            // null without one.
            if (specialCode != null) {
                AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
                mSpecialReview = ae.getSpecialReviewByCode(specialCode);
            }

        }
        // Code "11" gets its own title; any other code, null included, gets the default title.
        if("11".equals(specialCode)){
            titleView.setText(getString(R.string.producer));
        } else {
            titleView.setText(getString(R.string.marmalade_title));
        }
        init();
        return v;
    }


    private void init() {

        try {
            View btn2 = v.findViewById(R.id.menuButton);
            btn2.setOnClickListener(this);
            View btn3 = v.findViewById(R.id.searchButton);
            btn3.setOnClickListener(this);

            list = (DragAndDropListView) v.findViewById(R.id.list);
            list.setOnReloadingListener(this);
            list.setRefreshView(new DefaultRefreshView(this.getBaseActivity()));
            list.setMoreView(new DefaultMoreView(this.getBaseActivity()));
            // Paging stays off until a response shows that the server has more rows.
            list.setMoreEnable(false);
            list.setOnItemClickListener(this);
            adLayout = (AdLayout) v.findViewById(R.id.adLayout);
            adLayout.closeAd();
            mOrientation = getResources().getConfiguration().orientation;

            bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);

            // 통합검색을 지원하지 않으면 검색 버튼을 숨긴다.
            if(!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()){
                v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
            }

            // The adapter's notifyDataSetChanged uses bgLogo, so bgLogo has to be found before the
            // adapter is created and attached.
            adapter = new ThemeClipAdapter(getBaseActivity());
            list.setAdapter(adapter);
            setOrientationView();
        } catch (NotAttachedException e) {
            // Activity가 없는 경우.
            BaseLog.e(e);
        }

        // This sits outside the try, so the first request still runs if setup above stopped with
        // NotAttachedException.
        list.performRefresh(); // 최초 목록 요청
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SPECIAL_CODE, specialCode);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        mOrientation = orientation;

        // Orientation changes can arrive before onCreateView, so the view update runs only once a
        // view exists.
        if (getView() != null) {
            setOrientationView();
        }
    }

    public void setOrientationView() {
    }

    public void downloadThemeList(String lastID) {
        // Every request asks list_of_theme for the current theme code with no extra parameters;
        // the page number comes from mPageIndex.
        new GetClipList().execute("list_of_theme", HotClipUtils.CLIP_TYPE.THEMA, specialCode, null);
    }

    @Override
    public void onClick(View v) {
        // Any exception from either handler is caught here, so a click cannot crash the fragment.
        try {
            switch (v.getId()) {


                case R.id.menuButton:
                    getBaseActivity().getMainApplication().mainActivity.setMenuVisiblity(true);
                    break;
                case R.id.searchButton: // 검색창
                    try {
                        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
                        ApiUrlGetter urlGetter = ae.getUrlGetter();

                        String url = urlGetter.getSearchUrl();
                        Intent intent = new Intent(this.getBaseActivity(), WebViewActivity.class);
                        intent.putExtra("title", getString(R.string.mainSearchButton));
                        intent.putExtra("url", url);

                        // Started through the activity, so the result for request code 2834 goes
                        // to that activity's onActivityResult and not to this fragment.
                        this.getBaseActivity().startActivityForResult(intent, 2834);

                    } catch (NotAttachedException e) {
                        // Activity가 없는 경우.
                        BaseLog.e(e);
                    }
                    break;

            }
        } catch (Exception e) {
        }
    }

    @Override
    // item을 선택했을때 Activity의 메소드 호출.
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {


        try {
            // Both static fields in HotClipUtils get this theme code before playback starts, so
            // they hold the code of the theme list last played from.
            HotClipUtils.tCode  = specialCode;
            HotClipUtils.currentThemeCode = specialCode;

            ((MainActivity) this.getBaseActivity()).playHotClip(adapter.getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    // 갱신 - api list_of_theme 호출
    public void onRefresh() {
        // Clearing the collected rows makes the next successful response replace the list instead
        // of being added to it.
        mListData = null;
        mPageIndex = DEFAULT_PAGE_INDEX;
        downloadThemeList("");
    }

    @Override
    // 더보기 - api list_of_theme 호출
    public void onMore() {
        if (mMore) {
            mPageIndex++;
            downloadThemeList("");
        } else {
            // With no further pages, the "more" indicator is only reset so the list stops showing
            // it as loading.
            list.resetMore();
        }
    }

    // 서버에서 테마 클립 목록을 읽어오는 AsyncTask
    class GetClipList extends AsyncTask<Object, Void, HotClipResultDTO<HotClipListImpl>> {
        private HotClipList mData;
        String paramApiName;
        HotClipUtils.CLIP_TYPE clipType;
        String themeCode;
        String[] reqParams;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the empty flag removes the placeholder row while the request runs.
            if (adapter != null) {
                adapter.setEmpty(false);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {
            try {
                paramApiName = (String) params[0];

                // Only String values are taken; a null code leaves themeCode null and the request
                // is sent without it.
                if (params[2] instanceof String) {
                    themeCode = ((String) params[2]);
                }


                if (params[3] instanceof String[]) {
                    reqParams = (String[]) params[3];
                }

                // Any exception becomes a result with code "E0001" and an empty second value
                // instead of being thrown further.
                return getDataGetter().getHotClips(paramApiName, reqParams, mPageIndex, themeCode);
            } catch (Exception e) {
                e.printStackTrace();
                return new HotClipResultDTO<HotClipListImpl>("E0001", "");
            }

        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
            super.onPostExecute(result);
            // The flag and both list indicators are reset before the result is checked, so every
            // branch below starts from "no more pages".
            mMore = false;
            list.resetRefresh();
            list.resetMore();
            // Rows are shown only when the code is "E0001" and at least one row came back; every
            // other outcome is handled as empty.
            if (result != null && "E0001".equals(result.getResult_code())) {
                if (result.getObject() == null || result.getObject().rows == null || result.getObject().rows.size() == 0) {
                    try {
                        list.setMoreEnable(false);
                        // An empty page 1 shows the placeholder row and the failure dialog; an
                        // empty later page only turns paging off and keeps the rows already
                        // loaded.
                        if (DEFAULT_PAGE_INDEX == mPageIndex) {
                            adapter.setEmpty(true);
                            adapter.notifyDataSetChanged();
                            getBaseActivity().showFailDialog(R.string.fail_msg, "GetClipListTask_progress");
                        }
                    } catch (NotAttachedException e) {
                        // Activity가 없는 경우.
                    }
                } else {
                    if (mListData == null) {
                        mListData = result.getObject();
                        // This local list hides the list-view field inside this block.
                        List<HotClipItemImpl> list = (List<HotClipItemImpl>) result.getObject().getList();
                        if (list != null && list.size() > 0) {
                            adapter.setItems(list);
                        } else {
                            adapter.setEmpty(true);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // 더보기. item들을 기존 list에 붙혀준다.
                        ((List) mListData.getList()).addAll(result.getObject().getList());
                        adapter.setItems((List) mListData.getList());
                    }

                    // The count is compared with the server's total, which arrives as a string:
                    // with 20 rows loaded and a total of "45", paging turns on and the next onMore
                    // asks for page 2.
                    if (mListData.getList().size() < Integer.parseInt(result.getObject().getTotal_count())) {
                        mMore = true;
                        list.setMoreEnable(true);
                    } else {
                        list.setMoreEnable(false);

                    }

                }
            } else {
                try {
                    list.setMoreEnable(false);
                    if (DEFAULT_PAGE_INDEX == mPageIndex) {
                        adapter.setEmpty(true);
                        adapter.notifyDataSetChanged();
                        getBaseActivity().showFailDialog(R.string.fail_msg, "GetClipListTask_progress");
                    }
                } catch (NotAttachedException e) {
                    // Activity가 없는 경우.
                }
            }

            if(progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * 테마 클립 아이템 정보를 리스트로 표현해줄 adapter 클래스
     */
    class ThemeClipAdapter extends BaseAdapter implements DragAndDropAdapter {
        Context mContext;
        LayoutInflater inflater;
        boolean isEmpty = false;
        int itemCount = 0;

        List<HotClipItemImpl> items;

        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }

        @Override
        public boolean isEmpty() {
            // The adapter counts as empty when the flag is set or it holds no items.
            return isEmpty || items.size() <= 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // The logo is updated before the base notification, so it already matches the new
            // state when the list redraws.
            if (isEmpty()) {
                bgLogo.setVisibility(View.GONE);
            } else {
                bgLogo.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        public ThemeClipAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<HotClipItemImpl>();
        }

        @Override
        public int getCount() {
            // The cached size is also read by getItem and getItemViewType, so those depend on
            // getCount having run since the items last changed.
            itemCount = items.size();
            // When the empty flag is set, the count is 1 whatever the item count: with 3 items and
            // the flag set, only the placeholder row appears.
            return isEmpty ? 1 : itemCount;
        }

        @Override
        public HotClipItemImpl getItem(int position) {
            // Returns null when the last counted size was 0; for example, tapping the placeholder
            // row with no items passes null to playHotClip.
            return itemCount == 0 ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the empty placeholder row, used while the empty flag is set or no items
            // have been counted. Type 1 is a clip row. The two types match getViewTypeCount, so a
            // recycled convertView always has the matching layout.
            return isEmpty || itemCount == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (getItemViewType(position) == 0) { // empty
                // The placeholder text never changes, so a recycled placeholder view is reused as
                // it is.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
                    TextView tv = (TextView) convertView.findViewById(R.id.empty_text);
                    tv.setText(R.string.empty_msg_01);
                }
            } else {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.theme_clip_item, parent, false);
                HotClipItem item = getItem(position);
                WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
                mainImage.setURL(item.getImageUrl());

                TextView titleText = (TextView) convertView.findViewById(R.id.programTitle);
                titleText.setText(item.getShortclip_title());

                TextView dateText = (TextView) convertView.findViewById(R.id.webprogramdate);
                // Formatting errors are ignored, which leaves whatever text a recycled row already
                // had.
                try {
                    dateText.setText(getString(R.string.main_info_hotclip_programming4,
                            Utils.getMakeNumberComma(item.getPlay_count())));
                } catch (Exception e) {
                }
            }
            return convertView;
        }

        /**
         * The given rows are copied into the adapter's own list, so clearing it does not empty
         * mListData's list even when that list is the one passed in.
         */
        public void setItems(List<HotClipItemImpl> zzimList) {
            items.clear();
            items.addAll(zzimList);
            notifyDataSetChanged();
        }

        /**
         * The drag-and-drop callbacks do nothing, so this list has no reordering or deleting.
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
    }
}
