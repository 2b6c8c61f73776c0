package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.StreamItem;
import kr.co.branetor.kplayer.dto.Zzim;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.sns.SNSManager;

public class MainPlayerFragment extends MainFragment implements
        PlayerUpdateListener, IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, MyKAddDialogFragment.OnAddListener, SNSSelectDialogFragment.OnSNSListener,
        SNSManager.OnSNSCallback, HotClipConst, AdapterView.OnItemClickListener,
        HorizontalPagingScrollView.OnItemClickListener {

    // 최애 찜 어댑터
    ZzimAdapter bestZzimAdapter;
    // 최애 찜
    DragAndDropListView zzimListView;
    // 찜 목록 없는경우
    private View mZzimEmptyView;

    // 부가자막 목록
    class SubtitleAdapter extends ArrayAdapter<StreamItem.CaptionStreamItem> {

        ChannelItem channelItem;

        public SubtitleAdapter(Context ctx, List<StreamItem.CaptionStreamItem> list, ChannelItem channelItem) {
            // The row layout must contain a text1 TextView for the label and an icon view.
            super(ctx, R.layout.subtitle_spinner_item, android.R.id.text1, list);
            this.channelItem = channelItem;
        }

        public SubtitleAdapter(Context ctx, StreamItem.CaptionStreamItem[] list, ChannelItem channelItem) {
            super(ctx, R.layout.subtitle_spinner_item, android.R.id.text1, list);
            this.channelItem = channelItem;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            StreamItem.CaptionStreamItem item = getItem(position);
            WebImageView icon = (WebImageView) v.findViewById(R.id.icon);
            icon.setURL(item.getImageUrl());
            TextView tv = (TextView)v.findViewById(android.R.id.text1);

            // The selection is matched by position, so a row is bold only while its index equals
            // the channel's subtitle index.
            if (channelItem.getSubTitleIndex() == position) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(0xff23b2fa);
            } else {
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextColor(0xff3d3d3d);
            }

            return v;
        }

    }

    class TabContent {
        Fragment frag;
        String tag;
        String name;
        int id;
    }

    // 최애찜 어댑터
    class ZzimAdapter extends BaseAdapter {
        List<ZzimItem> items;
        LayoutInflater inflater;
        Context mContext;

        public ZzimAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<ZzimItem>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void notifyDataSetInvalidated() {
            // The empty view must be set before this is called, because it is used here without a
            // null check.
            if (getCount() <= 0) {
                mZzimEmptyView.setVisibility(View.VISIBLE);
            } else {
                mZzimEmptyView.setVisibility(View.GONE);
            }
            super.notifyDataSetInvalidated();
        }

        @Override
        public ZzimItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes when items are reordered or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused and every field is set again below, so no stale image or text is
            // left.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_best_zzim_item, parent, false);
            }
            ZzimItem item = getItem(position);
            WebImageView mainImage = (WebImageView)convertView.findViewById(R.id.mainImage);
            mainImage.setURL(item.getImageUrl());
            TextView titleText = (TextView)convertView.findViewById(R.id.programTitle);
            titleText.setText(item.getProgramTitle());

            TextView scensText = (TextView)convertView.findViewById(R.id.programScens);
            scensText.setText(item.getSceneTitle());

            return convertView;
        }

        /**
         * The adapter keeps its own copy, so later changes to the caller's list do not show until
         * setItems is called again. An empty list leaves the adapter empty.
         */
        public void setItems(List<ZzimItem> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

    }

    // 최애 찜 정보 얻어오기
    class ZzimTask extends AsyncTask<Void, Void, HttpResultDTO<Zzim>> {


        @Override
        protected HttpResultDTO<Zzim> doInBackground(Void... params) {
            HttpResultDTO<Zzim> result = null;
            try {
                result = getDataGetter().getSpecialList(null);
            } catch (Exception e) {
                BaseLog.e(e);
                // Any exception becomes a non-zero result code, so onPostExecute always gets a
                // non-null result and takes the failure path.
                result = new HttpResultDTO<Zzim>(1, "");
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<Zzim> result) {
            super.onPostExecute(result);
            // The pull-to-refresh state is reset whether the request succeeded or not.
            zzimListView.resetRefresh();
            List<ZzimItem> list = null;
            // Only result code 0 counts as success and replaces the adapter contents.
            if (result.getResult() == 0) {
                list = result.getObject().getList();
                bestZzimAdapter.setItems(list);
            }

            // 결과가 없으면 텍스트 출력함
            if (mZzimEmptyView != null) {
                if (list != null && list.size() > 0) {
                    mZzimEmptyView.setVisibility(View.GONE);
                } else {
                    mZzimEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // On failure setItems is skipped, so this is the only refresh the list gets.
            if(bestZzimAdapter != null) {
                bestZzimAdapter.notifyDataSetChanged();
            }
        }
    }
}
