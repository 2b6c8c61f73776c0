/*
 * List adapter for live channels that, when the channel type is "FAVORITE", inserts one extra
 * header row at position 0 before the channel rows. getCount, getItem and getItemViewType all
 * shift by one in that mode, so the underlying item list keeps its own indexing. getView builds
 * the header row as a login prompt, an empty-favourites row or an add-favourites row. Every other
 * row becomes a channel row showing a logo, a thumbnail, the current programme's title and time,
 * an event badge, a last-played check and a progress bar. initHeader, headerRefresh and
 * headerRelease switch the pull-to-refresh header between its idle, refreshing and release states.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;

public class LiveChannelAdapter extends PullToRefreshAdapter<ChannelItem> implements DragAndDropAdapter {
    private LayoutInflater inflater;
    /**
     * Id of the channel to mark with the check icon; null marks none.
     */
    private String lastPlayChannelCode;
    /**
     * "FAVORITE" turns on the extra first row; any other value, null included, shows channels
     * only.
     */
    private String curChannelType;
    MainActivity activity;

    public LiveChannelAdapter(MainActivity context) {
        super(context);
        activity = context;
        init(context);
    }

    @Override
    public int getCount() {
        // For example, 3 favourites give 4 rows in FAVORITE mode.
        return "FAVORITE".equals(curChannelType) ? super.getCount() + 1 : super.getCount();
    }
    
    @Override
    public ChannelItem getItem(int position) {
        // In FAVORITE mode position 0 maps to null and position n to item n-1, so position 2
        // returns super.getItem(1).
        return "FAVORITE".equals(curChannelType) ? position == 0 ? null : super.getItem(position - 1) : super.getItem(position);
    }

    private void init(Context context) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        
    }

	@Override
	public int getViewTypeCount() {
		// Type 1 is the favourites header row; type 0 is a channel row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
	    return "FAVORITE".equals(curChannelType) && position == 0 ? 1 : 0;
	}

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

	    if("FAVORITE".equals(curChannelType) && position==0) {
	        // getCount() > 1 means at least one favourite besides the header row.
	        if(MainApp.app.getLoginManager().isLogin()) {
	            if(getCount() > 1) {
	                // The header row is always inflated fresh, ignoring convertView, because its
	                // layout depends on login state and count.
	                convertView = inflater.inflate(R.layout.fav_add, parent, false);
	                convertView.findViewById(R.id.favBtn).setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            activity.showFavSettingPage();
                        }
                    });
	            } else {
	                convertView = inflater.inflate(R.layout.fav_size_zero, parent, false);
	            }
	        } else {
                convertView = inflater.inflate(R.layout.fav_login, parent, false);
                convertView.findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        activity.showLoginDialog(null);
                    }
                });
            }
	    } else {
	        // The "not empty" tag marks a channel-row layout; a convertView without it is not
	        // reused.
	        if(convertView == null || !"not empty".equals(convertView.getTag())) {
	            convertView = inflater.inflate(R.layout.tab_channel_channel, parent, false);
	            convertView.setTag("not empty");
	        }
            
            
            // The row takes clicks itself and forwards them as item clicks when the parent is a
            // ListView, so the list's item-click listener still runs.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    if (parent instanceof ListView) {
                        ((ListView)parent).performItemClick(v, position, 0);
                    }
                    
                }
            });
            
            
            convertView.setFocusable(false);
            convertView.setFocusableInTouchMode(false);

            ChannelItem item = getItem(position);
            
            WebImageView logo = (WebImageView) convertView.findViewById(R.id.channel_img);
            logo.mAfterLoadingScaleType = ImageView.ScaleType.FIT_START;
            
            logo.setURL(item.getChannelImageUrl(1));
            logo.setScaleType(ImageView.ScaleType.FIT_START);
            
            WebImageView thumImage = ((WebImageView)convertView.findViewById(R.id.thumImage));
            // The thumbnail prefers the current episode's image and falls back to
            // getChannelEEImageUrl when the episode or its image URL is null.
            if( item.getCurrentEpisode() != null && item.getCurrentEpisode().getImageUrl() != null ){
            	thumImage.setURL( item.getCurrentEpisode().getImageUrl() );
            }else{
            	thumImage.setURL( item.getChannelEEImageUrl() );
            }

            TextView title = ((TextView)convertView.findViewById(R.id.title_text));
            TextView time = ((TextView)convertView.findViewById(R.id.time_text));
            if( item.getCurrentEpisode() != null ){
                title.setText(item.getCurrentEpisode().getProgrammingTableTitle());
                // The start and end times go through KTextUtils.timeFormat and are joined with " ~
                // ".
                time.setText(KTextUtils.timeFormat( item.getCurrentEpisode().getServiceStartTime())+" ~ " + KTextUtils.timeFormat( item.getCurrentEpisode().getServiceEndTime()));
            }else{
                // With no current episode, the title shows a fixed message and the time text is
                // cleared.
                title.setText("프로그램 정보가 없습니다.");
                time.setText("");
            }

            // Event channels hide the logo and show the event badge; other channels do the
            // reverse.
            if(item.isEvent()) {
                logo.setVisibility(View.GONE);
                convertView.findViewById(R.id.event).setVisibility(View.VISIBLE);
            } else {
                logo.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.event).setVisibility(View.GONE);
            }
            // The check icon shows only on the row whose id equals lastPlayChannelCode.
            if(lastPlayChannelCode != null && item.getId().equals(lastPlayChannelCode)) {
                convertView.findViewById(R.id.check_img).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.check_img).setVisibility(View.GONE);
            }
            Episode ep = item.getCurrentEpisode();
            AutoUpdateProgressBar bar = (AutoUpdateProgressBar)convertView.findViewById(R.id.channel_progress);
            if(ep != null) {
                // The bar gets the episode's service window; with no episode, the times are
                // cleared and the progress is reset to 0.
                bar.setTime(ep.getServiceStartTime(), ep.getServiceEndTime());
            } else {
                bar.setTime(null, null);
                bar.setProgress(0);
            }
	    }

        return convertView;
    }

	/**
	 * Splits after two characters and inserts a colon, so "2130" becomes "21:30"; a string shorter
	 * than 2 characters makes substring throw.
	 */
	private String getVisibleTime(String time) {
		return time.substring(0, 2) + ":" + time.substring(2); 
	}

    @Override
    public View getHeaderView(ViewGroup parent) {
        return inflater.inflate(R.layout.pulltorefresh_header, parent, false);
    }

    @Override
    public View getFooterView(ViewGroup parent) {
        // No footer row is provided.
        return null;
    }

    @Override
    public void initHeader(ViewGroup parent, View header) {
        // Idle header: arrow image shown, progress hidden, pull prompt text.
        header.findViewById(R.id.header_img).setVisibility(View.VISIBLE);
        header.findViewById(R.id.header_progress).setVisibility(View.GONE);
        ((TextView)header.findViewById(R.id.header_text)).setText("당겨서 새로 고침");
    }

    @Override
    public void headerRefresh(ViewGroup parent, View header) {
        ((TextView)header.findViewById(R.id.header_text)).setText("새로고침 중");
        // Refreshing header: image hidden, progress shown.
        header.findViewById(R.id.header_img).setVisibility(View.GONE);
        header.findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void headerRelease(ViewGroup parent, View header) {
        TextView headerText = ((TextView)header.findViewById(R.id.header_text));
        // Of the three header methods, only this one checks the text view for null.
        if(headerText != null) {
            headerText.setText("놓아서 새로고침");
        }
    }

    public void setChannels(List<ChannelItem> channels) {
        // A null list is ignored and the current items stay.
        if(channels != null) setItems(channels);
    }

    public void checked(String ChannelCode) {
        lastPlayChannelCode = ChannelCode;
        // Redraws at once so the check icon moves to the new channel.
        notifyDataSetChanged();
    }
    public void checked(ChannelItem channel) {
        checked(channel.getId());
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

    public void setChannelType(String curChannelType) {
        // Does not call notifyDataSetChanged, so the row count and the header row change only on
        // the next refresh.
        this.curChannelType = curChannelType;
    }
    
}
