/*
 * Date arithmetic on a calendar in the default time zone.
 */
package kd.imc.bdm.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The calendar rolls over month and year, so January 31 plus one day is February 1. A
        // negative count moves backward.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * @return 当天 00:00:00
     */
    public static Date trunc(Date date) {
        // Keeps the calendar day in the default time zone; 14:35:10.250 becomes 00:00:00.000 on
        // the same date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
