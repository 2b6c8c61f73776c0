/*
 * Feeds an electronic programme guide grid from a ScheduleList, a per-channel schedule map and
 * channel lists, leaving subclasses to build the actual views and layout params. The constructor
 * fixes the grid's time range to whole hours and builds a filtered channel list; setChannelType
 * refilters by channel type and favourites, rebuilds the schedule rows to match, and asks an
 * attached ElectronicProgramGuideView to reapply the adapter. The EPGAdapter methods translate
 * grid positions into channels, hour columns and schedule items before passing them to the
 * abstract overloads.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.dto.ScheduleList;

import org.jdom.IllegalDataException;

public abstract class BaseEPGAdapter implements EPGAdapter {
	/**
	 * Both are "HHMM" strings whose hour may pass 23 to mean the next day.
	 */
	String startTime, endTime;
	/**
	 * mChannelList keeps the full order that mScheduleMap rows follow; mParsedChannelList is the
	 * currently shown subset, in the same relative order.
	 */
	List<ChannelItem> mChannelList, mParsedChannelList,mFavChannelList;
	/**
	 * Cached column count; -1 means not yet computed by getTimeCount.
	 */
	int timeCount = -1;
	ScheduleList mList;
	Context mContext;
	/**
	 * mParsedScheduleMap holds, for each shown channel, the same row array object as mScheduleMap,
	 * so the two share their lists.
	 */
	ArrayList<ScheduleItem> mScheduleMap[][], mParsedScheduleMap[][];
	String mType;
	boolean mFav;

	public BaseEPGAdapter(Context context, ScheduleList eq, ArrayList<ScheduleItem> scheduleMap[][],
			List<ChannelItem> channelList,  List<ChannelItem> favoritelist ) {
		// The map must be non-empty because parseType sizes new rows from mScheduleMap[0].
		if (scheduleMap == null) {
			throw new IllegalDataException("scheduleMap is null");
		} else if (scheduleMap.length <= 0) {
			throw new IllegalDataException("scheduleMap.length <= 0");
		}
		mContext = context;
		mList = eq;
		mChannelList = channelList;
		mParsedChannelList = channelList;
		mFavChannelList = favoritelist;
		mScheduleMap = scheduleMap;
		startTime = eq.getMinStartTime();
		endTime = eq.getMaxEndTime();
		// Start is cut down and end rounded up to the whole hour, so "0930" and "2615" become "0900" and "2700".
		int sHour = Integer.parseInt(startTime.substring(0, 2));
		int eHour = Integer.parseInt(endTime.substring(0, 2));
		// Any minutes past the hour push the end to the next hour, so nothing running past the
		// last full hour is cut off.
		if (Integer.parseInt(endTime.substring(2, 4)) > 0) {
			eHour++;
		}
		startTime = String.format("%02d%02d", sHour , 0);
		endTime = String.format("%02d%02d", eHour , 0);
		// mEpgView is still null here, so this only builds the full channel list without touching
		// a view.
		parseType(null,false);
	}

	/**
	 * A null type shows all types; fav limits the list to channels also in the favourite list,
	 * when one was given.
	 */
	public void setChannelType(String type, boolean fav) {
		this.mType = type;
		mFav= fav;
		parseType(type,fav);
	}

	/**
	 * Each branch builds a new list rather than editing the old one. A type string other than the
	 * four handled leaves mParsedChannelList as it was, though the schedule rows are still rebuilt
	 * from it. With fav set and no favourite list, the type filter alone applies.
	 */
	private void parseType(String type, boolean fav) {
		if (type == null) {
			if (fav && mFavChannelList != null) {
				mParsedChannelList = new ArrayList<ChannelItem>();
				for (Object ci2 : mChannelList.toArray()) {
					ChannelItem ci = (ChannelItem) ci2;
					// contains compares with equals, so favourites match by ChannelItem equality,
					// not by reference.
					if (ci != null && ci.getId() != null&& mFavChannelList.contains(ci)){
						
						mParsedChannelList.add(ci);
					}
				}
			} else {
				mParsedChannelList = new ArrayList<ChannelItem>();
				// Only this path keeps null entries and channels without an id.
				mParsedChannelList.addAll(mChannelList);
			}
		} else if (type.equals("TV")) {
			mParsedChannelList = new ArrayList<ChannelItem>();
			if (fav && mFavChannelList != null) {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null && mFavChannelList.contains(((ChannelItem) ci2))
							&& "TV".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			} else {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null
							&& "TV".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			}
		} else if (type.equals("RADIO")) {
			mParsedChannelList = new ArrayList<ChannelItem>();
			if (fav && mFavChannelList != null) {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null&& mFavChannelList.contains(((ChannelItem) ci2))
							&& "RADIO".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			} else {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null
							&& "RADIO".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			}
		} else if (type.equals("COUNTRY")) {
			mParsedChannelList = new ArrayList<ChannelItem>();
			if (fav && mFavChannelList != null) {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null&& mFavChannelList.contains(((ChannelItem) ci2))
							&& "COUNTRY".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			} else {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null
							&& "COUNTRY".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			}
		} else if (type.equals("THEME")) {
			mParsedChannelList = new ArrayList<ChannelItem>();
			if (fav && mFavChannelList != null) {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null&& mFavChannelList.contains(((ChannelItem) ci2))
							&& "THEME".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			} else {
				for (Object ci2 : mChannelList.toArray()) {
					if (((ChannelItem) ci2) != null && ((ChannelItem) ci2).getId() != null
							&& "THEME".equals(((ChannelItem) ci2).getChannelType())) {

						mParsedChannelList.add(((ChannelItem) ci2));
					}
				}
			}
		}
		// The second dimension only shapes the first allocation; each row is then replaced by a
		// row of mScheduleMap.
		mParsedScheduleMap = new ArrayList[mParsedChannelList.size()][mScheduleMap[0].length];
		for (int ch = 0; ch < mParsedChannelList.size(); ch++) {
			// indexOf uses equals and returns the first match, so two equal channels would both
			// map to the first one's row.
			mParsedScheduleMap[ch] = mScheduleMap[mChannelList.indexOf(mParsedChannelList.get(ch))];
		}

		// Runs after every refilter so an attached view redraws with the new channel set.
		applyToView();
	}

	ElectronicProgramGuideView mEpgView;

	void setView(ElectronicProgramGuideView e) {
		this.mEpgView = e;
	}

	private void applyToView() {
		if (mEpgView != null) {
			mEpgView.applyAdapter();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * Only the hours are compared; minutes are parsed but ignored, so "1030" against a start of
	 * "0900" gives 1. A parse failure yields 0.
	 */
	public int getTimePositionFromTime(String time) {
		// hour offset of time from startTime
		int pos = 0;
		try {
			int sHour = Integer.parseInt(startTime.substring(0, 2));
			int sMin = Integer.parseInt(startTime.substring(2, 4));
			int tHour = Integer.parseInt(time.substring(0, 2));
			int tMin = Integer.parseInt(time.substring(2, 4));
			pos = tHour - sHour;
		} catch (Exception e) {

		}
		return pos;
	}

	public String getEndTime() {
		return endTime;
	}

	// EPGAdapter
	@Override
	public int getTimeCount() {
		try {
			// The range is fixed in the constructor, so the count is computed once: start "0900"
			// and end "2700" give 18 columns.
			if (timeCount < 0) {
				timeCount = getTimePositionFromTime(endTime);
			}
			return timeCount;
		} catch (Exception e) {
		}
		return 0;

	}

	// EPGAdapter
	@Override
	public int getChannelCount() {
		return mParsedChannelList.size();
	}

	// EPGAdapter
	@Override
	public int getProgramCount(int channel) {
		return mList.getProgramCount(mParsedChannelList.get(channel).getId());
	}

	// EPGAdapter
	@Override
	public View getTimeView(int position) {
		// Column labels wrap past midnight: start "2200" and position 3 give hour 25, shown as
		// "0100".
		int sHour = Integer.parseInt(startTime.substring(0, 2));
		int sMin = Integer.parseInt(startTime.substring(2, 4));

		int hour = sHour;
		hour += position;
		hour = programmingHourToRealHour(hour);

		int min =0;

		String time = String.format("%02d%02d", hour, min);

		return getTimeView(position, time);
	}

	/**
	 * Subtracts whole days until the hour is below 24; negative hours are returned unchanged.
	 */
	private int programmingHourToRealHour(int hour) {
		while (hour >= 24) {
			hour -= 24;
		}
		return hour;
	}

	// EPGAdapter
	@Override
	public View getChannelView(int position) {
		ChannelItem item = mParsedChannelList.get(position);
		return getChannelView(position, item);
	}

	/**
	 * Unlike getTime, the hour is not wrapped, so start "2200" and position 3 give "2500", which
	 * compares directly with the schedule's own times.
	 */
	public String getRawTime(int position) {
		int sHour = Integer.parseInt(startTime.substring(0, 2));
		int sMin = Integer.parseInt(startTime.substring(2, 4));

		int hour = sHour;
		hour += position;

		int min = 0;

		String time = String.format("%02d%02d", hour, min);
		return time;
	}

	public String getTime(int position) {
		int sHour = Integer.parseInt(startTime.substring(0, 2));
		int sMin = Integer.parseInt(startTime.substring(2, 4));

		int hour = sHour;
		hour += position;
		hour = programmingHourToRealHour(hour);
		int min = 0;

		String time = String.format("%02d%02d", hour, min);
		return time;
	}

	// EPGAdapter
	@Override
	public View getTimePositionProgramView(int ch, int prg) {
		return getTimePositionProgramView(ch, prg, mParsedScheduleMap[ch][prg]);
	}

	/**
	 * The start is inclusive and the end exclusive: for "0900"–"1000", "0930" is in and "1000" is
	 * not. Any parse error gives false.
	 */
	public boolean isIn(String startTime, String endTime, String curTime) {
		try {
			int ch = Integer.parseInt(curTime.substring(0, 2));
			int cm = Integer.parseInt(curTime.substring(2, 4));

			int sh = Integer.parseInt(startTime.substring(0, 2));
			int sm = Integer.parseInt(startTime.substring(2, 4));
			if (sh > ch || (sh == ch && sm > cm)) {
				return false;
			}
			int eh = Integer.parseInt(endTime.substring(0, 2));
			int em = Integer.parseInt(endTime.substring(2, 4));

			if (eh > ch || (eh == ch && em > cm)) {
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	// EPGAdapter
	@Override
	public android.widget.RelativeLayout.LayoutParams getTimePositionProgramViewParams(
			int position, int channel) {
		// The first argument selects the channel row of mParsedScheduleMap and the second an entry
		// within it, matching getTimePositionProgramView.
		return getTimePositionProgramViewParams(position, channel,
				mParsedScheduleMap[position][channel]);
	}

	// EPGAdapter
	@Override
	public View getProgramView(int chPos, int prgPos) {
		// Items are looked up by the shown channel's id in the ScheduleList, not through
		// mParsedScheduleMap.
		ScheduleItem item = (ScheduleItem) mList
				.getScheduleListOfChannle(mParsedChannelList.get(chPos).getId())
				.get(prgPos);

		// Times are compared as plain four-digit numbers, so an item ending at "2730" against a
		// grid end of "2700" gets no view (null).
		int et = Integer.parseInt(endTime);
		int iet = Integer.parseInt(item.getServiceEndTime());
		if (iet > et) {
			return null;
		}
		return getProgramView(chPos, prgPos, item);
	}

	// EPGAdapter
	@Override
	public android.widget.RelativeLayout.LayoutParams getProgramViewParams(
			int chPos, int prgPos) {
		ScheduleItem item = (ScheduleItem) mList
				.getScheduleListOfChannle(mParsedChannelList.get(chPos).getId())
				.get(prgPos);
		return getProgramViewParams(chPos, prgPos, item);
	}

	// EPGAdapter
	@Override
	public android.widget.RelativeLayout.LayoutParams getTimePositionChannelViewParams(
			int position) {

		// Passes the whole row of lists for one shown channel.
		return getTimePositionChannelViewParams(position,
				mParsedScheduleMap[position]);
	}

	abstract public View getChannelView(int ch, ChannelItem item);

	abstract public RelativeLayout.LayoutParams getProgramViewParams(int chPos,
			int pos, ScheduleItem item);

	abstract public android.widget.RelativeLayout.LayoutParams getTimePositionProgramViewParams(
			int time, int channel, List<ScheduleItem> list);

	abstract public android.widget.RelativeLayout.LayoutParams getTimePositionChannelViewParams(
			int time, List<ScheduleItem> list[]);

	abstract public View getTimePositionProgramView(int time, int channel,
			List<ScheduleItem> list);

	abstract public View getProgramView(int chPos, int pos, ScheduleItem item);

	abstract public View getTimeView(int position, String time);
}
