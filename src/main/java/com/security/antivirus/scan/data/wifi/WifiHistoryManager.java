/*
 * Stores scan times in a private preferences file named wifi_history, one long per path key.
 */
package com.security.antivirus.scan.data.wifi;

import android.content.Context;
import android.content.SharedPreferences;

import com.security.antivirus.scan.app.ApplicationEx;

/**
 * Remembers when each scanned Wi-Fi (by its path) was last checked.
 */
public class WifiHistoryManager {

    private static WifiHistoryManager instance;

    private final SharedPreferences preferences;

    private WifiHistoryManager() {
        preferences = ApplicationEx.getInstance().getSharedPreferences("wifi_history", Context.MODE_PRIVATE);
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling first cannot build
     * two.
     */
    public static synchronized WifiHistoryManager getInstance() {
        if (instance == null) {
            instance = new WifiHistoryManager();
        }
        return instance;
    }

    public void recordScan(String path) {
        if (path == null) {
            return;
        }
        // apply writes in the background; scanning the same path again overwrites its time with
        // the current millis.
        preferences.edit().putLong(path, System.currentTimeMillis()).apply();
    }
}
