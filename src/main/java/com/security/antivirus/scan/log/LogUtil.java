/*
 * Sends debug messages to the Android log, but only while DebugConfig.enabled is true.
 */
package com.security.antivirus.scan.log;

import android.util.Log;

import com.security.antivirus.scan.util.DebugConfig;

public class LogUtil {

    public static void logDebug(String tag, String message) {
        if (DebugConfig.enabled) {
            Log.d(tag, message);
        }
    }

    public static void logException(Exception e) {
    }
}
