package kr.co.branetor.kplayer.tab.progameguide;

import java.util.Calendar;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.time.KCalendarGetter;

public class DateTimeCheckModel {
    
    private static DateTimeCheckModel instance;
    
    private DateTimeCheckModel() {
        
    }

    public static synchronized DateTimeCheckModel getInstance() {
        if (instance == null) {
            instance = new DateTimeCheckModel();
        }
        return instance;
    }
    
    // 시작시간이 현재보다 크면 true
    public boolean isAfterNow(String date, String tiem)
    {
        Calendar today = KCalendarGetter.getInstance();
        Calendar pCal = dateAndTimeTextToCalendar(date, tiem);
        
        
        return pCal.after(today);
    }
    
    /**
     * @param date YYYYMMDD
     * @param sTime HHMM
     * @param eTime HHMM
     * 
     */
    public boolean isOnAir(String date, String sTime, String eTime)
    {
        boolean onAir = false;
        
        try {
            Calendar now = KCalendarGetter.getInstance();
            
            Calendar sc = dateAndTimeTextToCalendar(date, sTime);
            Calendar ec = dateAndTimeTextToCalendar(date, eTime);
            
            // Both bounds are exclusive. An end time past midnight must be written above 24, or it
            // lands on the same date as the start.
            if (sc.before(now) && ec.after(now)) {
                onAir = true;
            }
            
        } catch (Exception e) {
            // Any failure is reported as not on air.
            BaseLog.e(e);
            
        }

        return onAir;
    }
    

    
    private Calendar dateAndTimeTextToCalendar(String date, String time)
    {
        // Fields not yet set when a parse fails, including seconds and milliseconds, keep the
        // current time's values, so a failed parse returns a partly set time instead of throwing.
        Calendar calendar = KCalendarGetter.getInstance();
        
        try {
            calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(date.substring(6, 8)));
            
            int hour = Integer.parseInt(time.substring(0, 2));
            // Hours above 24 roll into the next day, e.g. "2530" becomes 01:30 the day after date.
            // Hour 24 passes through, and a lenient Calendar also rolls it to 00:00 next day.
            if (hour > 24) {
                hour = (hour % 24);
                calendar.add(Calendar.DATE, 1);
                
            }
            
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } catch (Exception e) {
            // 파싱 실패 시 그때까지 설정된 값으로 반환
        }
        
        
        return calendar;
    }
}
