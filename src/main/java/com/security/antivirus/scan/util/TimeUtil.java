package com.security.antivirus.scan.util;

import android.text.format.DateUtils;

import com.security.antivirus.scan.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers: day starts, spans between times, display formats, and the clock and date
 * texts for the charging screen.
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

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Hour and minute of the time, e.g. "07:30".
     */
    public static String formatTime(long time) {
        return format(time, "HH:mm");
    }

    public static String formatDateTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * An offset from midnight (ms) as hour and minute.
     */
    public static String formatTimeOfDay(long offset) {
        long hours = offset / DateUtils.HOUR_IN_MILLIS;
        long minutes = (offset % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    public static long getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDayStartTime() {
        return getTodayStart();
    }

    public static boolean isToday(long time) {
        long start = getTodayStart();
        return time >= start && time < start + DateUtils.DAY_IN_MILLIS;
    }

    public static boolean isScannedToday(long time) {
        return isToday(time);
    }

    /**
     * Whole days between two times, in either order.
     */
    public static int daysBetween(long time1, long time2) {
        return (int) (Math.abs(time2 - time1) / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Whole hours between two times, in either order.
     */
    public static long hoursBetween(long time1, long time2) {
        return Math.abs(time2 - time1) / DateUtils.HOUR_IN_MILLIS;
    }

    public static long timeDiff(long time1, long time2) {
        return hoursBetween(time1, time2);
    }

    public static int getDaysSinceScan(long scanTime) {
        return daysBetween(scanTime, System.currentTimeMillis());
    }

    /**
     * Whether more than a day has passed since the time.
     */
    public static boolean isExpired(long time) {
        return System.currentTimeMillis() - time > DateUtils.DAY_IN_MILLIS;
    }

    public static boolean isOlderThanDays(long time, int days) {
        return System.currentTimeMillis() - time > days * DateUtils.DAY_IN_MILLIS;
    }

    public static boolean hasDaysPassed(long time, int days) {
        return System.currentTimeMillis() - time >= days * DateUtils.DAY_IN_MILLIS;
    }

    public static void logTime(long time) {
        if (DebugConfig.DEBUG) {
            LogUtil.logDebug("time", formatDateTime(time));
        }
    }
}
