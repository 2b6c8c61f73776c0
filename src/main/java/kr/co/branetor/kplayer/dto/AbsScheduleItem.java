package kr.co.branetor.kplayer.dto;

abstract class AbsScheduleItem implements ScheduleItem {

	/**
	 * Times are "HHmm" strings. Start is inclusive and end is exclusive, so for 0930 to 1030 the
	 * time "0930" matches but "1030" does not. Any parse failure gives false.
	 */
	@Override
	public boolean isIn(String time) {
		boolean matched = true;
		try {
			int curHour = Integer.parseInt(time.substring(0, 2));
			int curMin = Integer.parseInt(time.substring(2, 4));
			int startHour = Integer.parseInt(getProgrammingStartTime().substring(0, 2));
			int startMin = Integer.parseInt(getProgrammingStartTime().substring(2, 4));

			// With a later hour than the start, the start minute is not checked.
			if (startHour < curHour) {// 시작 시간이 더 빠른경우
				int endHour = Integer.parseInt(getProgrammingEndTime().substring(0, 2));
				int endMin = Integer.parseInt(getProgrammingEndTime().substring(2, 4));
				// 끝나는 시간이 크거나 같고, 끝나는 분이클때
				if (endHour > curHour || (endHour == curHour && endMin > curMin))
					return matched;
			} else if (startHour == curHour && startMin <= curMin) {// 시작시간이 지금시간과 같고
				// 시작분이 지금분보다 정이전일때,
				int endHour = Integer.parseInt(getProgrammingEndTime().substring(0, 2));
				int endMin = Integer.parseInt(getProgrammingEndTime().substring(2, 4));
				// 끝나는 시간이 크거나 같고, 끝나는 분이클때
				if (endHour > curHour || (endHour == curHour && endMin > curMin))
					return matched;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
