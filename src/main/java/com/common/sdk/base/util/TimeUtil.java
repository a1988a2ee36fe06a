/*
 * Returns today's day of the year in the default time zone, from 1 up to 365, or 366 in a leap
 * year.
 */
package com.common.sdk.base.util;

import java.util.Calendar;

public class TimeUtil {
    // 今天是一年中的第几天
    public static int getTodayDayInYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}
