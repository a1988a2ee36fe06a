/*
 * Static helpers over one SharedPreferences file, named after the package with "_preferences"
 * appended, which is fetched from the application context on each call. Every write goes through
 * edit().apply(), which queues the change to disk without reporting success. put picks a typed
 * writer from the value's runtime class. The set* methods and putValue only forward to put* and
 * put.
 */
package com.security.antivirus.scan.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.settings.ScanSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one static preference store, kept in the application context's default file.
 */
public class PrefsManager {

    // Boost candidates by label, filled by the boost screen
    public static Map<String, ScanSettings> appInfoMap = new HashMap<>();

    private static SharedPreferences getPrefs() {
        Context context = ApplicationEx.getInstance();
        // For a package named a.b, the file is "a.b_preferences", private to this app.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * With no default, tells whether a value is stored under the key.
     */
    public static boolean getBoolean(String key) {
        // Returns true for any stored value, including a stored false, so this is not a read of
        // the flag.
        return contains(key);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return getPrefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public static float getFloat(String key, float def) {
        return getPrefs().getFloat(key, def);
    }

    public static String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static void setLong(String key, long value) {
        putLong(key, value);
    }

    /**
     * Stores the value under the type it has: Boolean, Long, Integer, Float or String.
     */
    public static void put(String key, Object value) {
        // A null value, or any type not listed, such as Double, writes nothing.
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            putFloat(key, (Float) value);
        } else if (value instanceof String) {
            putString(key, (String) value);
        }
    }

    public static void putValue(String key, Object value) {
        put(key, value);
    }

    /**
     * Adds one to the int stored under the key (0 when none).
     */
    public static void increment(String key) {
        // Reads and then writes in two separate steps; for a missing key this stores 0 + 1 = 1.
        putInt(key, getInt(key, 0) + 1);
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static void setNotificationCleared(String packageName, boolean cleared) {
        // For example, package "x.y" uses the key "notification_cleared_x.y".
        putBoolean("notification_cleared_" + packageName, cleared);
    }
}
