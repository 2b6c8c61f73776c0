/*
 * Shows a paged grid of replay episodes in three modes chosen by the top tab: two TV lists keyed
 * by weekday and a radio list for one chosen channel. Tab and weekday changes, and the list's
 * refresh and load-more callbacks (onRefresh and onMore, which this fragment implements as the
 * list's reloading listener), start one of three AsyncTasks that fetch a page through the
 * DataGetter. Each task cancels and replaces the previous one of its kind. Results go into the
 * static per-weekday maps or mAllData, and EpisodeAdapter reads whichever source matches
 * mCheckedID and mCheckedWeek, packing COLUMN_COUNT episodes per row. Paging sends the id of the
 * last loaded episode; a null id asks for a first page that replaces cached data.
 */
package kr.co.branetor.kplayer.tab.review;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.MainFragment;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.WebViewActivity;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.PullToRefreshView;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.util.DisplayUtil;

/**
 * Acts as its own listener for the search button, the list's refresh and more callbacks, and both
 * radio groups. mCheckedID and mCheckedWeek are the state every one of these paths reads.
 */
public class ReviewFragment extends MainFragment implements View.OnClickListener, PullToRefreshView.OnRefreshListener,
        DragAndDropListView.OnReloadingListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "ReviewFragment";
    /**
     * Episodes per grid row in landscape, applied through setOrientationView.
     */
    public static final int LIST_COLUMN_COUNT_LAND = 5;
    /**
     * Episodes per grid row in portrait, and the adapter's starting column count.
     */
    public static final int LIST_COLUMN_COUNT_PORT = 3;
    private View v;
    /**
     * Stays -1 until setOrientation is called.
     */
    private int mOrientation = -1;

    private View mWeekTabLayout;

    private View mRadioTabLayout;

    private RadioGroup tab;
    private LinearLayout channelsSelect;
    
    private View shadow;
    private View adLayout;
    /**
     * Selected top tab. It picks the data source in getCount, getItem, onRefresh and onMore, and
     * starts on the first TV tab.
     */
    private int mCheckedID = R.id.freeKbs1;
    /**
     * Selected weekday radio button id. onCreateView replaces this default with getDayOfToday.
     */
    private int mCheckedWeek = R.id.mon;
    /**
     * Cached pages of the first TV tab, keyed by weekday radio button id. Because the map is
     * static it outlives this fragment's view, and later instances reuse it.
     */
    public static Map<Integer, EpisodeList> mFreeData = new HashMap<Integer, EpisodeList>();

    /**
     * Cached pages of the second TV tab, keyed the same way as mFreeData.
     */
    public static Map<Integer, EpisodeList> mFreeKbs2Data = new HashMap<Integer, EpisodeList>();
    /**
     * Radio channel button layouts keyed by channel id. setChannels rebuilds it and onDestroyView
     * clears it.
     */
    public static Map<String, View> channelViewList = new HashMap<String, View>();
    /**
     * Radio episodes for selectedChannel only. It is set to null whenever a channel button is
     * clicked.
     */
    private EpisodeList mAllData;
    private RadioGroup weekTab;
    /**
     * Running task of each kind, or null. Each onPostExecute clears its own field once it finishes
     * without being cancelled.
     */
    private GetFreeEpisodeTask freeTask;
    private GetFreeKbs2EpisodeTask freeKbs2Task;
    private GetAllEpisodeTask allTask;
    private DragAndDropListView episodeListView;
    private ImageView bgLogo;
    /**
     * Static, yet init replaces it each time the view is created. The tasks reach the list through
     * this field.
     */
    private static EpisodeAdapter adapter;
    private Channels mChannels;
    private ArrayList<ChannelItem> radioChannels;
    /**
     * Id of the chosen radio channel. It is null until a channel button is clicked.
     */
    private String selectedChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.review_layout, container, false);
        // A restored fragment reads the channels from its saved bundle, and a new one reads them
        // from its arguments; both use the key "channels".
        mChannels = (Channels) (savedInstanceState == null ? getArguments() : savedInstanceState)
                .getSerializable("channels");
        // Must be set before init, which checks this weekday in the radio group.
        mCheckedWeek = getDayOfToday();
        init();
        return v;
    }

    /**
     * Maps yesterday's weekday to its radio button id. Example: if today is Tuesday, the day
     * before is Monday, so it returns R.id.mon. If no case matches, it stays R.id.mon.
     */
    private int getDayOfToday() {
        Calendar c = KCalendarGetter.getInstance();
        // Steps back one day so the default weekday tab is the previous day.
        c.add(Calendar.DATE, -1);
        int day = R.id.mon;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                day = R.id.mon;
                break;
            case Calendar.TUESDAY:
                day = R.id.tues;
                break;
            case Calendar.WEDNESDAY:
                day = R.id.wed;
                break;
            case Calendar.THURSDAY:
                day = R.id.thur;
                break;
            case Calendar.FRIDAY:
                day = R.id.fri;
                break;
            case Calendar.SATURDAY:
                day = R.id.sat;
                break;
            case Calendar.SUNDAY:
                day = R.id.sun;
                break;
        }
        return day;
    }

    /**
     * Finds the views, wires the listeners and loads data once. Any exception is logged, which can
     * leave setup partly done.
     */
    private void init() {
        try {
            v.findViewById(R.id.searchButton).setOnClickListener(this);
            mWeekTabLayout = v.findViewById(R.id.week_tab_layout);
            mRadioTabLayout = v.findViewById(R.id.radio_tab_layout);

            shadow = v.findViewById(R.id.shadow);
            adLayout = v.findViewById(R.id.adLayout);
            episodeListView = (DragAndDropListView)v.findViewById(R.id.episodeListView);
            // A new adapter is made for each view, but it reads the static caches, so it can
            // already report rows from earlier loads.
            adapter = new EpisodeAdapter();
            episodeListView.setAdapter(adapter);
            episodeListView.setOnReloadingListener(this);
            episodeListView.setRefreshView(new DefaultRefreshView(getBaseActivity()));
            episodeListView.setMoreView(new DefaultMoreView(getBaseActivity()));
            // Paging stays off until a load finishes and resetAdapter turns it on.
            episodeListView.setMoreEnable(false);
            tab = (RadioGroup)v.findViewById(R.id.tab);
            tab.setOnCheckedChangeListener(this);
            weekTab = (RadioGroup)v.findViewById(R.id.weekTab);
            // The weekday is checked before the listener is attached, so this check does not reach
            // onCheckedChanged and start a second refresh.
            weekTab.check(mCheckedWeek);
            weekTab.setOnCheckedChangeListener(this);
            channelsSelect = (LinearLayout)v.findViewById(R.id.channelsSelect);
            bgLogo = (ImageView)v.findViewById(R.id.list_bg_logo);
            // Hides the search button when the environment's depth control does not allow total
            // search.
            if (!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
                v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
            }

            // Sets the column count before the count check below, because getCount divides by it.
            setOrientationView();
            // 처음 탭에 들어왔을 때에만 데이터를 얻는다.
            if (adapter.getCount() == 0) {
                episodeListView.performRefresh();
            } else {
                // Cached rows already exist, so only paging is turned on and no reload happens.
                episodeListView.setMoreEnable(true);
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    /**
     * Opens the search page in WebViewActivity with a title and the search URL. The keyword extra
     * is added only when a keyword is given. The result returns to the base activity under request
     * code 2834.
     */
    public void startSearch(String keyword) {
        try {
            AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
            ApiUrlGetter urlGetter = ae.getUrlGetter();

            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("mode", 0);
            if (keyword != null) {
                intent.putExtra("keyword", keyword);
            }
            intent.putExtra("title", getString(R.string.mainSearchButton));
            intent.putExtra("url", urlGetter.getSearchUrl());
            getBaseActivity().startActivityForResult(intent, 2834);
        } catch (BaseFragment.NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    /**
     * Records the orientation. Views exist only after onCreateView, so the view update is skipped
     * until then, and its exceptions are ignored.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        mOrientation = orientation;
        if (getView() != null) {
            try {
                setOrientationView();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Landscape shows the shadow and uses five columns; portrait hides it and uses three.
     * setColumnCount notifies the adapter, so row counts are recomputed: 10 episodes make 4 rows
     * in portrait (10/3 plus 1 for the remainder) and 2 rows in landscape.
     */
    public void setOrientationView() throws BaseFragment.NotAttachedException {
        if (isLand(mOrientation)) {
            shadow.setVisibility(View.VISIBLE);
            adapter.setColumnCount(LIST_COLUMN_COUNT_LAND);
        } else {
            shadow.setVisibility(View.GONE);
            adapter.setColumnCount(LIST_COLUMN_COUNT_PORT);
        }
    }

    /**
     * Cancels any running first-tab task and starts a new one. The current weekday is fixed into
     * the task, so a later weekday change does not alter where its result is stored.
     */
    private void getFreeEpisodeList(String episodeId) {
        if (freeTask != null) {
            freeTask.cancel(true);
            freeTask = null;
        }
        // freeTask is always null by this point, so a new task always starts.
        if (freeTask == null) {
            freeTask = new GetFreeEpisodeTask(mCheckedWeek);
            freeTask.execute(new String[] {
            episodeId
            });
        }
    }

    /**
     * Same as getFreeEpisodeList, for the second TV tab and its own task field.
     */
    private void getFreeKbs2EpisodeList(String episodeId) {
        if (freeKbs2Task != null) {
            freeKbs2Task.cancel(true);
            freeKbs2Task = null;
        }
        if (freeKbs2Task == null) {
            freeKbs2Task = new GetFreeKbs2EpisodeTask(mCheckedWeek);
            freeKbs2Task.execute(new String[] {
            episodeId
            });
        }
    }

    /**
     * Starts a radio task for selectedChannel. The channel is copied into the task so that
     * onPostExecute can compare it with the selection at the time the result arrives.
     */
    private void getAllEpisodeList(String episodeId) {
        if (allTask != null) {
            allTask.cancel(true);
            allTask = null;
        }
        if (allTask == null) {
            allTask = new GetAllEpisodeTask();
            allTask.channel = selectedChannel;
            allTask.execute(new String[] {
            episodeId
            });
        }
    }

    /**
     * Rebuilds the channel strip with one equal-width, clickable layout per item whose type is
     * "RADIO", each tagged with its ChannelItem and separated by 1dp lines. It then reselects the
     * earlier channel, or the first radio channel when none was chosen.
     */
    private void setChannels (Channels channels) throws BaseFragment.NotAttachedException {
        Object[] array =  channels.getReviewChannelItems().toArray();
        ChannelItem item;
        radioChannels = new ArrayList<ChannelItem>();
        // Both the map and the child views are cleared, so repeated calls (one each time the radio
        // tab is chosen) do not stack duplicate buttons.
        channelViewList.clear();
        channelsSelect.removeAllViews();
        for (Object obj : array) {
            item = (ChannelItem) obj;
            if (item != null && item.getChannelType() != null && item.getChannelType().equals("RADIO")) {
                radioChannels.add(item);
                LinearLayout bgLayout = new LinearLayout(getBaseActivity());
                WebImageView wiv = new WebImageView(getBaseActivity());
                wiv.setLoadingImage(R.drawable.loading_img_type_04);
                bgLayout.setTag(item);
                wiv.setURL(item.getChannelImageUrl(2));
                wiv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
                // Clicking a channel selects it, discards the loaded episodes, reloads, highlights
                // this button and clears the background of every button with a different channel
                // id.
                bgLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object tmp = v.getTag();
                        if (tmp instanceof ChannelItem) {
                            selectedChannel = ((ChannelItem)tmp).getId();
                            // Old channel data is dropped before the refresh so the grid shows no
                            // rows from the previous channel while loading.
                            mAllData = null;
                            adapter.notifyDataSetChanged();
                            episodeListView.setMoreEnable(false);
                            episodeListView.resetRefresh();
                            episodeListView.performRefresh();
                            v.setBackgroundResource(R.drawable.review_radio_bg);
                            
                            Object[] objs = channelViewList.values().toArray();
                            for (Object obj : objs) {
                                if (obj instanceof View) {
                                    Object tag = ((View)obj).getTag();
                                    if (tag instanceof ChannelItem) {
                                    if (selectedChannel == null || !selectedChannel.equals(((ChannelItem)tag).getId()))
                                        ((View)obj).setBackgroundDrawable(null);
                                    }
                                }
                            }
                        }
                        
                    }
                });
                // A separator goes only between buttons, never before the first one.
                if (channelsSelect.getChildCount() > 0) {
                    ImageView line = new ImageView(getBaseActivity());
                    line.setImageResource(R.color.radio_group_bg);
                    ViewGroup.LayoutParams lineParams = new LinearLayout.LayoutParams(DisplayUtil.PixelFromDP(getActivity(), 1),
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    channelsSelect.addView(line, lineParams);
                }
                // The channel image sits in an 84x34 dp box centred in its button. The button
                // itself takes an equal share of the width through weight 1.
                ViewGroup.LayoutParams bgParams = new LinearLayout.LayoutParams(DisplayUtil.PixelFromDP(getBaseActivity(), 84),
                        DisplayUtil.PixelFromDP(getBaseActivity(), 34));
                bgLayout.setGravity(Gravity.CENTER);
                bgLayout.addView(wiv, bgParams);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                channelViewList.put(item.getId(), bgLayout);
                channelsSelect.addView(bgLayout, params);
                // Keeps the earlier choice when the strip is rebuilt. Clicking it again also
                // reloads its episodes.
                if (selectedChannel != null && selectedChannel.equals(item.getId())) {
                    try {
                        bgLayout.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // With no channel selected yet, clicks the first radio channel. Its handler sets
        // selectedChannel and starts the load.
        if (selectedChannel == null && radioChannels != null && !radioChannels.isEmpty()) {
            View v = channelViewList.get(radioChannels.get(0).getId());
            if (v != null)
                v.performClick();
        }
    }
    
    /**
     * Called after a load finishes. more decides whether load-more stays enabled, and the notify
     * recomputes the rows.
     */
    public void resetAdapter(boolean more) {
        episodeListView.setMoreEnable(more);
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter in which each list row holds COLUMN_COUNT episodes from the current source. The
     * drag-and-drop callbacks do nothing.
     */
    class EpisodeAdapter extends BaseAdapter implements DragAndDropAdapter {
        int COLUMN_COUNT = LIST_COLUMN_COUNT_PORT;
        /**
         * When true, getCount returns one row so the empty placeholder shows. Tasks set it false
         * before loading and true when a finished load leaves no episodes.
         */
        boolean isEmpty = false;
        /**
         * Row count from the latest getCount call. isEmpty and getItemViewType read it, so it is
         * only as fresh as that call.
         */
        int episodeCount = 0;
        LayoutInflater inflater;
        
        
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
        public EpisodeAdapter() throws BaseFragment.NotAttachedException {
            inflater = LayoutInflater.from(getBaseActivity());
        }
        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }
        
        public void setColumnCount(int count) {
            COLUMN_COUNT = count;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return isEmpty || (episodeCount <= 0);
        }
        @Override
        public void notifyDataSetChanged() {
            // This refreshes episodeCount through getCount before super notifies the list. The
            // logo shows when rows exist and hides when there are none.
            getCount();
            if (isEmpty()) {
                ReviewFragment.this.bgLogo.setVisibility(View.GONE);
            } else {
                ReviewFragment.this.bgLogo.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        /**
         * Rows are episodes divided by COLUMN_COUNT, rounded up, for the source chosen by
         * mCheckedID and mCheckedWeek. Example: 7 episodes in 3 columns gives 7%3=1, so 7/3+1=3
         * rows, while 6 episodes give 2 rows. An unknown tab or missing data gives 0.
         */
        @Override
        public int getCount() {
            int length;
            episodeCount = 0;
            if (ReviewFragment.this.mCheckedID == R.id.freeKbs1) {
                if (mFreeData.get(ReviewFragment.this.mCheckedWeek) != null) {
                    length = mFreeData.get(ReviewFragment.this.mCheckedWeek).getList().size();
                    episodeCount = length % COLUMN_COUNT > 0 ? length / COLUMN_COUNT + 1 : length / COLUMN_COUNT;
                }
            } else if (ReviewFragment.this.mCheckedID == R.id.freeKbs2) {
                if (mFreeKbs2Data.get(ReviewFragment.this.mCheckedWeek) != null) {
                    length = mFreeKbs2Data.get(ReviewFragment.this.mCheckedWeek).getList().size();
                    episodeCount = length % COLUMN_COUNT > 0 ? length / COLUMN_COUNT + 1 : length / COLUMN_COUNT;
                }
            } else if (ReviewFragment.this.mCheckedID == R.id.freeradio) { 
                if (ReviewFragment.this.mAllData != null) {
                    length = ReviewFragment.this.mAllData.getList().size();
                    episodeCount = length % COLUMN_COUNT > 0 ? length / COLUMN_COUNT + 1 : length / COLUMN_COUNT;
                }
            }
            // The empty flag overrides the real count with one placeholder row.
            return isEmpty ? 1 : 
                episodeCount;
        }

        /**
         * Returns the slice of episodes for one row, from index COLUMN_COUNT*position through the
         * next COLUMN_COUNT-1 indices, with null in slots past the end. Example: 7 episodes, 3
         * columns, position 2 reads indices 6, 7 and 8, giving [episode 6, null, null]. It returns
         * null when the source has no data.
         */
        @Override
        public Episode[] getItem(int position) {
            List<Episode> list;
            int realLeangth;            
            int realPosition;            
            if (ReviewFragment.this.mCheckedID == R.id.freeKbs1) {
                if (mFreeData.get(ReviewFragment.this.mCheckedWeek) != null) {
                    list = (List<Episode>) mFreeData.get(ReviewFragment.this.mCheckedWeek).getList();
                    Episode[] episodes = new Episode[COLUMN_COUNT];
                    realLeangth = list.size();
                    for (int i = 0; i < COLUMN_COUNT; i++) {
                        realPosition = (COLUMN_COUNT * position) + i;
                        if (realPosition < realLeangth) {
                            episodes[i] =  mFreeData.get(ReviewFragment.this.mCheckedWeek).getList().get(realPosition);
                        }
                    }
                    return episodes;
                }
            } else if (ReviewFragment.this.mCheckedID == R.id.freeKbs2) {
                if (mFreeKbs2Data.get(ReviewFragment.this.mCheckedWeek) != null) {
                    list = (List<Episode>) mFreeKbs2Data.get(ReviewFragment.this.mCheckedWeek).getList();
                    Episode[] episodes = new Episode[COLUMN_COUNT];
                    realLeangth = list.size();
                    for (int i = 0; i < COLUMN_COUNT; i++) {
                        realPosition = (COLUMN_COUNT * position) + i;
                        if (realPosition < realLeangth) {
                            episodes[i] =  mFreeKbs2Data.get(ReviewFragment.this.mCheckedWeek).getList().get(realPosition);
                        }
                    }
                    return episodes;
                }
            } else if (ReviewFragment.this.mCheckedID == R.id.freeradio) { 
                if (ReviewFragment.this.mAllData != null) {
                    list = (List<Episode>) ReviewFragment.this.mAllData.getList();
                    Episode[] episodes = new Episode[COLUMN_COUNT];
                    realLeangth = list.size();
                    for (int i = 0; i < COLUMN_COUNT; i++) {
                        realPosition = (COLUMN_COUNT * position) + i;
                        if (realPosition < realLeangth) {
                            episodes[i] =  ReviewFragment.this.mAllData.getList().get(realPosition);
                        }
                    }
                    return episodes;
                }
            }

            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Type 0 is the placeholder when no rows were counted, and type 1 is a grid row. With two
         * view types, recycled views are not mixed between them.
         */
        @Override
        public int getItemViewType(int position) {
            return episodeCount == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_empty_item, parent,
                            false);
                }
            } else {      
                if (convertView == null) {
                    try {
                    convertView = new LinearLayout(ReviewFragment.this.getBaseActivity());
                    } catch (BaseFragment.NotAttachedException e) {
                        
                    }
                } 
                ((ViewGroup)convertView).removeAllViews();
                // Each grid row is rebuilt from scratch. The recycled layout was emptied just
                // above.
                Episode[] row = getItem(position);                
                for (int i=0; i<row.length; i++) {
                    final Episode item = row[i];                    
                    
                    // Filled slots get an episode cell. Null slots get a blank view with the same
                    // weight, so a partly filled last row keeps the same column widths.
                    if (item != null) {
                        View cell = inflater.inflate(R.layout.hotclip_main_cell, (ViewGroup)convertView, false);
                        WebImageView mainImage = (WebImageView)cell.findViewById(R.id.program_main_img);
                        mainImage.setURL(item.getImageUrl());

                        TextView title = (TextView)cell.findViewById(R.id.program_title);
                        title.setText(item.getEpisodeTitle());

                        TextView episodeStory = (TextView)cell.findViewById(R.id.episode_story);
                        episodeStory.setVisibility(View.GONE);

                        TextView chAndDate = (TextView)cell.findViewById(R.id.programming_date);                        
                        // The subtitle is the channel name and the reformatted programming date,
                        // joined by " / ".
                        chAndDate.setText(item.getChannelName() + " / " + KTextUtils.reviewDateFormat(item.getProgrammingDate(), "0000"));
                        ((LinearLayout)convertView).addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Playback requires a login; otherwise the login dialog opens
                                    // instead.
                                    if (MainApp.app.getLoginManager().isLogin()) {
                                        ReviewFragment.this.getMainActivity().playOnDemand(item);
                                    } else {
                                        ReviewFragment.this.showLoginDialog(null);
                                    }
                                } catch (BaseFragment.NotAttachedException e) {
                                    BaseLog.e(e);
                                }
                            }
                        });

                        TextView duration = (TextView)cell.findViewById(R.id.duration_time);
                        duration.setVisibility(View.GONE);
                        // Vertical lines go between columns only, not after the last slot.
                        if (i != row.length - 1) {
                            inflater.inflate(R.layout.review_grid_vertical_line, (ViewGroup)convertView);
                        }
                    } else {
                        try {
                            ((LinearLayout)convertView).addView(new View(ReviewFragment.this.getBaseActivity()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                            if (i != row.length - 1) {
                                inflater.inflate(R.layout.review_grid_vertical_line, (ViewGroup)convertView);
                            }
                        } catch (BaseFragment.NotAttachedException e) {
                        }
                    }                    
                }
            }

            return convertView;
        }

    }

    /**
     * Refresh reloads the first page of the current source. A null id makes the task replace
     * cached data in onPostExecute.
     */
    @Override
    public void onRefresh() {
        switch (mCheckedID) {
            case R.id.freeKbs1:
                getFreeEpisodeList(null);
                break;
            case R.id.freeKbs2:
                getFreeKbs2EpisodeList(null);
                break;
            case R.id.freeradio:
                getAllEpisodeList(null);
            default:
                break;
        }
    }
    /**
     * Load-more asks for the page after the last loaded episode, by its id. It does nothing when
     * no episodes are loaded.
     */
    @Override
    public void onMore() {
        List<Episode> list;
        switch (mCheckedID) {
            case R.id.freeKbs1:
                if (mFreeData.get(mCheckedWeek) != null) {
                    list = (List<Episode>) mFreeData.get(mCheckedWeek).getList();
                    if (list != null && list.size() > 0) {
                        getFreeEpisodeList(list.get(list.size() - 1).getId());
                    }
                }
                break;
            case R.id.freeKbs2:
                if (mFreeKbs2Data.get(mCheckedWeek) != null) {
                    list = (List<Episode>) mFreeKbs2Data.get(mCheckedWeek).getList();
                    if (list != null && list.size() > 0) {
                        getFreeKbs2EpisodeList(list.get(list.size() - 1).getId());
                    }
                }
                break;
            case R.id.freeradio:
                if (mAllData != null) {
                    list = (List<Episode>) mAllData.getList();
                    if (list != null && list.size() > 0) {
                        getAllEpisodeList(list.get(list.size() - 1).getId());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.searchButton:
                    startSearch(null);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    /**
     * Fetches one page of the first TV tab for the weekday fixed at construction.
     */
    class GetFreeEpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {
        /**
         * Null for a first page. onPostExecute uses it to choose between replacing and appending.
         */
        String freeLastId = null;
        final int mWeek;
        public GetFreeEpisodeTask(int week) {
            mWeek = week;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the empty flag before loading so the placeholder hides.
            if (adapter != null) {
                adapter.setEmpty(false);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
            HttpResultDTO<EpisodeList> result;
            try {
                DataGetter dg = getDataGetter();
                try {
                    // Callers always pass a one-element array, and that element is null for a
                    // first page.
                    freeLastId = params[0];
                } catch(Exception e) {
                    
                }
                // Converts the weekday radio id to a number from 1 for Monday to 7 for Sunday,
                // defaulting to 1. Example: R.id.thur gives 4.
                int week = 1;

                switch (mWeek) {
                    case R.id.mon:
                        week = 1;
                        break;
                    case R.id.tues:
                        week = 2;
                        break;
                    case R.id.wed:
                        week = 3;
                        break;
                    case R.id.thur:
                        week = 4;
                        break;
                    case R.id.fri:
                        week = 5;
                        break;
                    case R.id.sat:
                        week = 6;
                        break;
                    case R.id.sun:
                        week = 7;
                        break;
                }
                // The first argument "11" is the only difference from GetFreeKbs2EpisodeTask,
                // which passes "12".
                result = dg.getFreeTvEpisode("11", freeLastId, week);
            } catch (Exception e) {
                BaseLog.e(e);
                // Any exception becomes result code 1, which onPostExecute handles as a failed
                // download.
                result = new HttpResultDTO<EpisodeList>(1, "");
            }
            return result;
        }

        
        @Override
        protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
            super.onPostExecute(result);
            List<Episode> list;
            
            // A cancelled task leaves the cache and the list unchanged.
            if (!isCancelled()) {
                if (result.getResult() == 0) {
                    list = (List<Episode>) result.getObject().getList();
                    if (list != null && list.size() > 0) {
                        // On a first page the old entry is removed, so the put below replaces it
                        // rather than appending to it.
                        if (freeLastId == null) {
                            mFreeData.put(mWeek, null);
                        }
                        if (mFreeData.get(mWeek) == null) {
                            mFreeData.put(mWeek, result.getObject());
                        } else {
                            // Later pages are appended to the cached list, which takes this page's
                            // more flag.
                            List origin = mFreeData.get(mWeek).getList();
                            origin.addAll(list);
                            mFreeData.get(mWeek).setMore(result.getObject().hasMore());
                        }
                    } else {
                        // An empty page ends paging for the list already cached.
                        if (mFreeData.get(mWeek) != null) {
                            mFreeData.get(mWeek).setMore(false);
                        }
                    }
                } else {
                    try {
                        Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
                    } catch (BaseFragment.NotAttachedException e) {
                        BaseLog.e(e);
                    }
                }
                // The list changes only if this tab is still selected. The refresh and more
                // indicators reset only if the weekday is still the current one.
                if (mCheckedID == R.id.freeKbs1) {
                    if (mWeek == mCheckedWeek) {
                        episodeListView.resetRefresh();
                        episodeListView.resetMore();
                    }
                    if (mFreeData.get(mWeek) != null && mFreeData.get(mWeek).getList() != null && mFreeData.get(mWeek).getList().size() > 0) {
                        resetAdapter(mFreeData.get(mWeek).hasMore());
                    } else {
                        // With no episodes, the placeholder shows and paging is turned off.
                        adapter.setEmpty(true);
                        resetAdapter(false);
                    }
                }
                freeTask = null;
            }
        }
    }
    /**
     * Same as GetFreeEpisodeTask, but it caches into mFreeKbs2Data and updates the list only while
     * the second TV tab is selected.
     */
    class GetFreeKbs2EpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {
        String freeLastId = null;
        final int mWeek;
        public GetFreeKbs2EpisodeTask(int week) {
            mWeek = week;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (adapter != null) {
                adapter.setEmpty(false);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
            HttpResultDTO<EpisodeList> result;
            try {
                DataGetter dg = getDataGetter();
                try {
                    freeLastId = params[0];
                } catch(Exception e) {
                    
                }
                int week = 1;

                switch (mWeek) {
                    case R.id.mon:
                        week = 1;
                        break;
                    case R.id.tues:
                        week = 2;
                        break;
                    case R.id.wed:
                        week = 3;
                        break;
                    case R.id.thur:
                        week = 4;
                        break;
                    case R.id.fri:
                        week = 5;
                        break;
                    case R.id.sat:
                        week = 6;
                        break;
                    case R.id.sun:
                        week = 7;
                        break;
                }
                // Passes "12" where the first-tab task passes "11".
                result = dg.getFreeTvEpisode("12", freeLastId, week);
            } catch (Exception e) {
                BaseLog.e(e);
                result = new HttpResultDTO<EpisodeList>(1, "");
            }
            return result;
        }

        
        @Override
        protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
            super.onPostExecute(result);
            List<Episode> list;
            
            if (!isCancelled()) {
                if (result.getResult() == 0) {
                    list = (List<Episode>) result.getObject().getList();
                    if (list != null && list.size() > 0) {
                        if (freeLastId == null) {
                            mFreeKbs2Data.put(mWeek, null);
                        }
                        if (mFreeKbs2Data.get(mWeek) == null) {
                            mFreeKbs2Data.put(mWeek, result.getObject());
                        } else {
                            List origin = mFreeKbs2Data.get(mWeek).getList();
                            origin.addAll(list);
                            mFreeKbs2Data.get(mWeek).setMore(result.getObject().hasMore());
                        }
                    } else {
                        if (mFreeKbs2Data.get(mWeek) != null) {
                            mFreeKbs2Data.get(mWeek).setMore(false);
                        }
                    }
                } else {
                    try {
                        Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
                    } catch (BaseFragment.NotAttachedException e) {
                        BaseLog.e(e);
                    }
                }
                // Updates the grid only while the second TV tab is still selected.
                if (mCheckedID == R.id.freeKbs2) {
                    if (mWeek == mCheckedWeek) {
                        episodeListView.resetRefresh();
                        episodeListView.resetMore();
                    }
                    if (mFreeKbs2Data.get(mWeek) != null && mFreeKbs2Data.get(mWeek).getList() != null && mFreeKbs2Data.get(mWeek).getList().size() > 0) {
                        resetAdapter(mFreeKbs2Data.get(mWeek).hasMore());
                    } else {
                        adapter.setEmpty(true);
                        resetAdapter(false);
                    }
                }
                freeKbs2Task = null;
            }
        }
    }
    /**
     * Fetches one page of radio episodes for the channel the caller sets before execute.
     */
    class GetAllEpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {
        String lastIDAll = null;
        String channel;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (adapter != null) {
                adapter.setEmpty(false);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
            HttpResultDTO<EpisodeList> result;
            try {
                DataGetter dg = getDataGetter();
                try {
                    lastIDAll = params[0];
                } catch(Exception e) {                    
                }
                // Sends the channel and the last loaded episode id. A null id asks for the first
                // page.
                result = dg.getRadioTotalEpisodeByChannelCode(channel, lastIDAll);
            } catch (Exception e) {
                BaseLog.e(e);
                result = new HttpResultDTO<EpisodeList>(1, "");
            }
            return result;
        }

        
        @Override
        protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
            super.onPostExecute(result);
            List<Episode> list;
            
            if (!isCancelled()) {
                // Results for a channel other than selectedChannel are discarded, because a
                // channel click has already cleared mAllData and started its own load.
                if (channel != null && channel.equals(selectedChannel)) {
                    if (result.getResult() == 0) {
                        list = (List<Episode>) result.getObject().getList();
                        if (list != null && list.size() > 0) {
                            if (lastIDAll == null) {
                                mAllData = null;
                            }
                            if (mAllData == null) {
                                mAllData = result.getObject();
                            } else {
                                    List<Episode> origin = (List<Episode>) mAllData.getList();
                                    origin.addAll(list);
                                    mAllData.setMore(result.getObject().hasMore());
                            }
                        } else {
                            if (mAllData != null)
                                mAllData.setMore(false);
                        }
                    } else {
                        try {
                            Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
                        } catch (BaseFragment.NotAttachedException e) {
                            BaseLog.e(e);
                        }
                    }
                    if (mCheckedID == R.id.freeradio) {
                        episodeListView.resetRefresh();
                        episodeListView.resetMore();
                        if (mAllData != null && mAllData.getList() != null && mAllData.getList().size() > 0) {
                            resetAdapter(mAllData.hasMore());
                        } else {
                            adapter.setEmpty(true);
                            resetAdapter(false);
                        }
                    }
                }
               // The adapter is notified even when the result was discarded.
               adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both radio groups share this listener, and the group id tells them apart. The top tab
     * switches between the weekday and channel layouts, and the weekday group records the new day.
     * Either way the list reloads from the first page.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.tab:
                mCheckedID = checkedId;
                if (checkedId == R.id.freeradio) {
                    mRadioTabLayout.setVisibility(View.VISIBLE);
                    mWeekTabLayout.setVisibility(View.GONE);

                    try {
                        if (mChannels != null) {
                            // Channel buttons are built only when the radio tab is chosen and
                            // channel data is present. Errors here are logged.
                            setChannels(mChannels);
                        }
                    } catch (Exception e) {
                        BaseLog.e(e);
                    }
                } else {
                    mWeekTabLayout.setVisibility(View.VISIBLE);
                    mRadioTabLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.weekTab:
                // Falls through to default, which only breaks.
                mCheckedWeek = checkedId;
            default:
                break;
        }
        try {
            // Paging is disabled and the refresh state reset, so the reload starts from the first
            // page of the new source.
            episodeListView.setMoreEnable(false);
            episodeListView.resetRefresh();
            episodeListView.performRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // Clears the static map, which would otherwise keep buttons from the destroyed layout
        // until the next setChannels call.
        channelViewList.clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // When the app's accessibility check passes, switches the activity into accessibility
            // mode and starts default channel playback. The cast requires the base activity to be
            // a MainActivity.
            if (MainApp.app.checkAccessibility()) {
                ((MainActivity)getBaseActivity()).setAccessibiltyMode(true);
                ((MainActivity)getBaseActivity()).defaultChannelPlay(null);
            }
        } catch (BaseFragment.NotAttachedException e) {
            e.printStackTrace();
        }
    }

}
