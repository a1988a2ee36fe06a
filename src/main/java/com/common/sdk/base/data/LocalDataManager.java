/*
 * Static access to a second private SharedPreferences file. setContext must run before any getter
 * or setter, because until then prefs is null. Each setter commits with apply.
 */
package com.common.sdk.base.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告优先级等本地缓存（SharedPreferences）
 */
public class LocalDataManager {
    private static final String PREFS_NAME = "common_sdk_local";
    /**
     * Shared static state; stays null until setContext is called.
     */
    private static SharedPreferences prefs;

    public static void setContext(Context context) {
        // Each call rebinds prefs. Because the application context is used, repeated calls reach
        // the same file.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
