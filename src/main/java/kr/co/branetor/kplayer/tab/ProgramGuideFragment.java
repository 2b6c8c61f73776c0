/*
 * Shows a list of channels with each one's current programme, filtered by a radio group (all, TV,
 * radio) and an optional favourites toggle. Channels from the fragment arguments or from later
 * updates are split by type into channelMap under "TV" and "RADIO". getChennels then builds the
 * visible list from that map and hands it to CurScheduleAdapter. Row clicks either play a channel
 * or open ChannelGuideActivity, whose result can refresh alarms or start playback. init must run
 * before setChannels or setVisibleChannel, since both touch the adapter and the header text views.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.WebImageView;

public class ProgramGuideFragment extends MainFragment implements View.OnClickListener, CheckableImageButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	public static final String TAG = "program_guide";

	/**
	 * Favourites-only filter; it changes only in the favToggle handler, and only while logged in.
	 */
	boolean fav = false;

	private View v;

	private AlarmList mAlarmList;

	private Channels mChannel;

	private FavoriteChannelList mFavChannels;

	private RadioGroup channelGroup;

	private ListView scheduleListView;

	private CurScheduleAdapter adapter;

	private TextView dateText;

	private TextView standardTimeText;

	/**
	 * Holds one of the VISIBLE_* constants, so that channel updates and the favourites toggle
	 * rebuild the same filter.
	 */
	private int visibleChannelType = 0;
	public static final int VISIBLE_All = 0;
	public static final int VISIBLE_TV = 1;
	public static final int VISIBLE_RADIO = 2;

	/**
	 * Both the "TV" and "RADIO" keys are always present: init seeds empty lists and setChannels
	 * replaces them together, so getChennels can read either key without a null check.
	 */
	private HashMap<String, List<? extends ChannelItem>> channelMap = new HashMap<String, List<? extends ChannelItem>>();

	private static final int REQUEST_CHANNEL_GUIDE = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.program_guide, container, false);
		init();
		return v;
	}

	private void init() {
		try {
			v.findViewById(R.id.menuButton).setOnClickListener(this);
			v.findViewById(R.id.searchButton).setOnClickListener(this);

			scheduleListView = (ListView) v.findViewById(R.id.list);
			channelGroup = (RadioGroup) v.findViewById(R.id.channelGroup);
			channelGroup.setOnCheckedChangeListener(this);
			dateText = (TextView) v.findViewById(R.id.dateText);
			standardTimeText = (TextView) v.findViewById(R.id.standardTimeText);

			// The adapter and text views are bound before setChannels runs, because it writes to
			// standardTimeText and notifies the adapter.
			adapter = new CurScheduleAdapter(getBaseActivity());
			scheduleListView.setAdapter(adapter);

			// The empty seed lists keep getChennels working when the "channels" argument is null,
			// because setChannels leaves the map untouched in that case.
			channelMap.put("TV", new ArrayList<ChannelItem>());
			channelMap.put("RADIO", new ArrayList<ChannelItem>());
			setChannels((Channels) getArguments().get("channels"));
			mAlarmList = (AlarmList) getArguments().getSerializable("alarm_list");

			// setChannels only notifies the adapter, which still holds its old list; this call
			// rebuilds the adapter's list from the fresh map.
			setVisibleChannel(visibleChannelType);
			dateText.setText(getCurDate("yyyy년 MM월 dd일"));
			updateChannelInfomation(true);
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	public void onUpdateChannelInfomation(Channels newChannels, List<ChannelItem> favChannels, 
			FavoriteChannelList favInfo) {
		super.onUpdateChannelInfomation(newChannels, favChannels, favInfo);
		mFavChannels = favInfo;
		setChannels(newChannels);
		// As in init, re-splitting the channels does not change the adapter's list until the
		// filter is applied again.
		setVisibleChannel(visibleChannelType);
	}

	/**
	 * 현재 날짜를 설정된 포맷으로 만들어준다.
	 */
	private String getCurDate(String format) {
		// Takes the instant from KCalendarGetter and formats it with the Korean locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);
		Date curDate = KCalendarGetter.getInstance().getTime();
		String curDateText = dateFormat.format(curDate);
		return curDateText;
	}

	/**
	 * 현재 시간을 시간 포멧으로 만드러준다.
	 */
	private String getCurTime() {
		Calendar c = KCalendarGetter.getInstance();
		// Keeps only the hour and fixes the minutes at zero, so 9:47 gives "09:00".
		String time = String.format("%02d:00", c.get(Calendar.HOUR_OF_DAY));
		return time;
	}

	private void setVisibleChannel(int type) {
		visibleChannelType = type;
		// Uses the current favourites flag, so switching tabs keeps the favourites filter.
		adapter.setChannels(getChennels(visibleChannelType, fav));
	}


	/**
	 * Returns a new list on each call, with TV channels before radio ones; VISIBLE_All falls
	 * through into the radio case after the TV step. With 3 TV and 2 radio channels, VISIBLE_All
	 * gives 5 items, VISIBLE_TV gives 3 and VISIBLE_RADIO gives 2. When favorite is true, only
	 * items whose isFavorite() is true are kept. A type value outside the three constants matches
	 * no case and yields an empty list.
	 */
	private List<? extends ChannelItem> getChennels(int visibleChannel, boolean favorite) {
		List<ChannelItem> visibleList = new ArrayList<ChannelItem>();

		if (favorite) {
			switch (visibleChannel) {
			case VISIBLE_All:
			case VISIBLE_TV:
				List<ChannelItem> tmp = (List<ChannelItem>) channelMap.get("TV");
				for (Object t : tmp.toArray()) {
					ChannelItem ci = (ChannelItem) t;
					if (ci.isFavorite()) {
						visibleList.add(ci);
					}
				}
				// The early return stops the fall-through, so TV mode leaves out radio channels.
				if (visibleChannel == VISIBLE_TV) {
					return visibleList;
				}
			case VISIBLE_RADIO:
				tmp = (List<ChannelItem>) channelMap.get("RADIO");
				for (Object t : tmp.toArray()) {
					ChannelItem ci = (ChannelItem) t;
					if (ci.isFavorite()) {
						visibleList.add(ci);
					}
				}
				break;
			}
		} else {
			switch (visibleChannel) {
			case VISIBLE_All:
			case VISIBLE_TV:
				visibleList.addAll(channelMap.get("TV"));
				if (visibleChannel == VISIBLE_TV) {
					return visibleList;
				}
			case VISIBLE_RADIO:
				visibleList.addAll(channelMap.get("RADIO"));
				break;
			}
		}
		return visibleList;
	}

	/**
	 * Sorts the items by getChannelType(); types other than "RADIO" and "TV" are dropped. mChannel
	 * is replaced even when it is null or has no item list, but the map, the time label and the
	 * adapter are then left as they were.
	 */
	public void setChannels(Channels channels) {
		mChannel = channels;

		List<ChannelItem> tvChannels = new ArrayList<ChannelItem>();
		List<ChannelItem> radioChannels = new ArrayList<ChannelItem>();
		List<? extends ChannelItem> list = mChannel != null ? mChannel.getChannelItems() : null;
		if (list != null) {
			for (ChannelItem item : list) {
				if ("RADIO".equals(item.getChannelType())) {
					radioChannels.add(item);
				} else { 
					if ("TV".equals(item.getChannelType())) {
						tvChannels.add(item);
					}
				}
			}
			standardTimeText.setText(dateFormat(mChannel.getServerDateTime()));
			channelMap.put("RADIO", radioChannels);
			channelMap.put("TV", tvChannels);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Takes the hour and minute from characters 8 to 11 of the server timestamp: a value whose
	 * characters 8 to 11 are "0930" yields "09:30" followed by program_str2. A null value or one
	 * shorter than 12 characters yields program_str3 alone.
	 */
	private String dateFormat(String serverDateTime) {
		String tmp = "";

		if (serverDateTime != null && serverDateTime.length() >= 12) {
			tmp = tmp.concat(serverDateTime.substring(8, 10)).concat(":");
			tmp = tmp.concat(serverDateTime.substring(10, 12));
			tmp = tmp.concat(" " + getString(R.string.program_str2));
		} else {
			tmp = tmp.concat(getString(R.string.program_str3));
		}
		return tmp;
	}

	/**
	 * Maps the radio button ids to a visible type; any other id leaves the filter unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.all_ch:
			setVisibleChannel(VISIBLE_All);
			break;
		case R.id.tv_ch:
			setVisibleChannel(VISIBLE_TV);
			break;
		case R.id.radio_ch:
			setVisibleChannel(VISIBLE_RADIO);
			break;

		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.menuButton:
				getMainActivity().setMenuVisiblity(true);
				break;
			case R.id.searchButton:
				Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
				// Started through the activity rather than this fragment, and request code 2834 is
				// not handled by this fragment's onActivityResult, which checks only
				// REQUEST_CHANNEL_GUIDE.
				getBaseActivity().startActivityForResult(intent, 2834);
				break;
			case R.id.channelImage:
				// The row position that getView stored as the view's tag selects the channel to
				// play.
				playChannel(adapter.getItem((Integer) v.getTag()));
				break;
			case R.id.channel_layout:
				// Passes the whole channel set, the tapped item and the alarm list; the guide's
				// answer comes back in onActivityResult under REQUEST_CHANNEL_GUIDE.
				Intent guideIntent = new Intent(getBaseActivity(), ChannelGuideActivity.class);
				ChannelItem item = adapter.getItem((Integer) v.getTag());
				guideIntent.putExtra("mChannel", mChannel);
				guideIntent.putExtra("curChannelItem", item);

				guideIntent.putExtra("alarmList", mAlarmList);
				startActivityForResult(guideIntent, REQUEST_CHANNEL_GUIDE);
				break;
			}
		} catch (Exception e) {

		}
	}


	@Override
	public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked) {
		try {
			switch (buttonView.getId()) {
			case R.id.favToggle:

				// The favourites filter needs a login; without one the toggle is switched back
				// off, a login dialog is shown and fav stays unchanged.
				if (getLoginManager().isLogin()) {
					fav = isChecked;
					adapter.setChannels(getChennels(visibleChannelType, fav));
				} else {
					buttonView.setChecked(false);
					showLoginDialog(null);
				}

				break;
			}
		} catch (BaseFragment.NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	/**
	 * Renders one row per channel from the list given to setChannels, and routes row and logo
	 * clicks to the fragment's onClick with the row position as the tag.
	 */
	class CurScheduleAdapter extends BaseAdapter implements CheckableImageButton.OnCheckedChangeListener {

		private LayoutInflater inflater;

		private List<? extends ChannelItem> chList;

		public CurScheduleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			chList = new ArrayList<ChannelItem>();
		}
		
		public void setChannels(List<? extends ChannelItem> list) {
			chList.clear();
			// The new list is kept by reference, not copied.
			chList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return chList.size();
		}

		@Override
		public ChannelItem getItem(int position) {
			return chList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.program_guide_list_item, parent, false);
			}

			ChannelItem item = getItem(position);
			View v = convertView.findViewById(R.id.channel_layout);
			// Tags are reset on every bind because a recycled row still carries the position of
			// the item it showed before.
			v.setTag(position);
			v.setOnClickListener(ProgramGuideFragment.this);
			WebImageView i = (WebImageView) convertView.findViewById(R.id.channelImage);
			i.setURL(item.getChannelImageUrl());
			i.setTag(position);
			i.setOnClickListener(ProgramGuideFragment.this);
			TextView startTime = (TextView) convertView.findViewById(R.id.timeText);
			TextView title = (TextView) convertView.findViewById(R.id.programTitle);
			// Without a current episode the start time is blanked and a placeholder title is
			// shown, so a recycled row keeps no stale text.
			if (item.getCurrentEpisode() != null) {
				startTime.setText(KTextUtils.timeFormat(item
						.getCurrentEpisode().getServiceStartTime()));
				title.setText(item.getCurrentEpisode().getProgramTitle());
			} else {
				startTime.setText("");
				title.setText(R.string.no_program_info);
			}

			return convertView;
		}

		@Override
		public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked) {
			try {
				// Expects the button's tag to hold the ChannelItem. Checking adds it as a
				// favourite and unchecking removes it by id; without a login the check is undone
				// after the login dialog is shown.
				ChannelItem item = (ChannelItem) buttonView.getTag();
				String channelCode = item.getId();
				String channelName = item.getChannelName();
				String channelImage = item.getChannelImageUrl();
				if (getLoginManager().isLogin()) {
					if (isChecked) {
						createFavChannel(channelCode, channelName, channelImage);
					} else {
						deleteFavChannel(channelCode);
					}
				} else {
					showLoginDialog(null);
					buttonView.setChecked(false);
				}
			} catch (Exception e) {

			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			switch (requestCode) {
			case REQUEST_CHANNEL_GUIDE:
				if (resultCode == Activity.RESULT_OK) {
					// need_update asks the main activity to reload alarms; player_data, if
					// present, is played as a live channel or as an on-demand episode depending on
					// its runtime type.
					boolean b = data.getBooleanExtra("need_update", false);
					if (b) {
						getMainActivity().updateAlarmList();
					}
					PlayerData pData = (PlayerData) data.getSerializableExtra("player_data");
					if (pData != null) {
						if (pData instanceof ChannelItem) {
							getMainActivity().playChannel((ChannelItem) pData);
						} else if (pData instanceof Episode) {
							getMainActivity().playOnDemand((Episode) pData);
						}
					}
				}
				break;
			}
		} catch (Exception e) {

		}
	}

}
