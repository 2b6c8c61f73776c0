/*
 * Alarm list whose fields are named like response keys and filled by field name. It serves
 * alarm_items as its list and looks up one alarm by channel, date and start time. The more flag
 * comes from the data and can be changed later through setMore.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class AlarmListV3 implements AlarmList {

	private static final long serialVersionUID = -4630531576795566487L;

	String result;
	String result_msg;

	int result_count;

	boolean mores;

	List<AlarmV3> alarm_items;

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public int getTotalCount() {
		// Always returns 0, whatever the data; getResultCount returns result_count.
		return 0;
	}

	@Override
	public int getResultCount() {
		return result_count;
	}

	@Override
	public boolean hasMore() {
		return mores;
	}

	@Override
	public void setMore(boolean b) {
		mores = b;
	}

	@Override
	public List<? extends Alarm> getList() {
		return alarm_items;
	}

	@Override
	public Alarm getRegisteredItem(String channelCode, String serviceDate, String serviceStartTime) {
		// A null or empty list returns null without scanning.
		if (alarm_items == null || alarm_items.size() == 0)
			return null;
		String cCode;
		String date;
		String time;
		for (Alarm item : alarm_items) {
			if (item == null)
				continue;
			cCode = item.getChannelCode();
			date = item.getProgrammingDate();
			time = item.getProgrammingStartTime();
			// Items missing a channel code, date or start time are skipped. The start time is compared only
			// after that, and the first match wins.
			if (cCode == null || date == null || time == null)
				continue;

			// equals is called on the item's values, so a null argument never matches and the
			// result is null.
			if (cCode.equals(channelCode) && date.equals(serviceDate) && time.equals(serviceStartTime)) {
				return item;
			}
		}
		return null;
	}
}
