/*
 * Shows the signed-in user's favorite episodes in a pull-to-refresh list, lets the user select and
 * batch-delete them in an edit mode, and plays an episode when it is tapped outside edit mode.
 * Three AsyncTasks do the network work: one loads the list, one deletes the selected ids, and one
 * fetches an episode's detail before playback. Each task writes its result into the shared field
 * mData, and FavoriteAdapter reads mData again on every getCount and getItem call. A setEmpty flag
 * on the adapter swaps the whole list for one placeholder row. The editMode field decides the row
 * layout, what the back key does and what a row tap means.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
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

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * One instance handles button clicks, both kinds of checked-change callback, list reload requests
 * and row taps, telling the sources apart by view id.
 */
public class MyKFavoriteFragment extends MainFragment implements View.OnClickListener, CheckableImageButton.OnCheckedChangeListener, DragAndDropListView.OnReloadingListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    public static final String TAG = "my_k_favorite";

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_EDIT = 1;

    /**
     * Switched only by the edit toggle's checked-change branch; getView, onBackPressed and
     * onItemClick all read it.
     */
    private int editMode = MODE_DEFAULT;

    private DragAndDropListView list;
    private FavoriteAdapter mAdapter;
    /**
     * The current favorite list, replaced by the download and delete tasks and saved under
     * "mFavorite" so it survives recreation; null means nothing has been loaded yet.
     */
    private EpisodeList mData;
    private ArrayList<Episode> mFavorites;
    private ImageView bgLogo;
    // 편집버튼
    private ToggleButton editButton;
    private CompoundButton selectAll;
    private View editLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_k_favorite, container, false);
        // If getBaseActivity throws NotAttachedException, the remaining setup is skipped and a
        // partly wired view is still returned.
        try {
            v.findViewById(R.id.menuButton).setOnClickListener(this);
            v.findViewById(R.id.retryButton).setOnClickListener(this);
            selectAll = (CompoundButton) v.findViewById(R.id.selectAll);
            selectAll.setOnCheckedChangeListener(this);
            bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
            v.findViewById(R.id.delete).setOnClickListener(this);
            editButton = (ToggleButton) v.findViewById(R.id.editButton);
            editButton.setOnCheckedChangeListener(this);
            editLayout = v.findViewById(R.id.editLayout);
            // 리스트
            list = (DragAndDropListView) v.findViewById(R.id.list);
            list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
            list.setOnReloadingListener(this);
            list.setOnItemClickListener(this);
            // Restoring the saved list here, before the adapter is built, lets the first getCount
            // see the restored items.
            if (savedInstanceState != null) {
                mData = (EpisodeList) savedInstanceState.getSerializable("mFavorite");
            }
            mAdapter = new FavoriteAdapter(getBaseActivity());
            list.setAdapter(mAdapter);
            // Only an empty start asks the list for a refresh, which reaches onRefresh and starts
            // the download.
            if (mData == null) {
                list.performRefresh();
            }
        } catch (NotAttachedException e) {
        }
        return v;

    }

    @Override
    public boolean onBackPressed() {
        // performClick toggles the edit button, and its checked-change callback runs the exit
        // path; returning true keeps the back press from going further.
        if (editMode == MODE_EDIT) {
            // 편집모드에서 백
            editButton.performClick();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuButton:
                ((MainActivity) getActivity()).setMenuVisiblity(true);
                break;
            case R.id.delete:
                // 관심 에피소드 삭제
                if (mData != null && !mAdapter.isEmpty()) {
                    deleteSelectedItem();
                }
                break;
            case R.id.retryButton: // 실패시 다시 시도
                // 관심 리스트 다운로드
                new DownloadFavoriteList().execute();
                break;

            default:
                break;
        }
    }

    /**
     * Collects the checked positions and sends their episode ids in one batch; for example, with
     * four rows and rows 1 and 3 checked, poss becomes [1, 3] and epids holds those two rows' ids.
     * Nothing is sent when no row is checked.
     */
    private void deleteSelectedItem() {
        SparseBooleanArray sba = list.getCheckedItemPositions();
        ArrayList<Integer> poss = new ArrayList<Integer>();
        int size = mAdapter.getCount();
        for (int i = 0; i < size; i++) {
            // The sparse array answers false for positions it never recorded, so unchecked rows
            // need no separate lookup.
            if (sba.get(i)) {
                poss.add(Integer.valueOf(i));
            }
        }
        // poss 중 체크된거
        if (poss.size() > 0) {
            String[] epids = new String[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                int position = poss.get(i);
                epids[i] = mAdapter.getItem(position).getId();
            }
            new DeleteFavoriteTask().execute(epids);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mFavorite", mData);
    }

    @Override
    public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked) {
    }

    /**
     * Checks or unchecks every row, then syncs the header checkbox. That setChecked can call back
     * into onCheckedChanged, but CompoundButton only fires on a real state change, so the repeated
     * call ends there.
     */
    private void selectAll(boolean b) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                this.list.setItemChecked(i, b);
            }
        }
        selectAll.setChecked(b);
    }

    @Override
    public void onRefresh() {
        new DownloadFavoriteList().execute();
    }

    @Override
    public void onMore() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Edit toggle: entering edit mode is refused when there is no data. Unchecking the toggle
        // inside this handler fires it again with false, which runs the exit branch.
        switch (buttonView.getId()) {
            // 편집 버튼
            case R.id.editButton:
                if (isChecked) {
                    if (mData == null || mData.getList() == null || mData.getList().size() == 0) {
                        buttonView.setChecked(false);
                        break;
                    }
                    // 편집 모드 True로
                    editMode = MODE_EDIT;
                    // 구분선 보이기
                    if (!mAdapter.isEmpty())
                        list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
                    else
                        list.setDividerHeight(0);
                    // 다중 선택으로 바꾸고
                    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    editLayout.setVisibility(View.VISIBLE);
                } else {
                    // 전체 선택 해제하고
                    selectAll(false);
                    // 편집 모드 Off로
                    editMode = MODE_DEFAULT;
                    // 구분서 삭제
                    list.setDividerHeight(0);
                    // 선택 모드 해제
                    list.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    editLayout.setVisibility(View.GONE);
                }
                // Rows are inflated again so each one picks the edit or normal layout that matches
                // the new mode.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.selectAll:
                // Unchecking clears all rows only when every row is checked, that is, when the
                // user unchecked the box. With 5 rows all checked, deselecting one row makes
                // onItemClick uncheck the box; here 5 != 4, so the other four rows stay checked.
                if (isChecked) {
                    selectAll(isChecked);
                } else {
                    if (mAdapter.getCount() == list.getCheckedItemCount())
                        selectAll(isChecked);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Serves rows straight from mData. When the empty flag is set it reports a single placeholder
     * row, which uses its own view type.
     */
    class FavoriteAdapter extends BaseAdapter implements DragAndDropAdapter {
        boolean isEmpty = false;
        /**
         * Cached by getCount and read by isEmpty and getItemViewType, so those give current
         * answers only after getCount has run.
         */
        int itemCount = 0;

        LayoutInflater inflater;

        public FavoriteAdapter(Context context) {
            try {
                inflater = LayoutInflater.from(getBaseActivity());
            } catch (NotAttachedException e) {

            }
        }

        /** 빈 목록 항목을 표시할지 설정 */
        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }

        @Override
        public boolean isEmpty() {
            return isEmpty || itemCount <= 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // The background logo appears only while real rows are shown.
            if (isEmpty()) {
                bgLogo.setVisibility(View.GONE);
            } else {
                bgLogo.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count resets to 0 first, so a null mData or a null list leaves it at 0. When
            // flagged empty the method returns 1, for example 0 items with the flag set gives one
            // row, and getItemViewType then selects the placeholder.
            itemCount = 0;
            try {
                itemCount = mData.getList().size();
            } catch (Exception e) {
            }
            return isEmpty ? 1 : itemCount;
        }

        @Override
        public Episode getItem(int position) {
            // Returns null for a missing list or an out-of-range position rather than throwing.
            Episode episode = null;
            try {
                episode = mData.getList().get(position);
            } catch (Exception e) {
            }
            return episode;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the cached count, not the position, so the list is either all
            // placeholder or all episode rows.
            return itemCount == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    // The placeholder text is set only when the view is inflated, because a reused
                    // placeholder already carries it.
                    convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
                    ((TextView) convertView.findViewById(R.id.empty_text)).setText(R.string.empty_msg_05);
                }
            } else {
                // 편집 모드에 따라 레이아웃 선택
                if (editMode == MODE_EDIT) {
                    convertView = inflater.inflate(R.layout.my_k_favorite_list_edit_item, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.my_k_favorite_list_item, parent, false);

                }
                Episode item = getItem(position);
                TextView programTime = (TextView) convertView.findViewById(R.id.programTime);
                TextView channelText = (TextView) convertView.findViewById(R.id.channelText);
                TextView programNameText = (TextView) convertView.findViewById(R.id.programNameText);
                TextView startTimeText = (TextView) convertView.findViewById(R.id.startTimeText);
                WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
                // Appends the sequence number with the episode suffix when one exists; for
                // example, title "A" with sequence "12" becomes "A 12회".
                if (item.getEpisodeSequenceNumber() != null && item.getEpisodeSequenceNumber().length() > 0) {
                    programNameText.setText(item.getEpisodeTitle() + " " + item.getEpisodeSequenceNumber() + "회");
                } else {
                    programNameText.setText(item.getEpisodeTitle());
                }
                // The channel and date texts end in " / " so the three text views read as one line
                // ending with the start time.
                channelText.setText(item.getChannelName() + " / ");
                programTime.setText(KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()) + " / ");
                startTimeText.setText(KTextUtils.timeFormat(item.getServiceStartTime()));
                mainImage.setURL(item.getImageUrl());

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
    }

    /**
     * Receives the selected episode ids and expects the server to answer with the updated favorite
     * list, which replaces mData.
     */
    class DeleteFavoriteTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

        KProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If the fragment is detached, dialog stays null and onPostExecute skips the
                // dismiss.
                dialog = KProgressDialog.show(getBaseActivity(), null, "삭제중..", false, false, getChildFragmentManager(), "DeleteFavoriteTask_progress");
            } catch (NotAttachedException e) {
            }

        }

        @Override
        protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
            HttpResultDTO<EpisodeList> result;
            try {
                // Any exception here, including missing login info, becomes result code 1, so
                // onPostExecute takes the failure path.
                UserInfo mUserInfo = getLoginManager().getUserInfo();
                result = getDataGetter().deleteFavoriteBatch(mUserInfo.getUserSeq(), mUserInfo.getSessionId(), params);
            } catch (Exception e) {
                result = new HttpResultDTO<EpisodeList>(1, "");
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
            super.onPostExecute(result);
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result.getResult() == 0) {// 성공
                    // 토스트
                    KToast.makeText(getBaseActivity(), R.string.delete_toast, Toast.LENGTH_SHORT).show();
                    // On success the returned list replaces mData; it may be empty or null once
                    // every favorite is removed.
                    mData = result.getObject();
                    if (mData != null && mData.getList() != null && mData.getList().size() > 0) {
                        selectAll(false);
                    } else {
                        mAdapter.setEmpty(true);
                    }
                } else {

                    try {
                        getBaseActivity().showFailDialog(R.string.fail_msg, "showSubscriptionErrorDialog");
                    } catch (Exception e) {
                    }
                }
                // 전체 해지
                selectAll(false);
                // On failure mData keeps its previous value, so the placeholder appears only if
                // there was nothing to show before.
                if (mData == null || mData.getList() == null || mData.getList().size() <= 0) {
                    mAdapter.setEmpty(true);
                }
                // Also refreshes the logo visibility through the adapter's override.
                mAdapter.notifyDataSetChanged();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the favorite list. A failure in the request itself shows the fail dialog.
     */
    class DownloadFavoriteList extends AsyncTask<Void, Void, HttpResultDTO<EpisodeList>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the flag first lets the following getCount count real items instead of
            // returning the single placeholder.
            if (mAdapter != null) {
                mAdapter.setEmpty(false);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected HttpResultDTO<EpisodeList> doInBackground(Void... params) {
            HttpResultDTO<EpisodeList> result;
            try {
                UserInfo mUserInfo = getLoginManager().getUserInfo();
                result = getDataGetter().getFavoriteEpisodeList(mUserInfo.getUserSeq(), mUserInfo.getSessionId());
            } catch (Exception e) {
                e.printStackTrace();
                result = new HttpResultDTO<EpisodeList>(1, ""); // 실패 시 실패 다이얼로그 표시
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
            super.onPostExecute(result);
            // 리스트 리프레쉬 false
            list.resetRefresh();
            if (result.getResult() == 0) {// 성공
                mData = result.getObject();

                if (mData != null && mData.getList() != null && mData.getList().size() > 0) {
                    // Called only to update the adapter's cached itemCount from the new data.
                    mAdapter.getCount();
                } else {
                    mAdapter.setEmpty(true);
                }
            } else {
                try {
                    getBaseActivity().showFailDialog(R.string.fail_msg, "showSubscriptionErrorDialog");
                } catch (Exception e) {
                }
            }

            // After a failure the previously loaded list stays on screen; the placeholder is shown
            // only when there is no data at all.
            if (mData == null || mData.getList() == null || mData.getList().size() <= 0) {
                mAdapter.setEmpty(true);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(HttpResultDTO<EpisodeList> result) {
            super.onCancelled(result);
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode the list toggles the tapped row's check itself; this only keeps the header
        // checkbox in step, checked when every row is checked.
        if (editMode == MODE_EDIT) {
            // 전체선택 체크박스
            if (mAdapter.getCount() == list.getCheckedItemCount())
                selectAll.setChecked(true);
            else
                selectAll.setChecked(false);
        } else {
            try {
                // In normal mode the tapped episode is fetched in detail and then played; a null
                // item or a detached fragment is swallowed by the catch.
                Episode item = mAdapter.getItem(position);
                downLoadEpisodeInfoAndPlay(getMainApplication(), item);
            } catch (Exception e) {
            }
        }
    }

    private void downLoadEpisodeInfoAndPlay(Context context, Episode item) {
        // Argument order must match doInBackground, which reads the program code from params[0]
        // and the episode id from params[1].
        new DownloadEpisodeInfoAndPlayTask(context).execute(item.getProgramCode(), item.getId());
    }

    /**
     * Shows a progress dialog, fetches the episode detail, and then either starts on-demand
     * playback or shows one of two error messages.
     */
    public class DownloadEpisodeInfoAndPlayTask extends AsyncTask<String, Void, HttpResultDTO<Episode>> {
        KProgressDialog progressDialog;
        Context mContext;

        public DownloadEpisodeInfoAndPlayTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = KProgressDialog.show(getMainActivity(), getString(R.string.app_name), getString(R.string.my_k_favorite_downloading), false, false, getChildFragmentManager(), "DownloadEpisodeInfoAndPlayTask_progress_in_MyKFavoriteFragment");
            } catch (NotAttachedException e1) {
            }
        }

        @Override
        protected HttpResultDTO<Episode> doInBackground(String... params) {
            HttpResultDTO<Episode> result;
            try {
                String progrmCode = params[0];
                String episodeId = params[1];
                DataGetter dg = getDataGetter();
                result = dg.getEpisodeDetail(progrmCode, episodeId);
            } catch (Exception e) {
                // Any failure becomes result code 1, which onPostExecute reports as a server
                // failure.
                result = new HttpResultDTO<Episode>(1, "");
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<Episode> result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            try {
                // 결과에 따라 표시
                if (result.getResult() == 0) {
                    Episode e = result.getObject();
                    // Playback starts only for an episode that has a program code and for which
                    // hasEssense is true; otherwise the play error dialog is shown instead.
                    if (e == null || e.getProgramCode() == null || !e.hasEssense()) {
                        showPlayErrorDialog();
                    } else {
                        getMainActivity().playOnDemand(e);
                    }
                } else {
                    // 서버 에러
                    getMainActivity().showFailDialog(R.string.my_k_favorite_play_fail_0, "DownloadEpisodeInfoAndPlayTask_fail");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Throws when the fragment is detached; the caller's catch swallows it, so no dialog appears
     * in that case.
     */
    public void showPlayErrorDialog() throws NotAttachedException {
        new KAlertDialog.Builder(getMainActivity()).setTitle(R.string.app_name).setMessage(R.string.my_k_favorite_play_fail_1).setNeutralButton(android.R.string.ok, null).show(getChildFragmentManager(), "error_cannot_play");
    }

}
