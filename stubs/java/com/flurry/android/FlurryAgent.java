// Stand-in for Flurry Analytics' FlurryAgent (com.flurry.android, the pre-12 static API the code
// calls; Maven Central serves only 12.1.0 and later, which lack init/setLogEnabled/setLogEvents).
// Nothing is sent: an event counts as recorded only after init, while a session is open.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static boolean logEnabled;
    private static boolean logEvents;
    private static String apiKey;
    private static int openSessions;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void onStartSession(Context context) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static FlurryEventRecordStatus logEvent(String eventName) {
        return record(eventName, null);
    }

    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
        return record(eventName, parameters);
    }

    public static FlurryEventRecordStatus logEvent(String eventName, boolean timed) {
        return record(eventName, null);
    }

    private static synchronized FlurryEventRecordStatus record(String eventName, Map<String, String> parameters) {
        if (apiKey == null || openSessions == 0 || !logEvents) {
            return FlurryEventRecordStatus.kFlurryEventFailed;
        }
        if (logEnabled) {
            Log.d("FlurryAgent", eventName + " " + parameters);
        }
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
