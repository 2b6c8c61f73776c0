/*
 * Groups the items from getList() by channel code into a map, and answers each query from that
 * map: the channel's item list, its item count, the number of channels, and which item covers the
 * current clock time. Every query builds the map first if it is still null. The map is never
 * rebuilt, so changes made to getList() after the first query are not seen. The earliest start
 * time and the latest end time across all items are each computed once and then cached in fields.
 */
package kr.co.branetor.kplayer.dto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kr.co.branetor.kplayer.time.KCalendarGetter;

abstract class AbsScheduleList implements ScheduleList {

	private static final long serialVersionUID = -6596339852099550602L;

	/**
	 * Built by makeHashFromItems on the first query and kept for the life of the object; it maps
	 * each channel code to that channel's items in list order.
	 */
	private HashMap<String, ArrayList<ScheduleItem>> xChannelItems;

	@Override
	public List<ScheduleItem> getScheduleListOfChannle(String channelCode) {
		if (xChannelItems == null)
			xChannelItems = makeHashFromItems(getList());
		return xChannelItems.get(channelCode);
	}

	@Override
	public int getProgramCount(String channelCode) {
		if (xChannelItems == null)
			xChannelItems = makeHashFromItems(getList());
		int i = 0;
		try {
			// An unknown channel code makes get return null; the resulting exception is swallowed
			// and 0 is returned.
			i = xChannelItems.get(channelCode).size();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public int getChannelCount() {
		if (xChannelItems == null)
			xChannelItems = makeHashFromItems(getList());
		return xChannelItems.size();
	}

	@Override
	public ScheduleItem getCurSchedule(String channel_code) {
		if (xChannelItems == null)
			xChannelItems = makeHashFromItems(getList());

		ScheduleItem item;
		Calendar c = KCalendarGetter.getInstance();
		// Encodes the clock as an HHMM integer, e.g. 01:30 becomes 130.
		int hour = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
		// If the current time is earlier than the earliest start, 2400 is added so it compares
		// against schedules that run past midnight. For example, with an earliest start of 0500,
		// the time 0130 becomes 2530.
		if (hour < Integer.parseInt(getMinStartTime())) {
			hour += 2400;
		}

		String curTime = String.format("%04d", hour);

		// get returns null for a channel code that has no items.
		Iterator<ScheduleItem> iterator = xChannelItems.get(channel_code).iterator();

		while (iterator.hasNext()) {
			item = iterator.next();
			if (item.isIn(curTime)) {
				return item;
			}
		}
		// When no item's isIn matches the current time, the channel's first item is returned.
		return xChannelItems.get(channel_code).get(0);
	}

	private HashMap<String, ArrayList<ScheduleItem>> makeHashFromItems(List<? extends ScheduleItem> channelListItems) {
		HashMap<String, ArrayList<ScheduleItem>> map = new HashMap<String, ArrayList<ScheduleItem>>();
		String channelCode;
		ArrayList<ScheduleItem> obj;
		for (ScheduleItem item : channelListItems) {
			channelCode = item.getChannelCode();
			// Items are appended to an existing list, so each channel keeps the order they have in
			// getList().
			obj = map.get(channelCode);
			if (obj == null) {
				obj = new ArrayList<ScheduleItem>();
				obj.add(item);
				map.put(item.getChannelCode(), obj);
			} else {
				obj.add(item);
			}
		}
		return map;
	}

	private String startTime;
	private String finishTime;

	@Override
	public String getMinStartTime() {
		int minTime = Integer.MAX_VALUE;
		int tmp;
		// The scan runs only while startTime is null. On an empty list it stays null, and the scan
		// repeats on the next call.
		if (startTime == null) {
			for (ScheduleItem item : getList()) {
				String time = item.getProgrammingStartTime();
				tmp = Integer.parseInt(time);
				if (minTime > tmp) {
					minTime = tmp;
					startTime = time;
				}
			}
		}
		return startTime;
	}

	@Override
	public String getMaxEndTime() {
		int maxTime = -1;
		int tmp;
		if (finishTime == null) {
			for (ScheduleItem item : getList()) {
				String time = item.getProgrammingEndTime();
				tmp = Integer.parseInt(time);
				// End times above 3000 are ignored, so the result is the largest end time up to
				// 3000. For example, 2600 and 3100 give 2600.
				if (maxTime < tmp && tmp <= 3000) {
					maxTime = tmp;
					finishTime = time;
				}
			}
		}
		return finishTime;
	}
}
