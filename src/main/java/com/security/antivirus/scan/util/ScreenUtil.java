/*
 * Static helpers that read the application instance's resources and system services afresh on each
 * call, caching nothing. Several methods are other names for the same call (dp2px and dp for
 * dpToPx, isAtLeastOreo for isAndroidO, getJunkEmptyDesc for getJunkDescText) and give the same
 * result.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;

/**
 * Screen sizes, dp conversion and a few screen/system states.
 */
public class ScreenUtil {

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.625 is 7.875,
        // plus 0.5 is 8.375, giving 8.
        return (int) (dp * ApplicationEx.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return ApplicationEx.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ApplicationEx.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = ApplicationEx.getInstance().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such system dimen exists, and the height is then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastOreo() {
        return isAndroidO();
    }

    public static boolean isLandscape() {
        return ApplicationEx.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) ApplicationEx.getInstance().getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return pm != null && pm.isInteractive();
    }

    /**
     * Whether the device sits in a dock (last dock event).
     */
    public static boolean isDockedSide() {
        // Registering a null receiver only returns the last sticky dock broadcast; no such
        // broadcast, or an undocked state, gives false.
        Intent dock = ApplicationEx.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
        return dock != null && dock.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED) != Intent.EXTRA_DOCK_STATE_UNDOCKED;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Clean status shown on the toolbar when there is no junk size to show.
     */
    public static String getDefaultCleanStatus() {
        return ResourceHelper.getStringById(R.string.clean_status_default);
    }

    public static String getJunkDescText() {
        return ResourceHelper.getStringById(R.string.junk_empty_desc);
    }

    public static String getJunkEmptyDesc() {
        return getJunkDescText();
    }
}
