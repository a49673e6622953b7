/*
 * Decides sameness of day by comparing the calendar year and day of year in the default time zone,
 * ignoring the time of day.
 */
package cn.com.soldetro.saleassistantphone.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 判断日期是否为今天
     */
    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // The year must match as well, because each day of year recurs every year.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
