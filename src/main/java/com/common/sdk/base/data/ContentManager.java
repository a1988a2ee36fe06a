/*
 * Wraps one private SharedPreferences file behind a lazily built process-wide instance, offering
 * typed put and get pairs plus a contains check. Every put opens its own editor and commits it
 * with apply, so the write reaches memory at once and disk in the background. Readers fall back to
 * the default they pass whenever the key is absent. Other classes, such as the log manager, keep
 * their flags and caches here by string key.
 */
package com.common.sdk.base.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地数据（SharedPreferences）
 */
public class ContentManager {
    private static final String PREFS_NAME = "common_sdk_data";
    /**
     * volatile lets the double-checked lock in getManager publish a fully built instance to other
     * threads.
     */
    private static volatile ContentManager manager = null;
    private final SharedPreferences prefs;

    private ContentManager(Context context) {
        // The application context is used so the singleton keeps no Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; on later calls the argument is ignored and the
     * existing instance is returned.
     */
    public static ContentManager getManager(Context context) {
        if (manager == null) {
            synchronized (ContentManager.class) {
                if (manager == null) {
                    manager = new ContentManager(context);
                }
            }
        }
        return manager;
    }

    public void put(String key, int value) {
        // apply returns before the disk write finishes, so a crash right after may lose the value,
        // though reads in this process already see it.
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Lets a caller tell a stored value from the default that a getter would return.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
