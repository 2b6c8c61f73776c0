/*
 * A notice board list whose items expand in place to show their content. NoticeTask loads a page
 * of items into NoticeAdapter; a null seq asks for the first page and replaces the list, and
 * otherwise the last item's seq asks for the next page, which is appended. When an opened item has
 * no cached detail, getView starts NoticeDetailTask, whose result goes into the adapter's
 * seq-keyed cache and redraws the row. The noticeTask field allows one list load at a time, and a
 * page of 20 or more items turns on the list's "more" loading.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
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
import java.util.HashMap;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.BbsData;
import kr.co.branetor.kplayer.dto.BbsDetailData;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;

public class SettingNoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        DragAndDropListView.OnReloadingListener, View.OnClickListener {
    public static final String TAG = "notice";
    private View v;
    private ImageView bgLogo;
    private DragAndDropListView list;
    private NoticeAdapter adapter;
    /**
     * Non-null while a list load runs; downloadNotice ignores calls until onPostExecute clears it.
     */
    private AsyncTask<String, ?, ?> noticeTask;
    private BbsData notice;

    /**
     * Holds the single item that is open, or null when none is.
     */
    private BbsData.BbsItem openItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.setting_notice, container, false);
        // initView already starts a load. The second downloadNotice call in init is ignored while
        // that task is still running, because noticeTask is cleared only in onPostExecute.
        initView();
        init();
        return v;
    }

    private void initView() {
        try {
            bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
            list = (DragAndDropListView) v.findViewById(R.id.list);
            list.setOnItemClickListener(this);
            list.setOnReloadingListener(this);
            list.setMoreView(new DefaultMoreView(getBaseActivity()));
            list.setMoreEnable(false);

            downloadNotice(null);
        } catch (final NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    private void init() {

        try {

            adapter = new NoticeAdapter(getBaseActivity());
            list.setAdapter(adapter);

            downloadNotice(null);
        } catch (final Exception e) {
            BaseLog.e(e);
        }
    }

    public void downloadNotice(String seq) {
        // A call made during a load is dropped, not queued; a refresh or "more" request made at
        // that time has no effect.
        if (noticeTask == null) {
            noticeTask = new NoticeTask();
            noticeTask.execute(seq);
        }
    }

    public void downloadNoticeDetail(String seq) {
        new NoticeDetailTask().execute(seq);
    }

    /**
     * Closes the open item, then opens the tapped one unless it was already open. Example: tapping
     * A opens A; tapping A again closes it and sets openItem to null; tapping B while A is open
     * closes A and opens B.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        if (openItem != null) {
            if (openItem.isOpen()) {
                openItem.toggle();
            }
        }

        // getItem returns null when the list has no items, as when the empty row is tapped.
        final BbsData.BbsItem item = adapter.getItem(position);

        if (item != null) {
            if (!item.equals(openItem)) {
                openItem = item;
                openItem.toggle();
            } else {
                openItem = null;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        downloadNotice(null);
    }

    @Override
    public void onMore() {
        try {
            if (adapter.getCount() > 0) {
                // The last item's seq is the cursor for the next page.
                final String seq = adapter.getItem(adapter.getCount() - 1).getSeq();
                downloadNotice(seq);
            } else {
                downloadNotice(null);
            }
        } catch (final Exception e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.backButton:
                    getBaseActivity().onBackPressed();
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    class NoticeAdapter extends BaseAdapter implements DragAndDropAdapter {

        // inner value
        Context mContext;
        LayoutInflater inflater;
        ArrayList<BbsData.BbsItem> items;
        boolean isEmpty = false;
        int itemCount = 0;
        /**
         * Cache of loaded notice details keyed by seq, filled by NoticeDetailTask and read by
         * getView.
         */
        HashMap<String, BbsData.BbsItem> detailNotice;


        // constructor
        public NoticeAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(mContext);
            this.items = new ArrayList<BbsData.BbsItem>();
            this.detailNotice = new HashMap<String, BbsData.BbsItem>();
        }

        public void addDetailNotice(String seq, BbsData.BbsItem notice) {
            detailNotice.put(seq, notice);
            notifyDataSetChanged();
        }

        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }

        @Override
        public boolean isEmpty() {
            return isEmpty || items.size() <= 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets bgLogo to GONE when the adapter is empty and VISIBLE otherwise, before the list
            // is redrawn.
            if (isEmpty()) {
                bgLogo.setVisibility(View.GONE);
            } else {
                bgLogo.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The seq string is parsed as the row id, so it must be numeric; with no items the id
            // is 0.
            return (itemCount == 0) ? 0 : Long.parseLong(getItem(position).getSeq());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // view type 0: empty list, 1: notice item
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
                }

            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.setting_notice_item, parent, false);
                }

                final BbsData.BbsItem item = getItem(position);

                final TextView title = (TextView) convertView.findViewById(R.id.notice_title);
                title.setText("• " + item.getTitle());


                final ImageView arrow = (ImageView) convertView.findViewById(R.id.notice_img);
                // The content text is cleared first because convertView may be a recycled row that
                // showed another item's content.
                if (item.isOpen()) {
                    final TextView contentText = (TextView) convertView.findViewById(R.id.notice_content);
                    contentText.setText("");


                    BbsData.BbsItem detail = null;

                    try {
                        detail = detailNotice.get(item.getSeq());
                    } catch (final Exception e) {
                    }

                    if (detail != null) {
                        contentText.setText(detail.getContent());
                        convertView.findViewById(R.id.notice_content_layout).setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.list_arrow_down);

                    } else {
                        // The content appears on a later redraw, after NoticeDetailTask stores the
                        // detail and addDetailNotice calls notifyDataSetChanged.
                        downloadNoticeDetail(item.getSeq());
                    }

                } else {
                    convertView.findViewById(R.id.notice_content_layout).setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.list_arrow);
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

        @Override
        public int getCount() {
            // itemCount is refreshed only here, and getItem, getItemId and getItemViewType read
            // it. When the empty flag is set, the count covers the header and footer rows plus one
            // row; for example, with none of those it is 1, and itemCount 0 makes that row type 0.
            itemCount = items.size();
            return isEmpty ? list.getHeaderViewsCount() + list.getFooterViewsCount() + 1 : itemCount;
        }

        @Override
        public BbsData.BbsItem getItem(int position) {
            return (itemCount == 0) ? null : items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return (itemCount == 0) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Replaces all items, used for the first page.
         */
        public void setItems(List<BbsData.BbsItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Appends items, used for pages loaded through onMore.
         */
        public void addLastItems(List<BbsData.BbsItem> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    /**
     * Fetches one notice's detail by seq. A result of 0 adds it to the adapter cache; anything
     * else shows the failure dialog.
     */
    class NoticeDetailTask extends AsyncTask<String, Void, HttpResultDTO<BbsDetailData>> {

        KProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progress = KProgressDialog.show(getBaseActivity(), getResources().getString(R.string.notice_title), getResources().getString(R.string.progress_loding), getFragmentManager(), "noticeDetailProgress");
            } catch (final Exception e) {
                BaseLog.e(e);
            }
        }

        @Override
        protected HttpResultDTO<BbsDetailData> doInBackground(String... params) {
            try {
                final String seq = params[0];
                return getDataGetter().getNoticeDetail(seq);
            } catch (final Exception e) {
                BaseLog.e(e);
            }
            return new HttpResultDTO<BbsDetailData>(
                    1,
                    "");
        }

        @Override
        protected void onPostExecute(HttpResultDTO<BbsDetailData> result) {
            super.onPostExecute(result);

            if (progress != null)
                progress.dismiss();

            if (result.getResult() == 0) {
                BbsDetailData noticeDetail = result.getObject();
                // The cache key comes from the response's own seq, which getView matches against
                // the item's seq.
                adapter.addDetailNotice(noticeDetail.getDetailData().getSeq(), noticeDetail.getDetailData());
            } else {
                try {
                    getBaseActivity().showFailDialog(R.string.fail_msg, "NoticeDetailTask_fail");
                } catch (final NotAttachedException e) {
                    BaseLog.e(e);
                }
            }
        }
    }

    class NoticeTask extends AsyncTask<String, Void, HttpResultDTO<BbsData>> {

        KProgressDialog progress;
        /**
         * Set in doInBackground and read in onPostExecute, where null means a first-page load that
         * replaces the items.
         */
        String seq = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progress = KProgressDialog.show(getBaseActivity(), getResources().getString(R.string.notice_title), getResources().getString(R.string.progress_loding), getFragmentManager(), "noticeDetailProgress");

                // The first load starts in initView before init creates the adapter, and
                // onPreExecute runs within execute, so adapter can still be null here.
                if (adapter != null) {
                    adapter.setEmpty(false);
                    adapter.notifyDataSetChanged();
                }

            } catch (final Exception e) {
                BaseLog.e(e);
            }
        }

        @Override
        protected HttpResultDTO<BbsData> doInBackground(String... params) {
            try {
                final DataGetter dg = getDataGetter();
                try {
                    // With no argument, seq stays null and the first page is requested.
                    seq = params[0];
                } catch (final ArrayIndexOutOfBoundsException e) {
                    BaseLog.e(e);
                }
                return dg.getNoticeList(seq);
            } catch (final Exception e) {
                BaseLog.e(e);
            }
            return new HttpResultDTO<BbsData>(
                    1,
                    "");
        }

        @Override
        protected void onPostExecute(HttpResultDTO<BbsData> result) {
            super.onPostExecute(result);
            if (progress != null)
                progress.dismiss();

            list.resetMore();

            if (result.getResult() == 0) {

                if (result != null)
                    notice = result.getObject();

                // A successful but empty page leaves the current items unchanged.
                if (notice != null && notice.getData() != null && notice.getData().size() > 0) {
                    final List<BbsData.BbsItem> items = notice.getData();
                    if (seq == null) {
                        adapter.setItems(items);
                    } else {
                        adapter.addLastItems(items);
                    }
                }
            } else {
                try {
                    getBaseActivity().showFailDialog(R.string.fail_msg, "NoticeTask_fail");
                } catch (final NotAttachedException e1) {
                }
            }

            // notice holds the last successful page, so after a failed load this check uses that
            // earlier page.
            if (notice != null && notice.getData() != null && notice.getData().size() > 0) {
                // A page of fewer than 20 items counts as the last one; for example, 7 items
                // disables "more" and exactly 20 keeps it enabled.
                if (notice.getData().size() < 20) {
                    list.setMoreEnable(false);
                } else {
                    list.setMoreEnable(true);
                }
            } else {
                // When the last page has no data, the adapter is flagged empty only if no earlier
                // pages are still in items.
                adapter.setEmpty(adapter.items.isEmpty());
                list.setMoreEnable(false);
            }
            adapter.notifyDataSetChanged();
            // Clearing the field lets the next refresh or "more" request start a new load.
            noticeTask = null;
        }

    }


}
