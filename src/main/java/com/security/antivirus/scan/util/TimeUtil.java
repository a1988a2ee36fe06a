package com.security.antivirus.scan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock and date texts for the charging screen.
 */
public class TimeUtil {

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * This month's name in the default locale, e.g. "December".
     */
    public static String getMonthName() {
        return formatTime(System.currentTimeMillis(), "MMMM");
    }

    /**
     * Today's weekday name in the default locale, e.g. "Wednesday".
     */
    public static String getWeekdayName() {
        return formatTime(System.currentTimeMillis(), "EEEE");
    }

    /**
     * The day of the month, e.g. "16".
     */
    public static String formatDate(long time) {
        return formatTime(time, "d");
    }

    /**
     * A duration as {hours, minutes}.
     */
    public static long[] splitDuration(long millis) {
        long minutes = millis / 60000L;
        return new long[]{minutes / 60, minutes % 60};
    }
}
