/*
 * Dialog that lists the caption streams of a channel and reports the user's choice through
 * OnSubtitlesListener. The caller must call setCaptionItems before the view is created, because
 * init builds the adapter from those fields. Tapping a row reports the item and its position,
 * cancel reports (null, -1) and the subtitle-off button reports (null, -2); each of these then
 * dismisses. The adapter marks the row whose position equals the channel's subtitle index.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.StreamItem.CaptionStreamItem;
import kr.co.branetor.kplayer.view.WebImageView;

public class SubtitlesSelectDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Dialog mDialog;
    private List<CaptionStreamItem> captionListItem;
    private ChannelItem currentChannelItem;
    private SubtitleAdapter adapter;
    private OnSubtitlesListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        mDialog = d;
        // Replaces the default window background with the app's drawable once the framework has
        // built the dialog.
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background_no_padding);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set in onCreate, before the dialog is built, so the frameless style and app
        // theme apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialgo_subtitles, container, false);
        view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.float_in));
        init(view);
        return view;
    }

    public void init(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // 자막 표시를 끈다 누름을 없에라.
        view.findViewById(R.id.subtitle_off).setOnClickListener(this);
        view.findViewById(R.id.subtitle_off).setVisibility(View.GONE);
        // Reads the list and channel stored by setCaptionItems; those fields must already be set
        // here.
        adapter = new SubtitleAdapter(getActivity(), captionListItem, currentChannelItem);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // 자막이 선택되어 있을 때만 자막 표시를 끄는 항목을 보여 준다.
        if (currentChannelItem == null || currentChannelItem.getSubTitleIndex() == -1)
            view.findViewById(R.id.subtitle_off).setVisibility(View.GONE);
        else
            view.findViewById(R.id.subtitle_off).setVisibility(View.VISIBLE);
    }

    /**
     * Stores the references only; it must be called before the dialog is shown.
     */
    public void setCaptionItems(List<CaptionStreamItem> listItem, ChannelItem channelItem) {
        this.captionListItem = listItem;
        this.currentChannelItem = channelItem;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subtitle_off) {
            if (listener != null)
                listener.selectSubtitles(null, -2);
        } else if (v.getId() == R.id.cancel) {
            if (listener != null)
                listener.selectSubtitles(null, -1);
        }
        // Runs for both buttons even when no listener is set, so the dialog always closes.
        dismiss();
    }

    public void setOnSubtitlesListener(OnSubtitlesListener l) {
        listener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.selectSubtitles(adapter.getItem(position), position);
        }
        dismiss();
    }

    public interface OnSubtitlesListener {
        void selectSubtitles(CaptionStreamItem item, int position);
    }

    /**
     * Rows use subtitle_spinner_item, with the text from each item's toString placed in text1; the
     * second constructor takes an array instead of a list.
     */
    class SubtitleAdapter extends ArrayAdapter<CaptionStreamItem> {

        ChannelItem channelItem;

        public SubtitleAdapter(Context c, List<CaptionStreamItem> items, ChannelItem item) {
            super(c, R.layout.subtitle_spinner_item, android.R.id.text1, items);
            channelItem = item;
        }

        public SubtitleAdapter(Context c, CaptionStreamItem[] items, ChannelItem item) {
            super(c, R.layout.subtitle_spinner_item, android.R.id.text1, items);
            channelItem = item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The superclass inflates or reuses the row and sets its text; this method then adds
            // the icon and the selection styling.
            View v = super.getView(position, convertView, parent);

            CaptionStreamItem item = getItem(position);

            WebImageView icon = (WebImageView) v.findViewById(R.id.icon);
            icon.setURL(item.getImageUrl());

            ImageView checkIcon = (ImageView) v.findViewById(R.id.subtitles_check);

            TextView tv = (TextView) v.findViewById(android.R.id.text1);

            // Like init, a null channelItem means no row is selected.
            if (channelItem != null && channelItem.getSubTitleIndex() == position) {
                // Both branches set the color and the check icon, so a reused row never keeps
                // another row's selected look.
                tv.setTextColor(0xff2196f3);
                checkIcon.setVisibility(View.VISIBLE);

            } else {
                tv.setTextColor(0xff535353);
                checkIcon.setVisibility(View.GONE);
            }
            return v;
        }
    }
}
