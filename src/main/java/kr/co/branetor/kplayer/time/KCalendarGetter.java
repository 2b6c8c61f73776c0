package kr.co.branetor.kplayer.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class KCalendarGetter {

	/**
	 * 시간을 파싱한다.
	 * 
	 * @param reg
	 *      date format pattern
	 * @param dateString
	 *      time to parse
	 * @return time, or null if parsing fails
	 */
	public static Calendar parseText(String reg, String dateString) {
    Calendar cal = null;
    // Any failure, such as an unparseable string or a bad pattern, returns null instead of
    // throwing, so callers must check for null.
    try {
      SimpleDateFormat format = new SimpleDateFormat(reg);
      cal = getInstance();
      cal.setTime(format.parse(dateString));
    } catch (Exception e) {
      cal = null;
    }
		return cal;
	}

	/**
	 * Calendar 인스턴스에 접근한다 :)
	 * 
	 * @return Calendar
	 */
	public static Calendar getInstance() {
      return Calendar.getInstance(Locale.KOREA);
	}
}
