/*
 * Formatting helpers for schedule and playback text: segment titles, date and time strings in
 * fixed digit layouts, and today's or yesterday's date as yyyyMMdd. The methods are independent
 * static functions, except that reviewDateFormat reshapes dateFormat's output. The parsing methods
 * return a default string on exceptions instead of throwing, and the two date formatters read
 * BaseLog.LOG_LEVEL to choose their failure text.
 */
package kr.co.branetor.comm;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.time.KCalendarGetter;

public class KTextUtils {
    /**
     * Both fields present give "subtitle [title]", e.g. "Ep 3 [News]". Only one present gives that
     * one alone, and neither gives the no_program_info resource. segment must be non-null.
     */
    public static String makeSegmentTitle(Context context, Segment segment) {
        String title;
        if (segment.getTitle() != null && segment.getTitle().length() > 0) {
            title = segment.getSubTitle() != null && segment.getSubTitle().length() > 0 ?
                segment.getSubTitle() + " [" + segment.getTitle() + "]" : segment.getTitle();
        } else title = segment.getSubTitle() != null && segment.getSubTitle().length() > 0 ?
            segment.getSubTitle() : context.getString(R.string.no_program_info);
        return title;
    }

    public static String parseDate(String format, Calendar c) {
        // Only the instant is taken from c, so the formatter's default time zone applies rather
        // than c's. Locale.KOREA sets localized fields such as day names.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);
        Date curDate = c.getTime();
        String curDateText = dateFormat.format(curDate);
        return curDateText;
    }


    /**
     * Keeps characters for which Character.isDigit is true: "a1-2b3" gives "123", and null gives
     * an empty string.
     */
    public static String onlyNum(String str) {
        if (str != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                if (Character.isDigit(str.charAt(i)))
                    sb.append(str.charAt(i));
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 방송편성표 날짜 형식 yyyymmdd -> yyyy.mm.dd (요일)
     */
    public static String dateFormat(String dateString, String time) {
        Context con = MainApp.app;
        try {
            // dateString needs eight leading digits in yyyyMMdd order, and a time of two or more
            // characters must start with two digits. Shorter or non-numeric input throws and goes
            // to the catch.
            int year = Integer.parseInt(dateString.substring(0, 4));
            int month = Integer.parseInt(dateString.substring(4, 6));
            int date = Integer.parseInt(dateString.substring(6, 8));
            int hour = 0;

            if (time != null && time.length() >= 2) {
                hour = Integer.parseInt(time.substring(0, 2));
            }
            Calendar c = KCalendarGetter.getInstance();
            c.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so input month 03 is stored as 2.
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the cases below.
            int day = c.get(Calendar.DAY_OF_WEEK);
            String dayText = "";
            switch (day) {
            case 1:
                dayText = con.getString(R.string.text_sun);
                break;
            case 2:
                dayText = con.getString(R.string.text_mon);
                break;
            case 3:
                dayText = con.getString(R.string.text_tues);
                break;
            case 4:
                dayText = con.getString(R.string.text_wed);
                break;
            case 5:
                dayText = con.getString(R.string.text_thur);
                break;
            case 6:
                dayText = con.getString(R.string.text_fri);
                break;
            case 7:
                dayText = con.getString(R.string.text_sat);
                break;
            default:
                break;
            }
            // Keeps only the first character of the day name, giving output such as "yyyy.MM.dd
            // (X)".
            dayText = dayText.substring(0, 1);
            dateString = String.format("%04d.%02d.%02d (%s)", year, month, date, dayText);
        } catch (Exception e) {
            // On failure the input comes back unchanged unless LOG_LEVEL is at most LEVEL_ERROR,
            // in which case a diagnostic string replaces it.
            if (BaseLog.LOG_LEVEL <= BaseLog.LEVEL_ERROR) {
                dateString = "date type parsing error : date = " + dateString + ", time = " + time;
            }
        }
        return dateString;
    }

    /**
     * Removes the parentheses around the day character in dateFormat's output. Output without
     * parentheses makes lastIndexOf return -1, the substring throws, and the same LOG_LEVEL rule
     * as in dateFormat applies.
     */
    public static String reviewDateFormat(String dateString, String time) {
        try {
            String defaultDate = dateFormat(dateString, time);
            String date = defaultDate.substring(0, defaultDate.lastIndexOf("("));
            String week = defaultDate.substring(defaultDate.lastIndexOf("(") + 1, defaultDate.lastIndexOf(")"));
            dateString = date + " " + week;
        } catch (Exception e) {
            if (BaseLog.LOG_LEVEL <= BaseLog.LEVEL_ERROR) {
                dateString = "date type parsing error : date = " + dateString + ", time = " + time;
            }
        }
        return dateString;
    }

    /**
     * 시간 hhmm -> hh:mm
     */
    public static String timeFormat(String sTime, boolean max24) {
        // With max24, hours of 24 or more wrap: "2530" gives "01:30", or "25:30" without max24.
        // Minutes are copied as text, and any failure yields "00:00".
        String s = "00:00";
        try {
            int hour = Integer.parseInt(sTime.substring(0, 2));
            if (hour >= 24 && max24) hour = hour % 24;
            s = String.format("%02d:%s", hour, sTime.substring(2, 4));
        } catch (Exception e) {
        }
        return s;
    }

    public static String timeFormat(String sTime) {
        return timeFormat(sTime, true);
    }

    /**
     * time format mm:ss
     */
    public static String timeFormatDuration(String sTime) {
        String s = "00:00";
        try {
            // The input is seconds; the fraction is truncated and whole hours are dropped. For
            // example, "3725.9" becomes 3725, then 125, giving "02:05".
            int t = (int) Float.parseFloat(sTime);
            t %= 3600;
            int m = t / 60;
            int s1 = t % 60;
            s = String.format("%02d:%02d", m, s1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String addTime(String sTime, String addMin) {
        String s = "00:00";
        try {
            int hour = Integer.parseInt(sTime.substring(0, 2));
            // Minutes carry into hours with no wrap at 24: "2350" plus "20" gives 70 minutes, so
            // "24:10".
            int min = Integer.parseInt(sTime.substring(2, 4)) + Integer.parseInt(addMin);
            if (min >= 60) {
                hour += min / 60;
                min = min % 60;
            }
            s = String.format("%02d:%02d", hour, min);
        } catch (Exception e) {
        }
        return s;
    }

    public static String getNowDate() {
        // Reads the device clock rather than KCalendarGetter; month and day are zero-padded to
        // give yyyyMMdd.
        Calendar calendar = new GregorianCalendar(Locale.KOREA);
        Date trialTime = new Date();
        calendar.setTime(trialTime);

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String date = String.valueOf(calendar.get(Calendar.DATE));
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if (month.length() < 2) {
            month = "0" + month;
        }
        if (date.length() < 2) {
            date = "0" + date;
        }
        return year + month + date;
    }

    public static String getYesterday() {
        Calendar calendar = new GregorianCalendar(Locale.KOREA);
        Date trialTime = new Date();
        calendar.setTime(trialTime);
        // Calendar.add rolls back across month and year boundaries, so the first day of a month
        // yields the last day of the previous month.
        calendar.add(Calendar.DATE, -1);

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String date = String.valueOf(calendar.get(Calendar.DATE));
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if (month.length() < 2) {
            month = "0" + month;
        }
        if (date.length() < 2) {
            date = "0" + date;
        }
        return year + month + date;
    }
}
