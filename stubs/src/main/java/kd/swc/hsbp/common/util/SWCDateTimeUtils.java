// Stand-in for the salary base platform's date helpers (kd.swc.hsbp).
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SWCDateTimeUtils {

    public static Date addDay(Date date, long days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, (int) days);
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date cut to what the pattern shows, e.g. "yyyy-MM-dd" drops the time. */
    public static Date formatDateToDate(Date date, String pattern) {
        try {
            return date == null ? null : new SimpleDateFormat(pattern).parse(format(date, pattern));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
