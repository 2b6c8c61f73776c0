/*
 * Shows one day's guide for every channel in mChannels as a grid of channel rows and one-hour
 * columns, and turns taps on it into playback or alarm actions. Every reload goes through EPGTask:
 * it clears the schedule, map and adapter on the main thread, fetches the day named by mDate and
 * bins it by channel and hour in the background, then attaches a CustomEpgAdapter and scrolls to
 * the current hour. setDate must therefore run before a reload. Day moves stay within
 * AppEnvironment's catch-up limits, and alarm actions need a login and an alarm list, which
 * GetAlarmTask fetches on demand.
 */
package kr.co.branetor.kplayer.tab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.dto.ScheduleList;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.BaseEPGAdapter;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.ElectronicProgramGuideView;
import kr.co.branetor.kplayer.view.MultiDirectionScrollView;
import kr.co.branetor.kplayer.view.OnScrollListener;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * EPG(전자 방송 편성표) <br>
 * 방송하는 전체 채널과 시간대에 대한 편성표 <br>
 */
public class EPGFragment extends MainFragment implements OnScrollListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, CheckableImageButton.OnCheckedChangeListener {

	static final public String TAG = "EPGFragment";

	// scroll을 이동시키기 위한 핸들러 meassge.what 약속
	static final int SCROLL_TO = 1;
	static public final String EXTRA_CHANNEL_LIST = "channels";
	/**
	 * Bundle keys used both for the fragment arguments and for the saved state; the favourite list
	 * and alarm list travel under the literal keys "fav_channels" and "alarm_list" instead.
	 */
	static public final String EXTRA_PARSED_FAV_LIST = "parsed_fav_ch";

	/**
	 * Layout sizes in pixels; these defaults hold only until onCreateView replaces each one with
	 * its dimension resource, and the adapter computes all grid geometry from these fields.
	 */
	private int TIME_INTERVAL_PER_60_MINS = 417;
	private int DIVIDER_WIDTH = 1; // epg 라인 용
	private int DIVIDER_HEIGHT = 1; // epg 라인 용
	private int CHANNEL_VIEW_WIDTH = 142;
	private int CHANNEL_VIEW_HEIGHT = 72;
	private int PROGRAM_HEIGHT = 35;
	private int TIME_VIEW_HEIGHT = 72;
	private int TIME_VIEW_ONAIR_HEIGHT = 92;
	/**
	 * Channel list whose ids EPGTask requests and whose order fixes the map's row order;
	 * askPlayChannel also looks channels up in it by code.
	 */
	private Channels mChannels;
	private FavoriteChannelList mFavChannelList;
	/**
	 * Favourite channels handed to each new adapter; restore casts it to ArrayList, which is why
	 * onSaveInstanceState stores an ArrayList copy.
	 */
	private List<ChannelItem> mParsedFavChannelList;
	/**
	 * Shown day as yyyyMMdd, assigned only by setDate; it stays null until the first load, when
	 * EPGTask.onPreExecute picks a default.
	 */
	private String mDate;
	private String mDateText;

	/**
	 * Day schedule of the last load; cleared at the start of each reload and set again once the
	 * fetch returns.
	 */
	private ScheduleList mSchedule;

	/**
	 * Cells indexed [channel row][hour slot], each holding the items placed in that hour; rows
	 * follow mAllScheduleChannels and slot 0 is the schedule's minimum start hour.
	 */
	private ArrayList<ScheduleItem>[][] mAllScheduleMap;
	/**
	 * Channel list the map's rows were built from, kept so the adapter can be rebuilt with
	 * matching rows.
	 */
	private List<ChannelItem> mAllScheduleChannels;

	/**
	 * Adapter of the current load; null from a reload's start until doInBackground finishes and
	 * after a failed load, so every caller checks it first.
	 */
	BaseEPGAdapter mAllAdapter;

	// Views
	TextView dateText;
	TextView standardTimeText;
	ElectronicProgramGuideView epgView;
	LinearLayout progressLayout;
	ProgressBar progress;
	TextView progressMessage;
	RadioGroup channelGroup;
	private View curTimeButton;
	
	/**
	 * Channel type filter passed together with mFav to setChannelType; null selects all channels.
	 */
	String mType = null;
	/**
	 * Alarms of the logged-in user; null until supplied by the arguments or fetched by
	 * GetAlarmTask, and replaced by the list each alarm task returns.
	 */
	private AlarmList mAlarmList;
	/**
	 * Whether only favourites are shown; it is changed only while a user is logged in.
	 */
	private boolean mFav = false;
	
	// 스크롤을 이동시켜 주는 활동(action)을 메인 Loop 에서 실행시키기 위해 사용하는 핸들러
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SCROLL_TO:
				// Raised around the scroll call so onScrollChanged returns early for events
				// delivered during it.
				requestSent = true;
				int x = msg.arg1;
				int y = msg.arg2;
				epgView.smoothScrollTo(x, y);
				requestSent = false;
				break;
			}
		}
	};
	/**
	 * Read by onScrollChanged; set only inside the SCROLL_TO case of mHandler.
	 */
	boolean requestSent = false;

	public EPGFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.activity_epg, container, false);
		// Sizes are read before any adapter is built, because every view param the adapter returns
		// is derived from these fields.
		TIME_INTERVAL_PER_60_MINS = getResources().getDimensionPixelSize(R.dimen.epg_time_interval);
		DIVIDER_WIDTH = getResources().getDimensionPixelSize(R.dimen.epg_divider_width);
		DIVIDER_HEIGHT = getResources().getDimensionPixelSize(R.dimen.epg_divider_height);
		CHANNEL_VIEW_WIDTH = getResources().getDimensionPixelSize(R.dimen.epg_channel_view_width);
		CHANNEL_VIEW_HEIGHT = getResources().getDimensionPixelSize(R.dimen.epg_channel_view_height);
		PROGRAM_HEIGHT = getResources().getDimensionPixelSize(R.dimen.epg_program_height);
		TIME_VIEW_HEIGHT = getResources().getDimensionPixelSize(R.dimen.epg_time_view_height);
		TIME_VIEW_ONAIR_HEIGHT = getResources().getDimensionPixelSize(R.dimen.epg_time_view_onair_height);
		
		v.findViewById(R.id.pre).setOnClickListener(this);
		v.findViewById(R.id.next).setOnClickListener(this);
		v.findViewById(R.id.datePick).setOnClickListener(this);
		v.findViewById(R.id.searchButton).setOnClickListener(this);
		curTimeButton = v.findViewById(R.id.curTimeButton);
		curTimeButton.setOnClickListener(this);
		v.findViewById(R.id.prevTimeBtn).setOnClickListener(this);
		v.findViewById(R.id.nextTimeBtn).setOnClickListener(this);
		dateText = (TextView) v.findViewById(R.id.dateText);
		standardTimeText = (TextView) v.findViewById(R.id.standardTimeText);
		epgView = (ElectronicProgramGuideView) v.findViewById(R.id.epgView);
		epgView.setOnScrollListener(this);
		epgView.setType(1);
		progressLayout = (LinearLayout) v.findViewById(R.id.progressLayout);
		progress = (ProgressBar) v.findViewById(R.id.progress);
		progressMessage = (TextView) v.findViewById(R.id.progressMessage);
		channelGroup = (RadioGroup) v.findViewById(R.id.channelGroup);
		channelGroup.setOnCheckedChangeListener(this);
		
		AppEnvironment ae;
		List<Config.MenuControl> menuControl;
		// Hides the country and theme filters when the live menu's matching submenu is not marked
		// "on"; a NullPointerException from missing config ends the scan and keeps whichever
		// buttons remain.
		try {
			ae = AppEnvironmentFactory.getDefaultEnvironment();
			menuControl = ae.getMenuControl();
			for (Config.MenuControl menu : menuControl) {
				if(TextUtils.equals(getString(R.string.main_menu_live), menu.getCode())){
					if(menu.getSubmenu() != null && menu.getSubmenu().size() > 0){
						for(Config.Submenu subMenu : menu.getSubmenu()){
							if(TextUtils.equals(getString(R.string.main_menu_live_country), subMenu.getCode())){
								if(!"on".equals(subMenu.getUse())){
									channelGroup.removeView(v.findViewById(R.id.country_ch));
								}
							}
							else if(TextUtils.equals(getString(R.string.sub_menu_live_theme), subMenu.getCode())){
								if(!"on".equals(subMenu.getUse())){
									channelGroup.removeView(v.findViewById(R.id.theme_ch));
								}
							}
						}
					}
				}
			}
		} catch (NullPointerException e) {
		}
		
		// Both branches hide the grid and start a fresh EPGTask; the schedule and map written by
		// onSaveInstanceState are not read back, so the day is fetched again.
		if (savedInstanceState != null) {
			hideEPG();
			mChannels = (Channels)savedInstanceState.getSerializable(EXTRA_CHANNEL_LIST);
			mFavChannelList = (FavoriteChannelList)savedInstanceState.getSerializable("fav_channels");
			mParsedFavChannelList = (ArrayList<ChannelItem>)savedInstanceState.getSerializable(EXTRA_PARSED_FAV_LIST);
			mAlarmList = (AlarmList)savedInstanceState.getSerializable("alarm_list");
			String savedDate = savedInstanceState.getString("mDate");
			if (savedDate != null) {
				// Restoring the day here stops EPGTask.onPreExecute from falling back to today,
				// since it only picks a default while mDate is null.
				setDate(dateTextToCalendar(savedDate));
			}
			new EPGTask().execute();
		} else {
			hideEPG();
			// The arguments must carry the channel list; EPGTask reads mChannels in the background
			// and reports failure if it is missing.
			mChannels = (Channels) getArguments().getSerializable(EXTRA_CHANNEL_LIST);
			mFavChannelList = (FavoriteChannelList) getArguments().getSerializable("fav_channels");
			mParsedFavChannelList = (ArrayList<ChannelItem>) getArguments().getSerializable(EXTRA_PARSED_FAV_LIST);
			mAlarmList = (AlarmList) getArguments().getSerializable("alarm_list");
			new EPGTask().execute();
		}
		return v;
	}

	@Override
	public void onUpdateChannelInfomation(Channels newChannels, List<ChannelItem> favChannels, FavoriteChannelList favInfo) {
		super.onUpdateChannelInfomation(newChannels, favChannels, favInfo);
		mChannels = newChannels;
		mParsedFavChannelList = favChannels;
		mFavChannelList = favInfo;
		// Rebuilt only once a guide is loaded, and the current schedule map is reused without
		// refetching, with the channel list its rows were built for. The channel filter is
		// reapplied to the new adapter.
		if(mAllScheduleMap != null){
			try {
				// A NotAttachedException from getBaseActivity leaves the previous adapter on
				// screen.
				mAllAdapter = new CustomEpgAdapter(getBaseActivity(), mSchedule, mAllScheduleMap, mAllScheduleChannels, favChannels);
				mAllAdapter.setChannelType(mType, mFav);
				epgView.setAdapter(mAllAdapter);
			} catch (NotAttachedException e) {
			}
		}

	}

	/**
	 * Swaps the grid in for the progress layout; EPGTask calls it after each load that is not
	 * cancelled, on success and on failure.
	 */
	private void showEPG() {
		epgView.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}

	private void hideEPG() {
		epgView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_CHANNEL_LIST, mChannels);
		outState.putSerializable("fav_channels", mFavChannelList);
		// Stored as an ArrayList copy so the casts in onCreateView match on restore.
		outState.putSerializable(EXTRA_PARSED_FAV_LIST, mParsedFavChannelList == null ? null : new ArrayList<ChannelItem>(mParsedFavChannelList));
		outState.putSerializable("alarm_list", mAlarmList);
		outState.putSerializable("mSchedule", mSchedule);
		outState.putSerializable("mScheduleMap", mAllScheduleMap);
		// mDate may still be null if no load has started; restore then skips setDate.
		outState.putString("mDate", mDate);
	}

	private String getDateFromCalendar(Calendar c) {
		// Month gets + 1 because Calendar months start at 0, so month index 0 is written as "01".
		return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private String timeFormat(String serverDateTime) {
		String tmp = "";
		// Expects a yyyyMMddHHmmss string: characters 8-10 are the hour and 10-12 the minutes, so
		// a value ending in 143005 yields "14:30 " followed by the program_str2 text; null or
		// shorter input yields only program_str3.
		if (serverDateTime != null && serverDateTime.length() >= 12) {
			tmp = tmp.concat(serverDateTime.substring(8, 10)).concat(":");
			tmp = tmp.concat(serverDateTime.substring(10, 12));
			tmp = tmp.concat(" " + getString(R.string.program_str2));
		} else {
			tmp = tmp.concat(getString(R.string.program_str3));
		}
		return tmp;
	}

	private void playEpisode(ScheduleItem schedule) throws NotAttachedException{
		// On-demand play is offered only when the item reports an essence and its channel code is
		// not "history1500"; every other case shows the update notice.
		if (schedule.hasEssense()&&!schedule.getChannelCode().equals("history1500")) {
			downLoadEpisodeInfoAndPlay(schedule);
		} else {
			showPlayErrorDialog();
		}
	}

	private void showPlayErrorDialog() throws NotAttachedException {
		getBaseActivity().showFailDialog(getString(R.string.play_od_in_updating), "showPlayErrorDialog");
	}

	private void downLoadEpisodeInfoAndPlay(ScheduleItem item) throws NotAttachedException {
		// Only the schedule id goes forward; the confirmation dialog hands it to
		// playOnDemandWithId when OK is pressed.
		askPlayEpisodeWithId(item.getId());
	}
	
	
	private void askPlayEpisodeWithId(final String id) throws NotAttachedException {
		// The negative button's null listener just closes the dialog; if the fragment detaches
		// before OK is pressed, the play request is dropped.
		new KAlertDialog.Builder(getBaseActivity())
		.setTitle(R.string.app_name)
		.setMessage(R.string.my_k_ask_play_od)
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					getMainActivity().playOnDemandWithId(id);
				} catch (NotAttachedException e) {
				}
			}
		}).show(getChildFragmentManager(), "ask_play_episode");
	}

	
	private void askPlayEpisode(final Episode e) throws NotAttachedException {
		// Same confirmation as askPlayEpisodeWithId but with a fetched Episode, as
		// DownloadEpisodeInfoAndPlayTask supplies.
		new KAlertDialog.Builder(getBaseActivity())
		.setTitle(R.string.app_name)
		.setMessage(R.string.my_k_ask_play_od)
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					getMainActivity().playOnDemand(e);
				} catch (NotAttachedException e1) {
				}
			}
		}).show(getChildFragmentManager(), "ask_play_episode");
	}
	
	/**
	 * EPG 편성표에서 방송 중인 항목 선택 시 채널 재생 여부 물음
	 * 
	 * @param channelCode
	 * @throws NotAttachedException
	 */
	private void askPlayChannel(final String channelCode) throws NotAttachedException {
		new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name).setMessage(getString(R.string.epg_str3))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The channel is looked up by code at click time, in whatever list
							// mChannels holds by then.
							getMainActivity().playChannel(mChannels.getChannelByCode(channelCode));
						} catch (NotAttachedException e) {
						}
					}
				}).setNegativeButton(android.R.string.no, null).show(getChildFragmentManager(), "ask_create_alarm");
	}

	/**
	 * 알람 체크
	 * 
	 * 
	 * @param schedule
	 */
	private void checkAlarm(final ScheduleItem schedule) {
		// An alarm matches on channel code, service date and service start time. mAlarmList must
		// be non-null here; clickItem fetches it first when it is missing.
		Alarm alram = mAlarmList.getRegisteredItem(schedule.getChannelCode(), schedule.getServiceDate(), schedule.getServiceStartTime());
		// Any failure while opening either dialog, such as detachment, is dropped and no dialog
		// appears.
		try {
			if (alram != null) {
				askDeleteAlarm(alram);
			} else {
				askCreateAlarm(schedule);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 알람 삭제 여부 물음
	 * 
	 * @param alram
	 * @throws NotAttachedException
	 */
	private void askDeleteAlarm(final Alarm alram) throws NotAttachedException {
		new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name).setMessage(getString(R.string.epg_str4))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion is by the alarm's server id; the task replaces mAlarmList with
						// the list it gets back.
						String alarmId = alram.getId();
						try {
							new DeleteAlarmTask().execute(alarmId);
						} catch (Exception e) {
						}
					}
				}).setNegativeButton(android.R.string.no, null).show(getChildFragmentManager(), "ask_create_alarm");
	}

	/**
	 * 알람 등록 여부 물음.
	 * 
	 * @param schedule
	 * @throws NotAttachedException
	 */
	private void askCreateAlarm(final ScheduleItem schedule) throws NotAttachedException {
		new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name)
				.setMessage(getString(R.string.ask_create_alarm, schedule.getProgrammingTableTitle()))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The schedule item itself is the task parameter, from which
						// CreateAlarmTask builds every alarm field.
						new CreateAlarmTask().execute(schedule);
					}
				}).setNegativeButton(android.R.string.no, null).show(getChildFragmentManager(), "ask_create_alarm");
	}

	private int getWidthByTimeInterval(int dHour, int dMins) {
		// Ten pixels per minute; the minute difference may be negative, so 1 hour and -15 minutes
		// gives (60 - 15) * 10 = 450.
		int intervalMins = (dHour * 60) + dMins;
		return intervalMins * 10;
	}

	private int getLocationFromTime(String startTime, String time) {
		// Both arguments are HHmm strings and the result is the horizontal offset of time from
		// startTime: "0500" to "0630" is 90 minutes, so 900 pixels.
		int minHour = Integer.parseInt(startTime.substring(0, 2));
		int minMins = Integer.parseInt(startTime.substring(2, 4));
		int hour = Integer.parseInt(time.substring(0, 2));
		int mins = Integer.parseInt(time.substring(2, 4));
		int intervalFromStart = getWidthByTimeInterval(hour - minHour, mins - minMins);
		return intervalFromStart;
	}

	@Override
	public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
		if (requestSent)
			return;

		view.isShown();
	}

	/**
	 * Times past 24 hours belong to the next calendar day, so "2630" on a given date becomes 02:30
	 * the day after. If parsing fails, the fields not yet set, including seconds and
	 * milliseconds, keep the current clock values.
	 */
	private Calendar dateAndTimeTextToCalendar(String date, String time) {
		Calendar c = KCalendarGetter.getInstance();
		try {
			c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
			int hour = Integer.parseInt(time.substring(0, 2));
			// Hour 24 itself skips this branch and is set as it is; only 25 and later are reduced
			// and moved to the next day.
			if (hour > 24) {
				hour = hour % 24;
				c.add(Calendar.DAY_OF_MONTH, 1);
			}

			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		} catch (Exception e) {
		}
		return c;
	}

	private Calendar getToday() {
		// A new Calendar on each call, so callers may add days or set fields without affecting one
		// another.
		Calendar today = KCalendarGetter.getInstance();
		return today;
	}

	/**
	 * 다음 날
	 */
	private void next() {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		Calendar standardDate = getToday();
		// The latest allowed day is today + catchUpAfter - 1. With a value of 7, the last
		// reachable day is today + 6, up to its last millisecond.
		standardDate.add(Calendar.DAY_OF_MONTH, ae.getVodTimeTableCatchUpAfter() - 1);
		standardDate.set(Calendar.HOUR_OF_DAY, 23);
		standardDate.set(Calendar.MINUTE, 59);
		standardDate.set(Calendar.SECOND, 59);
		standardDate.set(Calendar.MILLISECOND, 999);
		String date = mDate;
		// The shown day's calendar keeps the current time of day, since dateTextToCalendar sets
		// only the date fields.
		Calendar c = dateTextToCalendar(date);
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Moving past the latest allowed day shows a notice and keeps the current day and grid.
		if (c.after(standardDate)) {
			showNoMoreMove();
		} else {
			setDate(c);
			downloadSchedule();
		}
	}
	
	/**
	 * Updates only the day field and its label; callers start the reload themselves with
	 * downloadSchedule.
	 */
	private void setDate(Calendar c){
		mDate = parseDate("yyyyMMdd", c) ;
		mDateText = KTextUtils.dateFormat(mDate, "0000");
		dateText.setText(mDateText);	
	}
	
	private String parseDate(String format, Calendar c){
		// A new formatter is made per call; the fixed Locale.KOREA keeps the output digits
		// independent of the device locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);
		Date curDate = c.getTime();
		String curDateText = dateFormat.format(curDate);
		return curDateText ;
	}

	private void showNoMoreMove() {
		// If the fragment is detached, no notice is shown.
		try {
			new KAlertDialog.Builder(getBaseActivity())
			.setTitle(R.string.app_name).setMessage(R.string.date_pick_no_more_move)
					.setPositiveButton(android.R.string.yes, null).show(getChildFragmentManager(), "showNoMoreMove");
		} catch (NotAttachedException e) {
		}
	}

	private Calendar dateTextToCalendar(String date) {
		// Only year, month and day are set; hour, minute, second and millisecond keep the current
		// clock, and unparsable input leaves the whole calendar at now.
		Calendar c = KCalendarGetter.getInstance();
		try {
			c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * 이전 날
	 */
	private void pre() {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		String date = mDate;
		Calendar c = dateTextToCalendar(date);
		// The candidate day keeps the current time of day, so any moment on the earliest allowed
		// day passes the check below.
		c.add(Calendar.DAY_OF_MONTH, -1);

		Calendar standardDate = getToday();
		// The earliest allowed day is today - catchUpBefore, from the start of that day.
		standardDate.add(Calendar.DAY_OF_MONTH, -ae.getVodTimeTableCatchUpBefore());
		standardDate.set(Calendar.HOUR_OF_DAY, 0);
		standardDate.set(Calendar.MINUTE, 0);
		standardDate.set(Calendar.SECOND, 0);
		standardDate.set(Calendar.MILLISECOND, 0);
		// Before the earliest allowed day the notice is shown and nothing reloads.
		if (c.before(standardDate)) {
			showNoMoreMove();
		} else {
			setDate(c);
			downloadSchedule();
		}
	}

	private void downloadSchedule() {
		// Hides the grid first; the task then clears the old adapter and map before it fetches.
		hideEPG();
		new EPGTask().execute();
	}

	private int getDialogTheme() {
		// 0 selects the dialog's default theme on releases before Honeycomb; later releases get
		// the holo light theme.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : AlertDialog.THEME_HOLO_LIGHT;
	}

	private void showDatePickerDialog() throws NotAttachedException {
		String date = mDate;
		// The picker opens on the shown day; the calendar's time fields play no part here.
		final Calendar c = dateTextToCalendar(date);
		int theme = getDialogTheme();

		final DatePickerDialog dpd = new DatePickerDialog(getBaseActivity(), theme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// This fresh calendar keeps the current time of day, which setDate drops by
				// formatting only the date.
				Calendar c = KCalendarGetter.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				// Older pickers cannot be limited, so out-of-range picks are ignored silently. The
				// signed day distance must fit the limit on its side. With both limits at 7, a pick
				// 8 days away is dropped.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					Calendar now = KCalendarGetter.getInstance();
					// Whole days between the pick and now, truncated toward zero: a pick 7.5 days
					// ahead gives 7.
					int result = (int) ((c.getTimeInMillis() - now.getTimeInMillis()) / 1000 / 86400);

					AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
					if (result > ae.getVodTimeTableCatchUpAfter() || -result > ae.getVodTimeTableCatchUpBefore())
						return;
				}
				setDate(c);
				downloadSchedule();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
			@Override
			@SuppressLint("NewApi")
			public void show() {
				// Bounds are set after super.show() from today's date: with after = 7 and before =
				// 7, the maximum is today + 7 at 23:59:59 and the minimum today - 7 at 00:00,
				// because adding -after undoes the forward step.
				super.show();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					DatePicker dp = getDatePicker();

					AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
					Calendar c = getToday();
					c.add(Calendar.DAY_OF_MONTH, ae.getVodTimeTableCatchUpAfter());
					c.set(Calendar.HOUR_OF_DAY, 23);
					c.set(Calendar.MINUTE, 59);
					c.set(Calendar.SECOND, 59);
					long maxDate = c.getTimeInMillis();
					c.add(Calendar.DAY_OF_MONTH, -ae.getVodTimeTableCatchUpAfter());
					c.add(Calendar.DAY_OF_MONTH, -ae.getVodTimeTableCatchUpBefore());
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					long minDate = c.getTimeInMillis();

					dp.setMaxDate(maxDate);
					dp.setMinDate(minDate);
				}
			}
		};

		dpd.show();
	}

	@Override
	public void onClick(View v) {
		try {
			// Any exception from a handler, including NotAttachedException, is dropped, so a
			// failed click simply does nothing.
			switch (v.getId()) {
			case R.id.pre:
				pre();
				break;
			case R.id.next:
				next();
				break;
			case R.id.datePick:
				showDatePickerDialog();
				break;
			case R.id.searchButton:

				showSearch();
				break;
			case R.id.curTimeButton:
				// Midnight of the shown day, used to see whether the loaded grid covers the
				// current time.
				Calendar sc = dateAndTimeTextToCalendar(mDate, "0000");
				String end = mAllAdapter != null ? mAllAdapter.getEndTime() : null;
				// 29 is the fallback end hour when there is no adapter or its end time does not
				// parse; an end time of "2600" gives 26.
				int endTime = 29;
				try {
					endTime = Integer.parseInt(end.substring(0, 2));
				} catch (Exception e) {
				}
				// If the loaded grid covers now, it only scrolls; otherwise today's guide is
				// loaded, and that load scrolls to now itself in onPostExecute.
				if(mAllAdapter != null && checkToday(sc, KCalendarGetter.getInstance(), endTime)){
					moveToNow();
				}
				else{
					Calendar c = getToday();
					// Same early-morning rule as EPGTask.onPreExecute, so the button and the first
					// load pick the same day.
					if(c.get(Calendar.HOUR_OF_DAY) < 5){
						c.add(Calendar.DAY_OF_MONTH, -1);
					}
					setDate(c);
					downloadSchedule();
				}
				break;
			case R.id.prevTimeBtn:
				MultiDirectionScrollView pView = epgView.getProgramView();
				// Pages by the visible width minus the channel column: a 1080-pixel view with a
				// 142-pixel column moves 938 pixels.
				pView.smoothScrollTo(pView.getScrollX() - (pView.getWidth() - CHANNEL_VIEW_WIDTH), pView.getScrollY());
				break;
			case R.id.nextTimeBtn:
				MultiDirectionScrollView pView2 = epgView.getProgramView();
				pView2.smoothScrollTo(pView2.getScrollX() + (pView2.getWidth() - CHANNEL_VIEW_WIDTH), pView2.getScrollY());
				break;
			}

		} catch (Exception e) {
		}
	}
	
	private void moveToNow(){
		Calendar sc = dateAndTimeTextToCalendar(mDate, "0000");
		Calendar now = KCalendarGetter.getInstance();
		if(mAllAdapter != null){
			// When the shown day is today, the grid scrolls to the current hour's slot, for
			// example "1400" at 14:25.
			if(sc.get(Calendar.YEAR) == now.get(Calendar.YEAR) && sc.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){
				int time = now.get(Calendar.HOUR_OF_DAY);
				scrollToTime(String.format("%02d00", time));
			}
			now.add(Calendar.DAY_OF_MONTH, -1);
			// When the shown day is yesterday, the current hour is looked up as a past-24 slot: at
			// 01:10 with end hour 29 it scrolls to "2500"; if hour + 24 is not below the end hour,
			// nothing scrolls.
			if(sc.get(Calendar.YEAR) == now.get(Calendar.YEAR) && sc.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){
				String end = mAllAdapter.getEndTime();
				int endTime = 29;
				try {
					endTime = Integer.parseInt(end.substring(0, 2));
				} catch (Exception e) {
				}
				if((now.get(Calendar.HOUR_OF_DAY)+24) < endTime){
					int time = now.get(Calendar.HOUR_OF_DAY) + 24;
					scrollToTime(String.format("%02d00", time));
				}
			}
			now.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	void scrollToTime(String time){
		// The slot index comes from the adapter; each hour slot is TIME_INTERVAL_PER_60_MINS plus
		// one divider wide.
		int pos = mAllAdapter.getTimePositionFromTime(time);
		View prevTimeBtn = epgView.findViewById(R.id.prevTimeBtn);
		View programLayoutScrollView = epgView.findViewById(R.id.programLayoutScrollView);
		int scrollY = 0;
		int prevTimeBtnWidth = 0;
		if (prevTimeBtn != null) {
			prevTimeBtnWidth = prevTimeBtn.getWidth();
		}
		if (programLayoutScrollView != null) {
			scrollY = programLayoutScrollView.getScrollY();
		}
		// Subtracting the previous-hour button's width keeps the slot from sitting under it: with
		// 417, 1, slot 3 and a 40-pixel button, x = 418 * 3 - 40 = 1214. The current vertical
		// scroll is kept.
		int leftMargin = (TIME_INTERVAL_PER_60_MINS + DIVIDER_WIDTH) * pos - prevTimeBtnWidth;
		epgView.smoothScrollTo(leftMargin, scrollY) ;
		epgView.startPostViewAdder();
	}
	
	private boolean checkToday(Calendar sc, Calendar now, int endTime) {
		boolean result = true;
		// True when sc is today, or yesterday while the current hour + 24 is below endTime; at
		// 03:00 with endTime 29, yesterday passes since 27 < 29.
		if(sc.get(Calendar.YEAR) == now.get(Calendar.YEAR) && sc.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){
		}
		else{
			// now is moved back a day for the comparison and forward again below, so the caller's
			// calendar ends on the day it started on.
			now.add(Calendar.DAY_OF_MONTH, -1);
			if(sc.get(Calendar.YEAR) == now.get(Calendar.YEAR) && sc.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){
				if((now.get(Calendar.HOUR_OF_DAY)+24) < endTime){
				}
				else{
					result = false;
				}
			}
			else{
				result = false;
			}
			now.add(Calendar.DAY_OF_MONTH, 1);
		}
		return result;
	}

	private void showSearch() throws NotAttachedException {
		Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
		// Started through the base activity with request code 2834, so the result is delivered to
		// that activity.
		getBaseActivity().startActivityForResult(intent, 2834) ;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids without a case leave mType unchanged. With no adapter yet, the filter is applied
		// when the next load finishes.
		switch (checkedId) {
		case R.id.all_ch:
			mType = null;
			break;
		case R.id.tv_ch:
			mType = "TV";
			break;
		case R.id.radio_ch:
			mType = "RADIO";
			break;
		case R.id.country_ch:
			mType = "COUNTRY";
			break;
		case R.id.theme_ch:
			mType = "THEME";
			break;
		}
		if(mAllAdapter != null)
			mAllAdapter.setChannelType(mType, mFav);
	}

	@Override
	public void onCheckedChanged(CheckableImageButton buttonView, boolean checked) {
		try {
			// Favourite filtering needs a login; otherwise the button is flipped back, mFav stays
			// as it was and the login dialog opens.
			if (getLoginManager() != null && getLoginManager().isLogin()) {
				mFav = checked;
				if(mAllAdapter != null)
					mAllAdapter.setChannelType(mType, mFav);
			} else {
				buttonView.setChecked(!checked);
				showLoginDialog(null);
			}
		} catch (NotAttachedException e) {
			// If the fragment is detached, the toggle is undone as well.
			buttonView.setChecked(!checked);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// In accessibility mode the main activity switches mode and starts its default channel
			// on every resume; the casts require the base activity to be a MainActivity.
			if (MainApp.app.checkAccessibility()) {
				((MainActivity) getBaseActivity()).setAccessibiltyMode(true);
				((MainActivity) getBaseActivity()).defaultChannelPlay(null);
			}
		} catch (NotAttachedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Supplies views and RelativeLayout params for the time header, the channel column and each
	 * channel-hour cell, all sized from the fragment's dimension fields. now is taken once at
	 * construction, so on-air highlighting reflects the time of the last load.
	 */
	class CustomEpgAdapter extends BaseEPGAdapter implements CheckableImageButton.OnCheckedChangeListener  {

		LayoutInflater inflater;
		Calendar now;

		public CustomEpgAdapter(Context mContext, ScheduleList mList, ArrayList<ScheduleItem>[][] scheduleMap, List<ChannelItem> channelList, List<ChannelItem> favChannelList) {
			super(mContext, mList, scheduleMap, channelList, favChannelList);
			inflater = LayoutInflater.from(mContext);
			now = KCalendarGetter.getInstance();
		}

		@Override
		public View getTimeView(int position, String time) {
			// Each header label draws a divider-wide line on its right edge; the drawable is made
			// lazily in onMeasure or onDraw, whichever runs first, and its height stays
			// TIME_VIEW_HEIGHT even on the taller on-air label.
			TextView tv = new TextView(getContext()){
				
				Drawable verticalLineDrawable = null;

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					if(verticalLineDrawable == null){
						verticalLineDrawable = new ColorDrawable(getResources().getColor(R.color.epg_time_line));
					}
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					int width = getMeasuredWidth();
					int height = TIME_VIEW_HEIGHT;
					verticalLineDrawable.setBounds(width-DIVIDER_WIDTH, 0, width, height);
				}
				
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					if(verticalLineDrawable == null){
						verticalLineDrawable = new ColorDrawable(getResources().getColor(R.color.epg_time_line));
					}
					verticalLineDrawable.draw(canvas);
				}
				
			};
			tv.setText(KTextUtils.timeFormat(time));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_xxx_large));

			// The on-air label gets bottom padding equal to its extra height, so the text stays
			// centred in the normal band while getTimeViewParams makes the view
			// TIME_VIEW_ONAIR_HEIGHT tall.
			if (checkCurrentEvent(mDate, getRawTime(position), getRawTime(position+1))) {
				tv.setTextColor(getResources().getColor(R.color.epg_time_line_text));
				tv.setBackgroundResource(R.drawable.img_prog_onair);
				tv.setPadding(0, 0, 0, TIME_VIEW_ONAIR_HEIGHT - TIME_VIEW_HEIGHT);
			} else {
				tv.setTextColor(getResources().getColor(R.color.epg_time_line_text));
				tv.setBackgroundDrawable(null);
				tv.setPadding(0, 0, 0, 0);
			}
			return tv;
		}

		
		/**
		 * Both bounds are strict, so a period starting exactly at now is not current. Times past
		 * 24 resolve to the next day through dateAndTimeTextToCalendar.
		 */
		private boolean checkCurrentEvent(String date, String sTime, String eTime) {
			boolean result = false;
			try {
				Calendar sc = dateAndTimeTextToCalendar(date, sTime);
				Calendar ec = dateAndTimeTextToCalendar(date, eTime);
				if(sc.before(now) && ec.after(now))
					result = true;
			} catch (Exception e) {
				BaseLog.e(e);
			}
			return result;
		}

		private boolean isOnAir(ScheduleItem schedule) {
			// Uses the programming date and times, while alarms match on the service date and
			// start time.
			return checkCurrentEvent(schedule.getProgrammingDate(), schedule.getProgrammingStartTime(), schedule.getProgrammingEndTime());
		}

		@Override
		public View getChannelView(int position, final ChannelItem item) {
			
			// Each channel cell stacks a top line, the channel row with weight 1 and, after the
			// last channel, a closing bottom line; its right edge draws the same kind of divider
			// as the time labels.
			LinearLayout layout = new LinearLayout(getContext()){
				
				Drawable verticalLineDrawable = null;

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					if(verticalLineDrawable == null){
						verticalLineDrawable = new ColorDrawable(getResources().getColor(R.color.epg_line));
					}
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					int width = getMeasuredWidth();
					int height = getMeasuredHeight();
					verticalLineDrawable.setBounds(width-DIVIDER_WIDTH, 0, width, height);
				}
				
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					if(verticalLineDrawable == null){
						verticalLineDrawable = new ColorDrawable(getResources().getColor(R.color.epg_line));
					}
					verticalLineDrawable.draw(canvas);
				}
				
			};
			layout.setBackgroundColor(0xFFEFEFEF);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			View.inflate(getContext(), R.layout.epg_horizontal_line, layout);

			View channel = inflater.inflate(R.layout.epg_channel, layout, false);
			WebImageView img = (WebImageView) channel.findViewById(R.id.chImg);
			img.setLoadingImage(R.drawable.loading_img_type_04);
			
			// Tapping the logo plays that channel directly, without the confirmation
			// askPlayChannel shows.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						getMainActivity().playChannel(item);
					} catch (NotAttachedException e) {

					}
				}
			});

			img.setURL(item.getChannelImageUrl(3));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			layout.addView(channel, params);

			if (getChannelCount() == position + 1) {
				View.inflate(getContext(), R.layout.epg_horizontal_line, layout);
			}

			return layout;
		}

		@Override
		public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked) {
			try {
				// The button's tag must hold the ChannelItem; any exception, including a missing
				// tag, is dropped.
				ChannelItem item = (ChannelItem) buttonView.getTag();
				String channelCode = item.getId();
				String channelName = item.getChannelName();
				String channelImage = item.getChannelImageUrl(3);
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

		@Override
		public android.widget.RelativeLayout.LayoutParams getTimeViewParams(int position) {
			// Each hour label spans an hour plus one divider, shifted right past the channel
			// column: with 417, 1 and 142, slot 2 starts at 418 * 2 + 142 = 978.
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(TIME_INTERVAL_PER_60_MINS + DIVIDER_WIDTH, TIME_VIEW_HEIGHT);
			if (checkCurrentEvent(mDate, getRawTime(position), getRawTime(position+1))) {
				params.height = TIME_VIEW_ONAIR_HEIGHT;
			} else {
				params.height = TIME_VIEW_HEIGHT;
			}
			params.leftMargin = (TIME_INTERVAL_PER_60_MINS + DIVIDER_WIDTH) * position + CHANNEL_VIEW_WIDTH;

			return params;
		}

		@Override
		public android.widget.RelativeLayout.LayoutParams getChannelViewParams(int position) {
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(CHANNEL_VIEW_WIDTH, CHANNEL_VIEW_HEIGHT);
			// Channel cells stack at a fixed height: with 72 pixels, row 3 starts at 216.
			params.topMargin = CHANNEL_VIEW_HEIGHT * position;
			params.rightMargin = DIVIDER_WIDTH;
			return params;
		}

		@Override
		public View getProgramView(int chPos, int prgPos, ScheduleItem item) {
			// A plain button labelled with the episode title; getProgramViewParams gives its size
			// and place.
			Button b = new Button(getContext());
			b.setText(item.getEpisodeTitle());
			return b;
		}

		@Override
		public android.widget.RelativeLayout.LayoutParams getProgramViewParams(int chPos, int prgPos, ScheduleItem item) {
			// Width is the program's duration at ten pixels a minute and the left edge its offset
			// from the adapter's start time: 0930 to 1045 with start 0500 gives 750 wide at 2700.
			int height = CHANNEL_VIEW_HEIGHT;

			String minTime = getStartTime();
			String startTime = item.getProgrammingStartTime();
			String endTime = item.getProgrammingEndTime();
			int startHour = Integer.parseInt(startTime.substring(0, 2));
			int startMin = Integer.parseInt(startTime.substring(2, 4));
			int endHour = Integer.parseInt(endTime.substring(0, 2));
			int endMin = Integer.parseInt(endTime.substring(2, 4));

			int width = getWidthByTimeInterval(endHour - startHour, endMin - startMin);

			int leftMargin = getLocationFromTime(minTime, startTime);

			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
			params.leftMargin = leftMargin;
			return params;
		}

		@Override
		public View getTimePositionProgramView(final int chPos, final int timePos, final List<ScheduleItem> items) {
			// Builds one cell per channel and hour listing every item placed there; any exception
			// while building, such as detachment, returns null instead of a view.
			LinearLayout layout = null;
			try {
				layout = new LinearLayout(getBaseActivity()){
					
					Drawable verticalLineDrawable = null;

					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						if(verticalLineDrawable == null){
							verticalLineDrawable = new ColorDrawable(getResources().getColor(R.color.epg_line));
						}
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
						int width = getMeasuredWidth();
						int height = getMeasuredHeight();
						verticalLineDrawable.setBounds(width-DIVIDER_WIDTH, 0, width, height);
					}
					
					@Override
					protected void onDraw(Canvas canvas) {
						super.onDraw(canvas);
						if(verticalLineDrawable == null){
							verticalLineDrawable = new ColorDrawable(getResources().getColor(R.color.epg_line));
						}

						int width = getMeasuredWidth();
						int height = getMeasuredHeight();
						// 마지막 채널 행은 아래쪽 구분선도 그림
						if(chPos + 1 == getChannelCount()){
							verticalLineDrawable.setBounds(width-DIVIDER_WIDTH, 0, width, height);
							verticalLineDrawable.draw(canvas);
							verticalLineDrawable.setBounds(0, height-DIVIDER_WIDTH, width, height);
							verticalLineDrawable.draw(canvas);
						}
						else{
							verticalLineDrawable.setBounds(width-DIVIDER_WIDTH, 0, width, height);
							verticalLineDrawable.draw(canvas);
						}
					}
					
				};
				// The cell is tinted when its hour contains now, in step with the on-air header
				// label.
				if (checkCurrentEvent(mDate, getRawTime(timePos), getRawTime(timePos+1))) {
					layout.setBackgroundColor(0xFFEFF2F7);
				} else {
					layout.setBackgroundColor(0xFFFFFFFF);
				}
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.LEFT);

				View.inflate(getBaseActivity(), R.layout.epg_horizontal_line, layout);
			
				for (ScheduleItem item : items) {
					String t = getTime(timePos);
					if(!checkVisibleItem(item, items.size(), t)){
						continue;	
					}
					
					TextView btn = new TextView(getBaseActivity());
					btn.setPadding(getResources().getDimensionPixelSize(R.dimen.epg_content_padding),0,getResources().getDimensionPixelSize(R.dimen.epg_content_padding),0);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_content_title));
					// Each row is one line of PROGRAM_HEIGHT showing the service start time
					// followed by the programming table title, each with its own inline style.
					btn.setText(Html.fromHtml("<time style=\"color:#000000;font-weight:bold;\">"+KTextUtils.timeFormat(item.getServiceStartTime()) + "</time> <title style=\"color:#666666;font-weight:bold;\">" + item.getProgrammingTableTitle()+"</title>"));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PROGRAM_HEIGHT);
					btn.setSingleLine(true);
					btn.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
					layout.addView(btn, params);
				}
				
				// The item list is stored as the tag so the click listener reads back exactly the
				// list it must act on.
				layout.setTag(items);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							List<ScheduleItem> items = (List<ScheduleItem>)v.getTag();
							if(items != null){
								// One item acts directly; several open a chooser whose rows show
								// each item's toString; an empty list does nothing.
								if(items.size() == 1){
									ScheduleItem item = items.get(0) ;
									clickItem(item) ;
								}
								else if(items.size() > 1){
									ListAdapter adapter = new ArrayAdapter<ScheduleItem>(getBaseActivity(), R.layout.default_spinner_item, items);
									KAlertDialog.Builder dialog = new KAlertDialog.Builder(getBaseActivity())
									.setTitle(getString(R.string.epg_str2))
									.setAdapter(adapter, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ScheduleItem item = items.get(which);
											clickItem(item);
										}
									});
									dialog.show(getChildFragmentManager(), "select_schedule");

								}
							}
						} catch (NotAttachedException e) {
							
						}
					}
				});
			} catch (Exception e) {
				return null;
			}
			return layout;
		}
		
		public void clickItem(ScheduleItem item) {
			try {
				if (item != null) {
					// The action is chosen by time: a future start leads to the alarm flow, which
					// needs a login and fetches the alarm list first when none is held; an on-air
					// item asks to play its channel; anything else goes to on-demand playback.
					// Exceptions are dropped.
					if (isAfterNow(item)) {
						if (getLoginManager().isLogin()) {
							if (mAlarmList == null) {
								getAlarmListAndProcessed(item);
							} else {
								checkAlarm(item);
							}
						} else {
							showLoginDialog(null);
						}
					} else if (isOnAir(item)) {
						askPlayChannel(item.getChannelCode());
					} else {
						playEpisode(item);
					}
				}
			} catch (Exception e) {
			}
		}

		private void getAlarmListAndProcessed(ScheduleItem schedule) {
			GetAlarmTask task = new GetAlarmTask();
			// The schedule rides on the task so its onPostExecute can continue with checkAlarm.
			task.schedule = schedule;
			task.execute();
		}

		private boolean isAfterNow(ScheduleItem schedule) {
			String pDate = schedule.getProgrammingDate();
			String pTime = schedule.getProgrammingStartTime();
			
			// Only a start strictly after now counts as future; an item starting exactly now also
			// fails isOnAir's strict check and goes to playEpisode.
			Calendar pCal = dateAndTimeTextToCalendar(pDate, pTime);
			Calendar today = getToday();
			return pCal.after(today);
		}

		private boolean checkVisibleItem(ScheduleItem item, int size, String t) {
			return true;
		}

		@Override
		public android.widget.RelativeLayout.LayoutParams getTimePositionProgramViewParams(int chPos, int timePos, List<ScheduleItem> items) {
			int size = items.size();
			// Cells are at least two program rows tall: 3 items at 35 pixels give 35 * 3 + 1 =
			// 106. Unlike the time header, the left margin here does not add the channel column
			// width.
			if(size < 2) size = 2;
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(TIME_INTERVAL_PER_60_MINS + DIVIDER_WIDTH, PROGRAM_HEIGHT * size + DIVIDER_HEIGHT);

			params.leftMargin = (TIME_INTERVAL_PER_60_MINS + DIVIDER_WIDTH) * timePos;

			return params;
		}

		/**
		 * 해당 채널의 해당 시간대의 스케줄 아이템이 여러개일 경우 모두 표시하기 위한 공간 확보.
		 * @param position
		 * @param items
		 * @return
		 */
		@Override
		public android.widget.RelativeLayout.LayoutParams getTimePositionChannelViewParams(int position, List<ScheduleItem>[] items) {
			// The row takes the height of its fullest cell, at least two program rows: cell sizes
			// 1, 3 and 0 give 3 rows, so 106 pixels at 35; an empty array stays at the minimum of
			// 2.
			int max = Integer.MIN_VALUE;
			for(List<ScheduleItem> l : items){
				if(max < l.size())
					max = l.size();
			}
			
			if(max < 2) max = 2;
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(CHANNEL_VIEW_WIDTH, PROGRAM_HEIGHT * max + DIVIDER_HEIGHT);
			return params;
		}
	}

	

	/**
	 * Reloads the guide for mDate: onPreExecute and onPostExecute touch views on the main thread,
	 * while doInBackground makes the request and builds the map and adapter. Result code 0 means
	 * success and 1 failure, with any exception turned into 1.
	 */
	class EPGTask extends AsyncTask<Void, Void, HttpResultDTO<Void>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no shown day yet, today is used, or the day before when the hour is below 5.
			if (mDate == null) {
				Calendar c = getToday();
				if(c.get(Calendar.HOUR_OF_DAY) < 5){
					c.add(Calendar.DAY_OF_MONTH, -1);
				}
				setDate(c);
			}
			// State is cleared before fetching, so while a load runs mAllAdapter is null and
			// callers such as onCheckedChanged skip it.
			mAllScheduleMap = null;
			mSchedule = null;
			epgView.clearViews();
			mAllAdapter = null;
		}

		@Override
		protected HttpResultDTO<Void> doInBackground(Void... params) {
            try {
                DataGetter dg = getDataGetter();
                AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
                Gson mGson = new Gson();

                StringBuilder sb = new StringBuilder();
                // Channel ids are joined with single spaces, so ids A, B and C are sent as "A B
                // C".
                Object[] array = mChannels.getChannelItems().toArray();
                for (int i = 0; i < array.length; i++) {
                    ChannelItem item = (ChannelItem) array[i];
                    sb.append(item.getId());
                    if (i != array.length - 1) {
                        sb.append(" ");
                    }
                }
                // The whole day for every listed channel comes back in one request; its object
                // must be non-null, since the min and max times are read from it next.
                HttpResultDTO<ScheduleList> schedule = dg.getAllDaySchedule(mDate, sb.toString());
                mSchedule = schedule.getObject();
                List<ChannelItem> allChList = (List<ChannelItem>) mChannels.getChannelItems();
                int allChSize = allChList.size();

                String minTime = mSchedule.getMinStartTime();
                String maxTime = mSchedule.getMaxEndTime();

                int minHour = Integer.parseInt(minTime.substring(0, 2));
                int minMins = Integer.parseInt(minTime.substring(2, 4));
                int maxHour = Integer.parseInt(maxTime.substring(0, 2));
                int maxMins = Integer.parseInt(maxTime.substring(2, 4));

                // The slot count covers whole hours from the minimum start hour to the maximum end
                // hour inclusive, ignoring minutes: 0500 to 2900 gives 25 slots.
                int timeSize = maxHour - minHour + 1;

                // Rows follow the order of mChannels, the same list later handed to the adapter.
                ArrayList<ScheduleItem>[][] scheduleMap = new ArrayList[allChSize][timeSize];

                Comparator<ScheduleItem> comp = new Comparator<ScheduleItem>() {

                    @Override
                    public int compare(ScheduleItem lhs, ScheduleItem rhs) {
                        int result = 1;
                        String ls = lhs.getProgrammingStartTime();
                        String le = lhs.getProgrammingStartTime();
                        String rs = rhs.getProgrammingStartTime();
                        String re = rhs.getProgrammingStartTime();
                        try {
                            int lsInt = Integer.parseInt(ls);
                            int rsInt = Integer.parseInt(rs);
                            if (lsInt <= rsInt) {
                                if (lsInt < rsInt) {
                                    result = -1;
                                } else {
                                    int leInt = Integer.parseInt(le);
                                    int reInt = Integer.parseInt(re);
                                    if (leInt <= reInt) {
                                        if (leInt < reInt) {
                                            result = -1;
                                        } else {
                                            result = 0;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            result = 0;
                        }
                        return result;
                    }
                };

                int tvChPos = 0;
                int radioChPos = 0;
                for (int chPos = 0; chPos < allChSize; chPos++) {
                    ChannelItem ch = mChannels.getChannelItems().get(chPos);
                    for (int timePos = 0; timePos < timeSize; timePos++) {
                        String sTime = getRawTime(timePos, minTime);
                        String eTime = getRawTime(timePos + 1, minTime);
                        List<ScheduleItem> schedules = mSchedule.getScheduleListOfChannle(ch.getId());
                        ArrayList<ScheduleItem> rSchedules = new ArrayList<ScheduleItem>();
                        if(schedules != null){
                            for (ScheduleItem item : schedules) {
                                // An item is skipped if one with the same channel, start and end
                                // is already in this cell; otherwise it is added when item.isIn
                                // accepts the slot start or its programming start lies within the
                                // hour.
                                if(item != null && !hasDuplicationTime(rSchedules, item)){
                                    if (item.isIn(sTime)) {
                                        rSchedules.add(item);
                                    } else if (isIn(sTime, eTime, item.getProgrammingStartTime())) {
                                        rSchedules.add(item);
                                    }
                                }
                            }
                        }
                        scheduleMap[chPos][timePos] = rSchedules;
                    }

                    if (ch.isVideo())
                        tvChPos++;
                    else
                        radioChPos++;

                }
                // Channels and map are stored together so onUpdateChannelInfomation can rebuild an
                // adapter with matching rows.
                mAllScheduleChannels = allChList;
                mAllScheduleMap = scheduleMap;
                // getBaseActivity is called here in the background; a NotAttachedException ends
                // the load as a failure.
                mAllAdapter = new CustomEpgAdapter(getBaseActivity(), mSchedule, mAllScheduleMap, allChList, mParsedFavChannelList);
                HttpResultDTO<Void> ret = new HttpResultDTO<Void>(0, null);
                return ret;
            } catch (Exception e) {
                BaseLog.e(e);
                return new HttpResultDTO<Void>(1, e.getMessage(), null);
            }
        }

		private boolean hasDuplicationTime(ArrayList<ScheduleItem> schedules, ScheduleItem item) {
			// Items match only when channel code, start and end are all equal and non-null on the
			// already added item.
			boolean result = false ;
			for(ScheduleItem added : schedules){
				if(added != null){
					if(added.getChannelCode() != null && added.getChannelCode().equals(item.getChannelCode())){
						if(added.getProgrammingStartTime() != null && added.getProgrammingStartTime().equals(item.getProgrammingStartTime())){
							if(added.getProgrammingEndTime() != null && added.getProgrammingEndTime().equals(item.getProgrammingEndTime())){
								result = true;
								break;
							}
						}
					}
				}
			}
			return result;
		}

		public String getRawTime(int position, String startTime) {
			int startHour = Integer.parseInt(startTime.substring(0, 2));
			int startMin = Integer.parseInt(startTime.substring(2, 4));
			// Slot times always fall on the hour: start "0530" with position 2 gives "0700". Hours
			// past 23 stay as they are, such as "2500".
			int hour = position + startHour;
			int min = 0;
			return String.format("%02d%02d", hour, min);
		}

		public boolean isIn(String s, String e, String time) {
			try {
				// True when time lies in [s, e): with s "0700" and e "0800", "0745" is inside and
				// "0800" is not. Parse errors give false.
				int curHour = Integer.parseInt(time.substring(0, 2));
				int curMin = Integer.parseInt(time.substring(2, 4));

				int startHour = Integer.parseInt(s.substring(0, 2));
				int startMin = Integer.parseInt(s.substring(2, 4));
				
				if (startHour <= curHour) {
					if (startMin <= curMin) {
						int endHour = Integer.parseInt(e.substring(0, 2));
						int endMin = Integer.parseInt(e.substring(2, 4));
						if (endHour > curHour || (endHour == curHour && endMin > curMin))
							return true;
					}
				}
			} catch (Exception e2) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<Void> result) {
			super.onPostExecute(result);

			// A cancelled task leaves the progress view up and the grid hidden.
			if (isCancelled())
				return;

			switch (result.getResult()) {
			case 0:
				// The standard-time label shows the clock at load completion, reduced to hour and
				// minutes by timeFormat.
				Calendar c = KCalendarGetter.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
				Date curDate = c.getTime();
				String curDateText = dateFormat.format(curDate);
				standardTimeText.setText(timeFormat(curDateText));
				// The filter chosen while loading is applied before the adapter is attached.
				mAllAdapter.setChannelType(mType, mFav);
				epgView.setAdapter(mAllAdapter);
				// Posted so the scroll runs after this method returns, once the adapter is set and
				// the grid shown.
				mHandler.post(new Runnable() {
					public void run() {
						moveToNow() ;
					}
				}) ;
				break;
			case 1:
				try {
					getBaseActivity().showFailDialog(getString(R.string.epg_str1), "EPGFragment");
				} catch (NotAttachedException e) {
					e.printStackTrace();
				}
				break;
			}

			// The grid is shown on failure too, empty because the adapter was cleared at the start
			// of the load.
			showEPG();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Fetches an episode's details for a program code (params[0]) and episode id (params[1])
	 * behind a progress dialog, then asks to play it if it has a program code and an essence, or
	 * shows the update notice. A request failure shows an alert, or a toast if the alert cannot be
	 * shown.
	 */
	public class DownloadEpisodeInfoAndPlayTask extends AsyncTask<String, Void, HttpResultDTO<Episode>> {

		KProgressDialog progressDialog;
		Context mContext;

		public DownloadEpisodeInfoAndPlayTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = KProgressDialog.show(mContext, getString(R.string.app_name),
					getString(R.string.getting_epsode_info_for_next_action), false, false, getChildFragmentManager(), "DownloadEpisodeInfoAndPlayTask_progress");
		}

		@Override
		protected HttpResultDTO<Episode> doInBackground(String... params) {
			try {
				String progrmCode = params[0];
				String episodeId = params[1];
				DataGetter dg = getDataGetter();
				return dg.getEpisodeDetail(progrmCode, episodeId);
			} catch (Exception e) {
			}
			// Any exception becomes result 1 with an empty message.
			return new HttpResultDTO<Episode>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<Episode> result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result.getResult() == 0) {
					Episode e = result.getObject();
					if (e != null && e.getProgramCode() != null && e.hasEssense()) {
						askPlayEpisode(e);
					} else {
						showPlayErrorDialog();
					}
				} else {
					try {
						new KAlertDialog.Builder(mContext).setTitle(R.string.app_name)
								.setMessage(R.string.error_to_get_ep_info_in_channel_guide).setNeutralButton(android.R.string.ok, null)
								.show(getChildFragmentManager(), "error_to_get_ep_info_in_channel_guide");
					} catch (Exception e) {

						KToast.makeText(mContext, R.string.error_to_get_ep_info_in_channel_guide, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Deletes one alarm by id (params[0]) for the logged-in user; on success the returned list
	 * replaces mAlarmList and is pushed to the main activity through onUpdateAlarmInfo before the
	 * toast.
	 */
	class DeleteAlarmTask extends AsyncTask<String, Void, HttpResultDTO<AlarmList>> {

		KProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = KProgressDialog.show(getBaseActivity(), getString(R.string.alert_title), getString(R.string.canceling), false, false, getChildFragmentManager(), "DeleteAlarmTask_progress");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected HttpResultDTO<AlarmList> doInBackground(String... params) {
			try {
				UserInfo ui = getLoginManager().getUserInfo();
				String alarmId = params[0];
				return getDataGetter().deleteAlarm(ui.getUserSeq(), ui.getSessionId(), alarmId);
			} catch (Exception e) {
			}
			return new HttpResultDTO<AlarmList>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<AlarmList> result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				if (result.getResult() == 0) {
					mAlarmList = result.getObject();
					getMainActivity().onUpdateAlarmInfo(mAlarmList);
					KToast.makeText(getBaseActivity(), R.string.delete_alarm_toast, Toast.LENGTH_SHORT).show();
				} else {
					try {
						new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.alert_title).setMessage(R.string.fail_to_delete_alarm).setNeutralButton(android.R.string.ok, null).show(
								getChildFragmentManager(), "error_to_create_alarm");
					} catch (Exception e) {
						KToast.makeText(getBaseActivity(), R.string.fail_to_delete_alarm, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates an alarm from a schedule item for the logged-in user. On success the returned list
	 * replaces mAlarmList; a failure shows an alert, or a toast if the alert cannot be shown.
	 */
	class CreateAlarmTask extends AsyncTask<ScheduleItem, Void, HttpResultDTO<AlarmList>> {

		KProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = KProgressDialog.show(getBaseActivity(), getString(R.string.app_name), getString(R.string.uploading), false, false, getChildFragmentManager(), "CreateAlarmTask_progress");
			} catch (NotAttachedException e) {
			}
		}

		@Override
		protected HttpResultDTO<AlarmList> doInBackground(ScheduleItem... params) {
			try {
				ScheduleItem item = params[0];
				UserInfo ui = getLoginManager().getUserInfo();
				String userSeq = ui.getUserSeq();
				String sessionId = ui.getSessionId();
				String programCode = item.getProgramCode();
				String alarmTitle = item.getProgrammingTableTitle();
				// Alarm time and planned start both come from the service start time, and alarm
				// title and program title both from the programming table title.
				String alarmTime = item.getServiceStartTime();
				String channelCode = item.getChannelCode();
				String channelName = item.getChannelName();
				String programPlannedDate = item.getServiceDate();
				String programPlannedStartTime = item.getServiceStartTime();
				String programTitle = item.getProgrammingTableTitle();
				String imageUrl = item.getImageUrl();
				return getDataGetter().createAlarm(userSeq, sessionId, programCode, alarmTitle, alarmTime, channelCode, channelName, programPlannedDate, programPlannedStartTime,
						programTitle, imageUrl);
			} catch (Exception e) {
				BaseLog.e(e);
			}
			return new HttpResultDTO<AlarmList>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<AlarmList> result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.getResult() == 0) {
				mAlarmList = result.getObject();
				try {
					KToast.makeText(getBaseActivity(), R.string.create_alarm_toast, Toast.LENGTH_SHORT).show();
				} catch (Resources.NotFoundException e) {
				} catch (NotAttachedException e) {
				}
			} else {
				try {
					new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name).setMessage(R.string.fail_to_create_alarm)
							.setNeutralButton(android.R.string.ok, null).show(getChildFragmentManager(), "error_to_create_alarm");
				} catch (Exception e) {
					try {
						KToast.makeText(getBaseActivity(), R.string.fail_to_create_alarm, Toast.LENGTH_SHORT).show();
					} catch (Resources.NotFoundException e1) {
					} catch (NotAttachedException e1) {
					}
				}
			}
		}

	}

	/**
	 * Fetches the user's alarm list when clickItem finds none, then runs checkAlarm for the
	 * pending schedule so the create or delete prompt follows the load.
	 */
	class GetAlarmTask extends AsyncTask<Void, Void, HttpResultDTO<AlarmList>> {

		KProgressDialog progress;
		ScheduleItem schedule;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progress = KProgressDialog.show(getBaseActivity(), getString(R.string.app_name), getString(R.string.get_alarm_task_progress_in_channel_guide), false, false,
						getChildFragmentManager(), "get_alarm_task_progress_in_channel_guide");
			} catch (Exception e) {
				// With no progress dialog, onPostExecute skips the dismiss.
				progress = null;
			}
		}

		@Override
		protected HttpResultDTO<AlarmList> doInBackground(Void... params) {
			try {
				UserInfo ui = getLoginManager().getUserInfo();
				String userSeq = ui.getUserSeq();
				String sessionId = ui.getSessionId();
				return getDataGetter().getAlarmList(userSeq, sessionId);
			} catch (Exception e) {
				BaseLog.e(e);
			}
			return new HttpResultDTO<AlarmList>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<AlarmList> result) {
			// The progress dialog is dismissed before the alarm prompt opens.
			if (progress != null) {
				progress.dismiss();
			}

			super.onPostExecute(result);
			if (result.getResult() == 0) {
				mAlarmList = result.getObject();
				checkAlarm(schedule);
			} else {
				try {
					new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name).setMessage(R.string.fail_to_get_alarm_info_in_channel_guid)
							.setNeutralButton(android.R.string.ok, null).show(getChildFragmentManager(), "fail_to_get_alarm_info_in_channel_guid");
				} catch (NotAttachedException e) {
				}
			}
		}
	}
}
