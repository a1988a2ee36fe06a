/*
 * Derives scan timing in milliseconds from the device's battery capacity, which it reads by
 * reflection on the hidden PowerProfile class. getScanInterval picks one of three intervals based
 * on capacity, and getScanLimit turns that interval and a batch size into a count that is capped
 * at 3600.
 */
package com.security.antivirus.scan.util;

import android.content.Context;

public class PowerUtils {
    public static long getScanIntervalMillis(boolean immediate) {
        // Immediate scans get 7200000 / 100 = 72000 ms. All others get 108000 ms.
        if (immediate) return 7200000L / 100;
        return 10800000L / 100;
    }

    public static long getScanInterval(Context context) {
        double capactity = getBatteryCapacity(context);
        long interval = 216000000L / 100;
        // A capacity below 3000 gives 936000 ms, below 4500 gives 1296000 ms, and anything else
        // gives 2160000 ms. A failed read returns 0, so it falls into the shortest interval.
        if (capactity < 3000) {
            interval = 93600000L / 100;
        } else if (capactity < 4500) {
            interval = 129600000L / 100;
        }
        return interval;
    }

    public static int getScanLimit(Context context, int scanBatch) {
        long mins = getScanInterval(context);
        // Multiplies the interval by the batch size and divides by 60000. For example, 936000 ms
        // with a batch of 10 gives 9360000 / 60000 = 156.
        int interval = (int) (mins * scanBatch / 60000L);
        // Larger results are clamped. For example, 2160000 ms with a batch of 200 gives 7200,
        // which is returned as 3600.
        if (interval <= 3600) return interval;
        return 3600;
    }

    public static double getBatteryCapacity(Context context) {
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            // If construction fails, the profile stays null. Invoking getAveragePower on a null
            // target then throws, and the capacity stays 0.
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
        }

        double mBatteryCapacity_ = 0;
        try {
            mBatteryCapacity_ = (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile_, "battery.capacity");
        } catch (Exception e) {

        }
        return mBatteryCapacity_;
    }

}
