/*
 * Shows the logged-in user's subscribed programs in a pull-to-refresh list, where a tap opens a
 * program's details and edit mode lets the user check several rows and delete them.
 * DownloadSubscriptionList and DeleteSubscriTask do the network calls off the UI thread. Each
 * replaces the shared mProgramList field with the list the server returns and then notifies
 * SubscriptionAdapter, which reads that field directly. The edit toggle drives edit mode through
 * onCheckedChanged: it switches the ListView to multiple choice and shows the edit bar, and
 * onItemClick then keeps the select-all box in step with the checked rows. The list is kept across
 * recreation through the saved instance state.
 */
package kr.co.branetor.kplayer.tab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Program;
import kr.co.branetor.kplayer.dto.ProgramList;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * Registered as the click, item-click, reload and checked-change listener for its own views, so
 * each callback tells its source apart by view id or by editMode.
 */
public class MyKSubscriptionFragment extends MainFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragAndDropListView.OnReloadingListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Values for editMode; MODE_EDIT also picks the edit row layout in getView and makes Back
     * leave edit mode.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_EDIT = 1;
    public static final String TAG = "my_k_subscription";
    private DragAndDropListView list;
    private SubscriptionAdapter mAdapter;
    private ProgramList mProgramList;
    private int editMode = MODE_DEFAULT;
    private View editLayout;
    private ToggleButton editButton;
    private ImageView bgLogo;
    /**
     * Select-all checkbox; the user toggles it, and so does code in selectAll(boolean) and
     * onItemClick.
     */
    private CompoundButton selectAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_k_subscription, container, false);
        try {
            v.findViewById(R.id.menuButton).setOnClickListener(this);
            v.findViewById(R.id.retryButton).setOnClickListener(this);
            selectAll = (CompoundButton) v.findViewById(R.id.selectAll);
            selectAll.setOnCheckedChangeListener(this);
            v.findViewById(R.id.delete).setOnClickListener(this);
            editButton = (ToggleButton) v.findViewById(R.id.editButton);
            editButton.setOnCheckedChangeListener(this);
            bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
            editLayout = v.findViewById(R.id.editLayout);
            list = (DragAndDropListView) v.findViewById(R.id.list);
            list.setOnItemClickListener(this);
            list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
            // A list restored here skips the initial download below.
            if (savedInstanceState != null) {
                mProgramList = (ProgramList) savedInstanceState.getSerializable("mProgramList");
            }
            mAdapter = new SubscriptionAdapter();
            list.setAdapter(mAdapter);
            list.setOnReloadingListener(this);
            list.setOnItemClickListener(this);
            // With no list yet, start a refresh; this fragment is the reloading listener set
            // above. With a restored list, mark the adapter empty when the list has no items, so
            // the placeholder row shows, e.g. a restored list of 0 programs gives setEmpty(true).
            if (mProgramList == null) {
                list.performRefresh();
            } else {
                list.resetRefresh();
                mAdapter.setEmpty(mProgramList.getList() == null || mProgramList.getList().size() <= 0);

            }
        } catch (Exception e) {
        }
        return v;
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode Back is consumed: clicking the toggle unchecks it, and onCheckedChanged
        // then runs its exit branch.
        if (editMode == MODE_EDIT) {
            editButton.performClick();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.menuButton:
                getMainActivity().setMenuVisiblity(true);
                break;
            case R.id.delete:
                // Deletion needs a loaded list and an adapter that is not in the empty state.
                if (mProgramList != null && !mAdapter.isEmpty()) {
                    deleteSelectedItem();
                }
                break;
            case R.id.retryButton:
                // Retry starts a fresh download, the same as a pull refresh.
                new DownloadSubscriptionList().execute();
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collects the checked positions, maps each one to its program id and sends them all in one
     * delete request; nothing is sent when no row is checked. Example: rows 0 and 2 checked out of
     * 3 sends the ids of items 0 and 2.
     */
    private void deleteSelectedItem() {
        // The ListView keeps checked positions only in a choice mode other than none, which this
        // fragment sets only in edit mode.
        SparseBooleanArray sba = list.getCheckedItemPositions();
        ArrayList<Integer> poss = new ArrayList<Integer>();
        int size = mAdapter.getCount();
        int position;
        for (int i = 0; i < size; i++) {
            if (sba.get(i)) {
                poss.add(Integer.valueOf(i));
            }
        }
        if (poss.size() > 0) {
            String[] programCodes = new String[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                position = poss.get(i);
                programCodes[i] = mAdapter.getItem(position).getId();
            }
            new DeleteSubscriTask().execute(programCodes);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreateView reads back.
        outState.putSerializable("mProgramList", mProgramList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // In edit mode the ListView has already toggled the row, and here the box is only
            // synced. Example: 3 rows, all checked, box checked; unticking one gives 2 of 3, so
            // the box is unchecked, and onCheckedChanged leaves the other two checked because the
            // counts differ.
            if (editMode == MODE_EDIT) {
                if (mAdapter.getCount() == list.getCheckedItemCount()) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
            } else {
                // Outside edit mode a tap opens the detail screen; getItem gives null for the
                // placeholder row, so tapping it does nothing.
                Program program = mAdapter.getItem(position);
                if (program != null) {
                    detailPage(program);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the tapped Program under the argument key "program" and swaps it in through the main
     * activity with the tag "my_k_subscription_detail".
     */
    private void detailPage(Program program) throws NotAttachedException {
        BaseFragment fragment = new MyKSubscriptionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("program", program);
        fragment.setArguments(args);
        getMainActivity().setContentFragment(getFragmentManager(), fragment,
                "my_k_subscription_detail");
    }

    /**
     * Checks or unchecks every row, then sets the box to match. Setting the box calls
     * onCheckedChanged again only if its state changes, and by then every row already matches.
     */
    private void selectAll(boolean checked) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                list.setItemChecked(i, checked);
            }
        }
        selectAll.setChecked(checked);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reload; onMore below does nothing.
        new DownloadSubscriptionList().execute();
    }

    @Override
    public void onMore() {
    }

    /**
     * Fetches with the logged-in user's seq and session id. A thrown exception yields a result
     * with code 1, so onPostExecute shows the fail dialog and keeps the previous list.
     */
    class DownloadSubscriptionList extends AsyncTask<Void, Void, HttpResultDTO<ProgramList>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Drops the forced placeholder flag before loading; isEmpty() still reports empty
            // while the cached item count is 0.
            if (mAdapter != null) {
                mAdapter.setEmpty(false);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected HttpResultDTO<ProgramList> doInBackground(Void... params) {
            HttpResultDTO<ProgramList> dto;
            try {
                LoginManager lm = getLoginManager();
                UserInfo ui = lm.getUserInfo();
                dto = getDataGetter().getSubscriptionList(ui.getUserSeq(), ui.getSessionId());
            } catch (Exception e) {
                e.printStackTrace();
                dto = new HttpResultDTO<ProgramList>(1, "");
            }
            return dto;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(HttpResultDTO<ProgramList> result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(HttpResultDTO<ProgramList> result) {
            super.onPostExecute(result);
            // resetRefresh runs whatever the outcome.
            list.resetRefresh();
            // Code 0 replaces the list. Any other code keeps mProgramList as it was and shows the
            // fail dialog.
            if (result.getResult() == 0) {
                mProgramList = result.getObject();
                if (mProgramList != null && mProgramList.getList() != null
                        && mProgramList.getList().size() > 0) {
                    // refreshes the adapter's cached item count
                    mAdapter.getCount();
                } else {
                    mAdapter.setEmpty(true);
                }
            } else {
                try {
                    getBaseActivity().showFailDialog(
                            R.string.fail_msg,
                            "showSubscriptionErrorDialog");
                } catch (Exception e) {
                }
            }
            // Shared by both branches: a failed first load leaves mProgramList null, so the
            // placeholder shows in that case too.
            if (mProgramList == null || mProgramList.getList() == null
                    || mProgramList.getList().size() <= 0) {
                mAdapter.setEmpty(true);
            }
            // Redraws the rows and sets the background logo from isEmpty().
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the programs whose ids are passed to execute and replaces the list with the one the
     * server returns; a progress dialog covers the request.
     */
    class DeleteSubscriTask extends AsyncTask<String, Void, HttpResultDTO<ProgramList>> {
        KProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // With no attached activity no dialog is created, which is why onPostExecute
                // checks it for null.
                dialog = KProgressDialog.show(getBaseActivity(), null, getString(R.string.deleting),
                        false, false, getChildFragmentManager(), "DeleteSubscriTask_progress");
            } catch (NotAttachedException e) {
            }
        }

        @Override
        protected HttpResultDTO<ProgramList> doInBackground(String... params) {
            HttpResultDTO<ProgramList> dto;
            try {
                UserInfo info = getLoginManager().getUserInfo();
                dto = getDataGetter().deleteSubscription(info.getUserSeq(), info.getSessionId(), params);
            } catch (Exception e) {
                // Any failure, including a missing login, becomes result code 1 and leads to the
                // fail dialog.
                dto = new HttpResultDTO<ProgramList>(1, "");
            }
            return dto;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<ProgramList> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                list.resetRefresh();
                // On success the returned list replaces the old one. On failure the old list
                // stays, and selectAll(false) below still clears every check.
                if (result.getResult() == 0) {
                    KToast.makeText(getBaseActivity(), R.string.delete_toast, Toast.LENGTH_SHORT)
                            .show();
                    mProgramList = result.getObject();
                    if (mProgramList != null && mProgramList.getList() != null
                            && mProgramList.getList().size() > 0) {
                        selectAll(false);
                    } else {
                        mAdapter.setEmpty(true);
                    }
                } else {
                    getBaseActivity().showFailDialog(R.string.fail_msg, "DeleteSubscriTask_fail");
                }
                selectAll(false);
                if (mProgramList == null || mProgramList.getList() == null
                        || mProgramList.getList().size() <= 0) {
                    mAdapter.setEmpty(true);
                }
                mAdapter.notifyDataSetChanged();
            } catch (NotAttachedException e) {
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The edit toggle and the select-all box share this callback, told apart by view id.
        switch (buttonView.getId()) {
        case R.id.editButton:
            if (isChecked) {
                // Edit mode needs items: the toggle is unchecked at once, which calls back here
                // with false and runs the exit branch.
                if (mProgramList == null || mProgramList.getList() == null
                        || mProgramList.getList().size() == 0) {
                    buttonView.setChecked(false);
                    break;
                } else {
                    editMode = MODE_EDIT;
                    // Dividers show only in edit mode with rows; leaving edit mode sets them back
                    // to 0.
                    if (!mAdapter.isEmpty()) {
                        list.setDividerHeight(getResources().getDimensionPixelSize(
                                R.dimen.list_divider_height));
                    } else {
                        list.setDividerHeight(0);
                    }
                    // Multiple choice makes the ListView track the checks that deleteSelectedItem
                    // and onItemClick read.
                    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    editLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Checks and the box are cleared before choice mode is turned off, so the next
                // edit session starts with nothing selected.
                selectAll(false);
                editMode = MODE_DEFAULT;
                list.setDividerHeight(0);
                list.setChoiceMode(ListView.CHOICE_MODE_NONE);
                editLayout.setVisibility(View.GONE);
            }
            // getView inflates rows with the layout for the new mode on this redraw.
            mAdapter.notifyDataSetChanged();
            break;
        case R.id.selectAll:
            // Ticking the box selects every row. Unticking clears the rows only when all are
            // checked, i.e. the user unticked the box itself; when onItemClick unticks it after
            // one row was deselected, the counts differ and the other checks stay.
            if (isChecked) {
                selectAll(isChecked);
            } else if (mAdapter.getCount() == list.getCheckedItemCount()) {
                selectAll(isChecked);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Holds no copy of the data and reads mProgramList itself, so a task replacing that field and
     * then calling notifyDataSetChanged updates the rows. Its drag-and-drop callbacks do nothing.
     */
    class SubscriptionAdapter extends BaseAdapter implements DragAndDropAdapter {
        LayoutInflater inflater;
        /**
         * isEmpty forces the placeholder row. itemCount caches the real list size from the last
         * getCount call and is what getItemViewType uses.
         */
        boolean isEmpty = false;
        int itemCount = 0;

        public SubscriptionAdapter() {
            try {
                inflater = LayoutInflater.from(getBaseActivity());
            } catch (NotAttachedException e) {
            }
        }

        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            // Empty when forced or when the last getCount found no items; a null mProgramList
            // leaves itemCount at 0.
            return isEmpty || itemCount <= 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // The background logo is hidden in the empty state and shown when there are rows.
            if (isEmpty()) {
                bgLogo.setVisibility(View.GONE);
            } else {
                bgLogo.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Recomputes itemCount on every call, leaving it at 0 when the list or its items are
            // null. When forced empty the count is one placeholder row plus the header and footer
            // views, e.g. one header and no footer gives 2.
            itemCount = 0;
            try {
                itemCount = mProgramList.getList().size();
            } catch (Exception e) {
            }
            return isEmpty ? list.getHeaderViewsCount() + list.getFooterViewsCount() + 1
                    : itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the list size, not the position: with no items every row is the
            // placeholder type 0, otherwise every row is item type 1.
            return itemCount == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Gives null for a position outside the list or when no list is loaded, and callers check
         * for it.
         */
        @Override
        public Program getItem(int position) {
            Program program = null;
            try {
                program = mProgramList.getList().get(position);
            } catch (Exception e) {
            }
            return program;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder is inflated once and then reused through convertView.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
                    ((TextView) convertView.findViewById(R.id.empty_text))
                            .setText(R.string.empty_msg_07);
                }
            } else {
                WebImageView mainImage;
                TextView programNameText;
                // Item rows are inflated fresh on every call, because the layout depends on
                // editMode and a recycled row could come from the other mode.
                if (editMode == MODE_EDIT) {
                    convertView = inflater.inflate(R.layout.my_k_subscription_list_edit_item,
                            parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.my_k_subscri_list_item, parent, false);
                }
                Program program = getItem(position);
                if (program != null) {
                    mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
                    programNameText = (TextView) convertView.findViewById(R.id.programNameText);
                    mainImage.setURL(program.getImageUrl());
                    programNameText.setText(program.getProgramTitle());
                    // The left icon shows broadcast status: icon_ing_off for a finished program,
                    // icon_ing_on otherwise.
                    programNameText.setCompoundDrawablesWithIntrinsicBounds(
                            program.getBroadcastComplete() ? R.drawable.icon_ing_off
                                    : R.drawable.icon_ing_on, 0, 0, 0);
                }
            }
            return convertView;
        }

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
    };
}
