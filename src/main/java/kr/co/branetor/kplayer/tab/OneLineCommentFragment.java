/*
 * Shows a pull-to-refresh list of one-line comments for the current board and lets a logged-in
 * user post a new one. Refresh, resume and episode changes all go through downloadCommentList,
 * which flags any pending CommentTask as cancelled, resolves the board code into a shared field,
 * and starts a new task. The task's result either replaces the adapter's items (first page) or
 * appends to them (next page). writeComment checks the input and starts CommentWriteTask. On
 * success, that task records static last-sent values, which block the same message to the same
 * board within five seconds, and then reloads the first page.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.BbsData;
import kr.co.branetor.kplayer.dto.BbsData.BbsItem;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.CommentEvent;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl.HotClipEpisode;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;

/**
 * Acts as its own listener for list reload and load-more, the send button, the keyboard send
 * action, and touches on the edit box.
 */
public class OneLineCommentFragment extends MainFragment implements DragAndDropListView.OnReloadingListener, View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener {
    public static final String TAG = "oneLine";

    private DragAndDropListView listView;
    private EditText commentEdit;
    private Button commentButton;
    private View rootView;
    private DataGetter dataGetter;
    private CommentAdapter adapter;
    /**
     * Non-null while a list download is running; onResume treats null as "no download pending",
     * and CommentTask's onPostExecute clears it.
     */
    private CommentTask listTask;
    /**
     * Non-null while a post is in flight; writeComment does nothing until CommentWriteTask's
     * onPostExecute sets it back to null, so only one post runs at a time.
     */
    private CommentWriteTask writeTask;

    /**
     * Together with mEpisode, decides which board is read and posted to; both are saved in
     * onSaveInstanceState and restored in onCreateView only when still null, so values set before
     * the view is built take precedence.
     */
    private PlayerData data;
    private Episode mEpisode;

    /**
     * True selects the translucent layouts, transparent refresh background and white empty-state
     * text; it is re-read from the bundle on every view creation.
     */
    private boolean withAlpha = false;

    public OneLineCommentFragment() {
        ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * restore data
         */
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        withAlpha = savedInstanceState.getBoolean("withAlpha", false);

        if (withAlpha) {
            rootView = inflater.inflate(R.layout.fragment_one_line_comment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_one_line_comment_vertical, container, false);
        }

        // Any exception here stops the remaining setup steps, and the inflated root is still
        // returned.
        try {
            this.dataGetter = getDataGetter();

            commentEdit = (EditText) rootView.findViewById(R.id.comment_edit);
            commentEdit.setOnTouchListener(this);
            commentEdit.setOnEditorActionListener(this);

            commentButton = (Button) rootView.findViewById(R.id.comment_send);
            commentButton.setOnClickListener(this);

            listView = (DragAndDropListView) rootView.findViewById(R.id.comment_list);
            listView.setOnReloadingListener(this);

            // The adapter's notifyDataSetChanged toggles this logo, so it is looked up before the
            // adapter is created and attached.
            bgLogo = (ImageView) rootView.findViewById(R.id.list_bg_logo);

            DefaultRefreshView refreshView = new DefaultRefreshView(this.getBaseActivity());
            DefaultMoreView moreView = new DefaultMoreView(this.getBaseActivity());
            // Light default background; the withAlpha branch below replaces it with a transparent
            // one.
            refreshView.setBackgroundColor(0xFFF9F9F9);

            if (withAlpha) {
                refreshView.setProgressImage(R.drawable.icon_buffering_3);
                refreshView.setBackgroundColor(Color.TRANSPARENT);
                moreView.setProgressImage(R.drawable.icon_buffering_3);
            }

            listView.setRefreshView(refreshView);
            listView.setMoreView(moreView);

            adapter = new CommentAdapter(getBaseActivity());
            // Paging stays off until a first page of at least 20 comments arrives (see
            // CommentTask.onPostExecute).
            listView.setMoreEnable(false);
            listView.setAdapter(adapter);
            listView.setSelection(0);
            // Loads the event banner through dataGetter on this thread, so the event row is known
            // before the first list load.
            setOneLineEvent();

            if (data == null) {
                data = (PlayerData) savedInstanceState.getSerializable("data");
            }

            if (mEpisode == null) {
                mEpisode = (Episode) savedInstanceState.getSerializable("episode");
            }

            // Asks the list to start a refresh; onRefresh below is the reload callback registered
            // above.
            listView.performRefresh();
        } catch (Exception e) {
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on resume only when no download is pending and the data is a ChannelItem;
        // instanceof is false for null, so that case is excluded too.
        if (listTask == null && data != null && data instanceof ChannelItem) {
            downloadCommentList(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are the ones onCreateView reads back, from the saved state or from the
        // arguments.
        outState.putSerializable("episode", this.mEpisode);
        outState.putSerializable("data", this.data);
        outState.putBoolean("withAlpha", withAlpha);
    }

    @Override
    public void onRefresh() {
        if (this.adapter != null) {
            // Clears the forced-empty flag so the adapter counts real items again; a null seq
            // requests the first page.
            this.adapter.setEmpty(false);
        }

        downloadCommentList(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard so it is not left open when the fragment leaves the foreground.
        hideSoftKey();
    }

    @Override
    public void onMore() {
        if (this.adapter.getCount() > 1) {
            // The seq of the last row is the cursor for the next page: with 20 comments and no
            // event row, getCount is 20 and item 19's seq is sent; with an event row, getCount is
            // 21 and position 20 maps to items.get(19).
            String seq = this.adapter.getItem(this.adapter.getCount() - 1).getSeq();
            downloadCommentList(seq);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_send:
                try {
                    // Posting requires login; otherwise the login dialog opens and nothing is
                    // sent.
                    if (this.getLoginManager().isLogin()) {
                        writeComment();
                    } else {
                        this.showLoginDialog(null);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Rebinds rows on changes to any orientation other than landscape;
            // notifyDataSetChanged also updates the background logo's visibility.
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    public void hideSoftKey() {
        try {
            if (this.getBaseActivity() != null) {
                // Uses the edit box's window token to close the keyboard, then removes focus; any
                // exception skips the remaining steps.
                InputMethodManager mgr = (InputMethodManager) this.getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
            }

            commentEdit.clearFocus();
        } catch (Exception e) {
        }
    }

    public String getBoardCode() {
        // This local shadows the boardCode field, which downloadCommentList assigns from this
        // method's return value.
        String boardCode = null;

        try {
            // Tries, in order: data's code when data is a ChannelItem, then the episode's code,
            // then the board name of the matching channel, then the client's "default_bbs" code.
            if ((boardCode == null || boardCode.length() == 0)
                    && data != null && data instanceof ChannelItem) {
                boardCode = data.getBoardCode();
            } else if (mEpisode != null) {
                boardCode = mEpisode.getBoardCode();
            }

            if (boardCode == null || boardCode.length() <= 0) {
                // Fallback: finds the channel whose code matches the current episode's channel
                // code in the main activity's channel list; an exception here is logged and the
                // default below still applies.
                Channels channels = MainApp.app.mainActivity.mChannels;

                if (data != null && channels != null) {
                    String channelCode = data.getCurrentEpisode().getChannelCode();
                    ChannelItem item = channels.getChannelByCode(channelCode);
                    boardCode = item.getBoardName();
                }
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }

        // Last resort; returns null only if the default lookup also fails.
        if (boardCode == null || boardCode.length() <= 0) {
            try {
                boardCode = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getBbsInfo().getBbsCode("default_bbs");
            } catch (Exception ignore) {
            }
        }

        BaseLog.d("boardCode : " + boardCode);

        return boardCode;
    }

    public void setEpisode(Episode episode) {
        this.mEpisode = episode;

        // Reloads at once only while resumed; otherwise the episode is only stored for the next
        // load.
        if (isResumed()) {
            downloadCommentList(null);
        }
    }

    public void setData(PlayerData mCurrentData) {
        // Ignored while resumed, so the data cannot change under a visible list; a stored value is
        // used by the next load.
        if (!isResumed()) {
            this.data = mCurrentData;
        }
    }

    public void downloadCommentList(String seq) {
        // Cancel only sets a flag: the old task still finishes its request, but its onPostExecute
        // skips every UI update, so a late result cannot overwrite the new one.
        if (listTask != null) {
            listTask.setCancel();
        }

        // Storing the code in the field is what lets writeComment post; until a download has
        // started, the field is null and sends are silently skipped.
        boardCode = getBoardCode();

        listTask = new CommentTask();
        listTask.execute(boardCode, seq);
    }

    public void setOneLineEvent() {
        CommentAdapter adapter = this.adapter;

        try {
            if (adapter != null) {
                HttpResultDTO<CommentEvent> result = dataGetter.getCommentEvent();

                // A result code of 0 means success here and throughout this class; any other code
                // removes the event row.
                if (result.getResult() == 0) {
                    CommentEvent event = result.getObject();
                    this.adapter.setEvent(event.getContent());
                } else {
                    this.adapter.setEvent(null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the fragment is detached, the message is dropped.
     */
    public void showError(String text) {
        try {
            KToast.makeText(this.getBaseActivity(), text, 0).show();
        } catch (BaseFragment.NotAttachedException ignore) {
        }
    }

    public void showError(int resId) {
        try {
            showError(this.getBaseActivity().getString(resId));
        } catch (BaseFragment.NotAttachedException ignore) {
        }
    }

    /**
     * Runs in this order: hide the keyboard, then stop if a post is pending, reject more than 100
     * characters, reject empty input, skip if no board code is known, and reject a duplicate. Only
     * then is the write task started.
     */
    public void writeComment() {
        try {
            hideSoftKey();

            if (writeTask == null) {
                if (commentEdit.getText().length() > 100) {
                    showError(R.string.one_line_comment_length_under_100);
                } else if (commentEdit.getText().length() > 0) {
                    if (boardCode != null) {
                        String msg = commentEdit.getText().toString();

                        // Duplicate check against the static last-sent values: sending "hi"
                        // succeeds at 10,000 ms, and the same "hi" to the same board at 13,000 ms
                        // is refused (3,000 < 5,000); at 16,000 ms it is allowed.
                        if (boardCode != null && msg != null && msg.equals(_lastSentMessage) && boardCode.equals(_lastSentBBSCode)
                                && (System.currentTimeMillis() - _lastSentTime) < (5 * 1000)) {
                            showError(R.string.one_line_comment_send_same_message);
                        } else {
                            // The user is read here on the UI thread; the background task reads it
                            // through the field.
                            this.user = this.getLoginManager().getUserInfo();
                            writeTask = new CommentWriteTask();
                            writeTask.execute(boardCode, msg);

                            // Scrolls to the top, where the reloaded first page will appear.
                            listView.setSelection(0);
                        }
                    }
                } else {
                    showError(R.string.one_line_comment_need_input);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                // Returning false afterwards leaves the action unconsumed, so the default editor
                // handling still runs.
                writeComment();
                break;
            default:
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.comment_edit:
                // On touch-down, a logged-out user gets the login dialog and the box loses focus;
                // a logged-in user gets the keyboard forced open. Returning false lets the
                // EditText handle the touch normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        if (!this.getLoginManager().isLogin()) {
                            this.showLoginDialog(null);
                            commentEdit.clearFocus();
                        } else {
                            InputMethodManager mgr = (InputMethodManager) this.getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                        }
                    } catch (BaseFragment.NotAttachedException e) {
                        BaseLog.e(e);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Row layout: an optional event banner at position 0 when hasEvent, followed by either one
     * empty-state row (when isEmpty()) or one row per BbsItem. Comment positions shift by one when
     * the banner is present.
     */
    class CommentAdapter extends BaseAdapter implements DragAndDropAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        /**
         * Cached item count, refreshed only inside getCount; setEmpty() reads it, so it holds the
         * size from the last getCount call.
         */
        private int commentCount = 0;

        /**
         * Forced-empty flag, set after a failed or empty first-page load and cleared before
         * reloads; isEmpty() also reports empty when there are no items.
         */
        private boolean isEmpty = false;
        private boolean hasEvent = false;
        private String commentEvent;

        private ArrayList<BbsData.BbsItem> items;

        public CommentAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
            items = new ArrayList<BbsData.BbsItem>();
        }

        public void setEmpty() {
            // Derives the flag from the cached count, so a next-page load that returns nothing
            // keeps already-loaded comments visible. It does not notify.
            setEmpty(commentCount <= 0);
        }

        @Override
        public boolean isEmpty() {
            // Empty when forced by the flag, or when it holds no items.
            return isEmpty || items.size() <= 0;
        }

        private void setEventFlag(boolean hasEvent) {
            // Notifies so the list adds or removes the banner row right away.
            this.hasEvent = hasEvent;
            notifyDataSetChanged();
        }

        /**
         * Does not notify; callers call notifyDataSetChanged themselves.
         */
        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }

        public void setEvent(String event) {
            // A null or empty string removes the banner row; any other text becomes the banner.
            if (event != null && event.length() > 0) {
                this.commentEvent = event;
                setEventFlag(true);
            } else {
                this.commentEvent = null;
                setEventFlag(false);
            }
        }

        @Override
        public int getCount() {
            // Side effect: updates commentCount, which setEmpty() depends on.
            commentCount = items.size();
            // Examples: forced empty with an event gives 2 (banner plus empty row); forced empty
            // without one gives 1; 5 items with an event give 6; 5 without give 5. This reads the
            // field, not isEmpty(), so with no items and the flag clear the count is 0, or 1 with
            // a banner.
            return isEmpty ? (hasEvent ? 2 : 1) : hasEvent ? commentCount + 1 : commentCount;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public BbsItem getItem(int position) {
            BbsItem item = null;

            // Returns null for the banner row and whenever isEmpty(); with a banner, position 3
            // maps to items.get(2). Out-of-range positions yield null instead of throwing.
            if ((!hasEvent || position != 0) && !isEmpty()) {
                try {
                    item = hasEvent ? items.get(position - 1) : items.get(position);
                } catch (Exception ignore) {
                }
            }

            return item;
        }

        public void setItems(List<BbsItem> commentList) {
            // Replaces all rows; used for first-page loads.
            items.clear();
            items.addAll(commentList);
            notifyDataSetChanged();
        }

        public void addLastItems(List<BbsItem> commentList) {
            // Appends a following page after the existing rows.
            items.addAll(commentList);
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            if (bgLogo != null) {
                // Hides the background logo while the empty-state row is shown and shows it
                // otherwise; runs before every list refresh.
                if (isEmpty()) {
                    bgLogo.setVisibility(View.GONE);
                } else {
                    bgLogo.setVisibility(View.VISIBLE);
                }
            }

            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Banner rows are inflated fresh each time; empty and comment rows reuse convertView,
            // relying on the list to recycle views per view type.
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.comment_event_item, parent, false);
                TextView eventText = (TextView) convertView.findViewById(R.id.eventText);
                eventText.setText(commentEvent);
            } else if (getItemViewType(position) == 2) {

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
                }
                TextView emptyText = (TextView) convertView.findViewById(R.id.empty_text);
                emptyText.setText(R.string.empty_msg_11);

                // Translucent mode swaps in a different empty-state image and white text.
                if (withAlpha) {
                    ((ImageView) convertView.findViewById(R.id.empty_logo)).setImageResource(R.drawable.log_bg_3);
                    emptyText.setTextColor(Color.WHITE);
                }
            } else {
                if (convertView == null) {
                    if (withAlpha) {
                        convertView = inflater.inflate(R.layout.comment_item, parent, false);
                    } else {
                        convertView = inflater.inflate(R.layout.comment_item_vertical, parent, false);
                    }
                }

                BbsItem item = getItem(position);
                if (item != null) {
                    TextView user_id = (TextView) convertView.findViewById(R.id.userId_text);
                    ImageView dev = (ImageView) convertView.findViewById(R.id.dev_img);
                    TextView date = (TextView) convertView.findViewById(R.id.date_text);
                    TextView comment = (TextView) convertView.findViewById(R.id.comment_text);

                    // An s_flag of "0" shows the writer id; any other flag shows the writer field.
                    // Both are masked.
                    if ("0".equals(item.getS_flag())) {
                        user_id.setText(getWrterId(item.getWrterId()));
                    } else {
                        user_id.setText(getWrterId(item.getWrter()));
                    }

                    date.setText(item.getWriteDate());
                    comment.setText(item.getContent());

                    // Icon choice: s_flag values 1 to 4 each map to their own icon first, then
                    // device code "mbweb_kong", then "pcweb"; anything else gets the mobile icon.
                    if ("1".equals(item.getS_flag())) {
                        dev.setImageResource(R.drawable.facebook_14x14);// 페이스북
                    } else if ("2".equals(item.getS_flag())) {
                        dev.setImageResource(R.drawable.twitter_14x14); // 트위터
                    } else if ("3".equals(item.getS_flag())) {
                        dev.setImageResource(R.drawable.naver_14x14); // 네이버
                    } else if ("4".equals(item.getS_flag())) {
                        dev.setImageResource(R.drawable.kakao_14x14); // 카카오톡
                    } else if (item.getDeviceCode() != null
                            && item.getDeviceCode().equals("mbweb_kong")) {
                        dev.setImageResource(R.drawable.ripple_icon03_kong);
                    } else if (item.getDeviceCode() != null
                            && item.getDeviceCode().equals("pcweb")) {
                        dev.setImageResource(R.drawable.icon_monitor);
                    } else {
                        dev.setImageResource(R.drawable.icon_mobile);
                    }
                }
            }
            return convertView;
        }

        private String getWrterId(String wrterId) {
            // Keeps the first four characters and replaces each remaining one with '*': "abcdefg"
            // becomes "abcd***". Null, or four characters or fewer, is returned unchanged.
            String s = wrterId;
            if (s != null && s.length() > 4) {
                s = s.substring(0, 4);
                for (int i = 4; i < wrterId.length(); ++i) {
                    s += "*";
                }
            }
            return s;
        }

        /**
         * The DragAndDropAdapter drag, drop and delete callbacks are left empty, so those gestures
         * change no rows.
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

        @Override
        public int getViewTypeCount() {
            // Must cover the three types returned by getItemViewType: 0, 1 and 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is the banner at position 0, 2 is the empty-state row, and 1 is a comment. Uses
            // isEmpty(), so no items also yields the empty type.
            return hasEvent && position == 0 ? 0 : isEmpty() ? 2 : 1;
        }
    }

    /**
     * Loads one page of comments; params[0] is the board code and params[1] the paging seq (null
     * for the first page).
     */
    class CommentTask extends AsyncTask<String, Void, HttpResultDTO<BbsData>> {
        /**
         * Set from the UI thread by downloadCommentList and checked only in onPostExecute, so the
         * request itself still runs.
         */
        private boolean cancel;
        /**
         * Kept from the params so onPostExecute can tell a first page (null) from a following
         * page.
         */
        private String seq;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (adapter != null) {
                // Refreshes the rows and the logo before the request starts.
                adapter.notifyDataSetChanged();
            }
        }

        public void setCancel() {
            cancel = true;
        }

        @Override
        protected HttpResultDTO<BbsData> doInBackground(String... params) {
            HttpResultDTO<BbsData> result = null;

            try {
                String bbs_cd;
                String atc_cd;

                try {
                    // If params[1] is missing, this is logged and seq stays null, so the page is
                    // treated as a first page.
                    seq = params[1];
                } catch (ArrayIndexOutOfBoundsException e) {
                    BaseLog.e(e);
                }
                bbs_cd = params[0];
                // For HotClipItem data, the board comes from its meta prefix and the article id
                // from its shortclip id with the prefix text removed. They fall back to the
                // episode id and the client's "default_bbs_cd" code; other data is queried by
                // board code alone.
                if (data instanceof HotClipItem) {
                    atc_cd = ((HotClipItem) data).getShortclip_id().replace("meta_shortclip_k1_myk1_", "");
                    bbs_cd = ((HotClipItem) data).getMetaBoardPrefix();
                    if (atc_cd == null || "".equals(atc_cd)) {
                        atc_cd = ((HotClipEpisode) mEpisode).getId().replace("meta_shortclip_k1_myk1_", "");
                    }
                    if (bbs_cd == null || "".equals(bbs_cd)) {
                        bbs_cd = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getBbsInfo().getBbsCode("default_bbs_cd");
                    }
                    result = dataGetter.getCommentList(bbs_cd, atc_cd, seq, null);
                } else {
                    result = dataGetter.getCommentList(bbs_cd, seq, null);
                }
            } catch (Exception e) {
                BaseLog.e(e);
                // Any failure becomes result code 1, so onPostExecute takes the error path.
                result = new HttpResultDTO<BbsData>(1, "");
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<BbsData> result) {
            super.onPostExecute(result);

            if (!cancel) {
                if (result.getResult() == 0) {
                    BbsData comment = result.getObject();
                    List<BbsItem> commentList = comment.getData();

                    if (commentList != null && commentList.size() > 0) {
                        if (seq == null) {
                            // A non-empty first page replaces the list and scrolls to the top; a
                            // following page is appended.
                            adapter.setItems(commentList);
                            listView.setSelection(0);
                        } else {
                            adapter.addLastItems(commentList);
                        }

                        // A page shorter than 20 is treated as the last: 20 rows keep load-more
                        // on, 19 turn it off.
                        if (commentList.size() < 20) {
                            listView.setMoreEnable(false);
                        } else {
                            listView.setMoreEnable(true);
                        }
                    } else {
                        // An empty first page clears the rows and forces the empty row; an empty
                        // following page derives the flag from the cached count.
                        if (seq == null) {
                            adapter.setItems(new ArrayList<BbsItem>());
                            adapter.setEmpty(true);
                        } else {
                            adapter.setEmpty();
                        }
                        listView.setMoreEnable(false);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (seq == null) {
                        adapter.setItems(new ArrayList<BbsItem>());
                        adapter.setEmpty(true);
                    } else {
                        adapter.setEmpty();
                    }
                    adapter.notifyDataSetChanged();
                }

                if (listView != null) {
                    // Stops both the refresh and the load-more indicators, whatever the outcome.
                    listView.resetRefresh();
                    listView.resetMore();
                }

                // Clearing listTask lets onResume start a new load; a cancelled task never reaches
                // here, so it cannot clear its replacement.
                listTask = null;
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Posts params[1] as a comment to board params[0] for the user captured in writeComment,
     * behind a progress dialog.
     */
    class CommentWriteTask extends AsyncTask<String, Void, HttpResultDTO<BbsData>> {
        private KProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // If the fragment is detached, no dialog is shown and onPostExecute skips
                // dismissing it.
                progressDialog = KProgressDialog.show(getBaseActivity(), "", getResources().getString(R.string.writing), false, false, null, null);
            } catch (BaseFragment.NotAttachedException ignore) {
            }
        }

        @Override
        protected HttpResultDTO<BbsData> doInBackground(String... params) {
            HttpResultDTO<BbsData> result = null;

            try {
                DataGetter dataGetter = getDataGetter();
                long currentSentTime = System.currentTimeMillis();
                String bbs_cd;

                // Without a captured user, no request is made and the result is failure code 1.
                if (user != null) {

                    bbs_cd = params[0];
                    // There are three posting forms: HotClipItem data posts with an article id,
                    // ChannelItem data passes null as the last argument, and any other data passes
                    // "10".
                    if (data instanceof HotClipItem) {
                        String atc_cd = ((HotClipItem) data).getShortclip_id().replace("meta_shortclip_k1_myk1_", "");
                        bbs_cd = ((HotClipItem) data).getMetaBoardPrefix();
                        if (atc_cd == null || "".equals(atc_cd)) {
                            atc_cd = ((HotClipEpisode) mEpisode).getId().replace("meta_shortclip_k1_myk1_", "");
                        }
                        if (bbs_cd == null || "".equals(bbs_cd)) {
                            bbs_cd = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getBbsInfo().getBbsCode("default_bbs_cd");
                        }
                        result = dataGetter.writeComment(bbs_cd, atc_cd, params[1], user);
                    } else if (data instanceof ChannelItem) {
                        result = dataGetter.writeComment(bbs_cd, params[1], user, null);
                    } else {
                        result = dataGetter.writeComment(bbs_cd, params[1], user, "10");
                    }

                    // The last-sent values are recorded only on success. Since the time is taken
                    // before the request, the five-second window counts from when the request
                    // started.
                    if (result.getResult() == 0) {
                        _lastSentBBSCode = bbs_cd;
                        _lastSentMessage = params[1];
                        _lastSentTime = currentSentTime;
                    }
                } else {
                    result = new HttpResultDTO<BbsData>(1, "");
                }

            } catch (Exception e) {
                BaseLog.e(e);
                result = new HttpResultDTO<BbsData>(1, "");
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<BbsData> result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Clears the box whatever the outcome, and frees writeTask so new posts are accepted.
            commentEdit.setText("");
            writeTask = null;

            // After a successful post, the first page is reloaded so the new comment shows.
            if (result.getResult() == 0) {
                if (adapter != null) {
                    adapter.setEmpty(false);
                }

                downloadCommentList(null);
            } else {
                // This local shadows the data field. Known state codes "baduser" and "rejectword"
                // show their own dialogs, with the rejected word filled into the message, and
                // return. Anything else, or a failure reading the state, falls through to the
                // generic failure dialog.
                BbsData data = result.getObject();

                if (data != null) {
                    try {
                        if ("baduser".equals(data.state.code)) {
                            new KAlertDialog.Builder(getBaseActivity())
                                    .setTitle(R.string.one_line_comment_title_for_dialog)
                                    .setMessage(getString(R.string.comment_write_error_bad_user))
                                    .setNeutralButton(android.R.string.ok, null).show();

                            return;
                        }

                        if ("rejectword".equals(data.state.code)) {
                            new KAlertDialog.Builder(getBaseActivity())
                                    .setTitle(R.string.one_line_comment_title_for_dialog)
                                    .setMessage(getString(R.string.comment_write_error_reject_word, data.state.rejectwordtext))
                                    .setNeutralButton(android.R.string.ok, null).show();

                            return;
                        }

                    } catch (Exception e) {
                    }

                }

                try {
                    new KAlertDialog.Builder(getBaseActivity())
                            .setTitle(R.string.one_line_comment_title_for_dialog)
                            .setMessage(R.string.comment_fail)
                            .setNeutralButton(android.R.string.ok, null).show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Static, so the duplicate-send check is shared by every instance and survives recreation of
     * the fragment; resetStaticData clears all three.
     */
    public static String _lastSentBBSCode = null;
    public static String _lastSentMessage = null;
    public static long _lastSentTime = 0l;

    public static void resetStaticData() {
        _lastSentBBSCode = null;
        _lastSentMessage = null;
        _lastSentTime = 0l;
    }

    /**
     * Null until onCreateView runs; the adapter checks for null before toggling it.
     */
    private ImageView bgLogo;
    /**
     * Set in writeComment just before the write task starts.
     */
    private UserInfo user = null;
    /**
     * Last code resolved by downloadCommentList; writeComment posts to it.
     */
    private String boardCode = null;
}
