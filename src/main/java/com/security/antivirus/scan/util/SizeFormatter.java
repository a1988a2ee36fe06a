package com.security.antivirus.scan.util;

import android.content.Context;

import java.util.Locale;

/**
 * Formats numbers, counts, percentages and byte sizes for display.
 */
public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A number in the default locale's digits; text is returned as it is.
     */
    public static String format(Object value) {
        if (value instanceof Number) {
            return String.format(Locale.getDefault(), "%d", ((Number) value).longValue());
        }
        return String.valueOf(value);
    }

    public static String formatNumber(int value) {
        return format(value);
    }

    public static String formatCount(int count) {
        return format(count);
    }

    public static String formatSize(int count) {
        return format(count);
    }

    public static String formatPercent(String value) {
        // Turkish puts the sign first
        return LocaleManager.isTurkish() ? "%" + value : value + "%";
    }

    /**
     * A byte size as {value, unit}, in steps of 1024; withDecimal keeps one decimal place above bytes.
     */
    public static String[] formatSizeParts(Context context, long bytes, boolean withDecimal) {
        double value = bytes < 0 ? 0 : bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number;
        if (unit == 0 || !withDecimal) {
            number = String.format(Locale.getDefault(), "%d", Math.round(value));
        } else {
            number = String.format(Locale.getDefault(), "%.1f", value);
        }
        return new String[]{number, UNITS[unit]};
    }

    public static String format(Context context, long bytes, boolean withDecimal) {
        String[] parts = formatSizeParts(context, bytes, withDecimal);
        return parts[0] + parts[1];
    }

    /**
     * As format, but a size of 0 or less gives the first fallback text when one is passed.
     */
    public static String formatSize(Context context, long bytes, boolean withDecimal, String... fallback) {
        if (bytes <= 0 && fallback != null && fallback.length > 0) {
            return fallback[0];
        }
        return format(context, bytes, withDecimal);
    }
}
