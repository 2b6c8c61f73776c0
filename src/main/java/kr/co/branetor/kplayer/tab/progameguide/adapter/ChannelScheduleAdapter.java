/*
 * Feeds a list view with the schedule entries of one channel, building a new row for each
 * position. setScheduleList replaces the held entries and refreshes the view, clearData empties
 * them, and setChannelItem supplies the channel whose image stands in for programs that have none.
 * When isEmpty() reports true, getCount returns 1 and getView returns a single placeholder row
 * with a notice text. Otherwise each row shows an image, a time range, a title, an on-air marker
 * and a striped background.
 */
package kr.co.branetor.kplayer.tab.progameguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.tab.DefaultBaseAdapter;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.progameguide.DateTimeCheckModel;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.WebImageView;

public class ChannelScheduleAdapter extends DefaultBaseAdapter<ScheduleItem> implements DragAndDropAdapter {
    /**
     * This adapter owns the list; setScheduleList copies the references into it, so later changes
     * to the caller's list do not reach this adapter.
     */
    private List<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
    private ChannelItem channelItem;

    public ChannelScheduleAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Reports one row for the empty case, so the placeholder row built in getView is displayed
        // instead of an empty list.
        return isEmpty() ? 1 : scheduleItems.size();
    }

    public void setChannelItem(ChannelItem currentChannelItem) {
        channelItem = currentChannelItem;
    }

    public void clearData() {
        scheduleItems.clear();
        notifyDataSetChanged();
    }


    /**
     * A null list is ignored, leaving the current entries and the view untouched. Any other list,
     * even an empty one, replaces the entries and notifies the view.
     */
    public void setScheduleList(List<? extends ScheduleItem> list) {
        if (list != null) {
            scheduleItems.clear();
            if (list != null) {
                scheduleItems.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return scheduleItems.size();
    }

    @Override
    public ScheduleItem getItem(int position) {
        return scheduleItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,int itemViewType) {

        // Every call inflates a new row and ignores convertView, so rows are not recycled.
        if (isEmpty()) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_empty_item, parent, false);
            TextView emptyText = (TextView) convertView.findViewById(R.id.empty_text);
            emptyText.setText(R.string.empty_msg_13);
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_favor_channel_list_item, parent,
                    false);
            ScheduleItem item = getItem(position);
            WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.program_main_img);
            // Fall back to the channel image when the program has none
            if (item.getImageUrl() != null && !"".equals(item.getImageUrl())) {
                mainImage.setURL(item.getImageUrl());
            } else {
                // When no channel has been set, the image keeps whatever the layout gives it.
                if (channelItem != null) {
                    mainImage.setURL(channelItem.getChannelImageUrl(3));
                }
            }
            mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            TextView startTime = (TextView) convertView.findViewById(R.id.startTimeText);
            String dTime = item.getProgrammingDate();
            String sTime = item.getProgrammingStartTime();
            String eTime = item.getProgrammingEndTime();
            // The time range is written only when a start time exists. Otherwise the text view
            // keeps its layout content.
            if (sTime != null) {
                startTime.setText(KTextUtils.timeFormat(sTime) + " ~ " + KTextUtils.timeFormat(eTime));
            }
            TextView title = (TextView) convertView.findViewById(R.id.programTitle);
            String ti = item.getProgrammingTableTitle();
            if (ti != null) {
                title.setText(ti);
            }
            ImageView onAirImage = (ImageView) convertView.findViewById(R.id.onAirView);
            // The on-air check uses the program date with its start and end times, through the
            // shared DateTimeCheckModel instance. When the program is not on air the marker is
            // GONE, so it takes no space.
            if (DateTimeCheckModel.getInstance().isOnAir(dTime, sTime, eTime)) {
                onAirImage.setVisibility(View.VISIBLE);
            } else {
                onAirImage.setVisibility(View.GONE);
            }

            LinearLayout backgroundColor = (LinearLayout) convertView.findViewById(R.id.fav_item_bg);
            // Rows alternate colours by position parity: positions 0 and 2 get fav_item_bg_1, and
            // positions 1 and 3 get fav_item_bg_2.
            if (position % 2 == 0) {
                backgroundColor.setBackgroundResource(R.color.fav_item_bg_1);
            } else {
                backgroundColor.setBackgroundResource(R.color.fav_item_bg_2);
            }
        }

        return convertView;
    }
}
