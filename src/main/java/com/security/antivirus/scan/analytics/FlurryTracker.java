/*
 * Wraps the Flurry analytics agent behind static helpers. The event-name and parameter constants
 * are resolved once, when the class loads, through AppUtils2.decrypt. The single-event helpers
 * (logEventByType, logEventWithValue, logEventWithParam, logUserEvent, logSecondaryEvent) all end
 * up in logEventWithParams, while logEvent and logTimedEvent call FlurryAgent directly. Every call
 * that reaches the agent is gated on DebugConfig.isDebug(), and initFlurry has to run under that
 * same condition before any event reaches the agent. formatTimeBucket and formatCountBucket round
 * numbers down into coarse buckets for use as parameter values.
 */
package com.security.antivirus.scan.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.DebugConfig;
import com.security.antivirus.scan.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracker {
    /**
     * Each constant gets its value during class initialization, in textual order. The fields are
     * public and not final, so any caller can reassign them at runtime.
     */
    public static String eventName1 = AppUtils2.decrypt("");
    public static String eventName2 = AppUtils2.decrypt("");
    public static String eventName3 = AppUtils2.decrypt("");
    public static String eventName4 = AppUtils2.decrypt("");
    public static String eventName5 = AppUtils2.decrypt("");
    public static String eventName6 = AppUtils2.decrypt("");
    public static String eventName7 = AppUtils2.decrypt("");
    public static String eventName8 = AppUtils2.decrypt("");
    public static String eventName9 = AppUtils2.decrypt("");
    public static String eventName10 = AppUtils2.decrypt("");
    public static String eventName11 = AppUtils2.decrypt("");
    public static String eventName12 = AppUtils2.decrypt("");
    public static String eventName13 = AppUtils2.decrypt("");
    public static String eventName14 = AppUtils2.decrypt("");
    public static String eventName15 = AppUtils2.decrypt("");
    public static String eventName16 = AppUtils2.decrypt("");
    public static String eventName17 = AppUtils2.decrypt("");
    /**
     * logEventByType uses this as the event name. The event type picks eventTypeOneName or
     * eventTypeTwoName as the parameter key.
     */
    public static String eventPrefix = AppUtils2.decrypt("");

    public static String eventName18 = AppUtils2.decrypt("");
    public static String eventName19 = AppUtils2.decrypt("");
    public static String eventTypeOneName = AppUtils2.decrypt("");
    public static String eventTypeTwoName = AppUtils2.decrypt("");
    public static String eventName20 = AppUtils2.decrypt("");
    public static String eventName21 = AppUtils2.decrypt("");
    public static String eventName22 = AppUtils2.decrypt("");
    public static String eventName23 = AppUtils2.decrypt("");
    public static String eventName24 = AppUtils2.decrypt("");
    public static String eventName25 = AppUtils2.decrypt("");
    public static String eventName26 = AppUtils2.decrypt("");
    public static String eventName27 = AppUtils2.decrypt("");
    public static String eventName28 = AppUtils2.decrypt("");
    public static String eventName29 = AppUtils2.decrypt("");
    public static String eventName30 = AppUtils2.decrypt("");
    public static String eventName31 = AppUtils2.decrypt("");
    public static String eventName32 = AppUtils2.decrypt("");
    public static String eventName33 = AppUtils2.decrypt("");
    public static String eventName34 = AppUtils2.decrypt("");
    public static String eventName35 = AppUtils2.decrypt("");
    public static String eventName36 = AppUtils2.decrypt("");
    public static String eventName37 = AppUtils2.decrypt("");
    public static String eventName38 = AppUtils2.decrypt("");
    public static String eventName39 = AppUtils2.decrypt("");
    public static String eventName40 = AppUtils2.decrypt("");
    public static String eventName41 = AppUtils2.decrypt("");
    public static String eventName42 = AppUtils2.decrypt("");
    public static String eventName43 = AppUtils2.decrypt("");

    public static String userEventName = AppUtils2.decrypt("");
    public static String secondaryEventName = AppUtils2.decrypt("");

    public static String eventName44 = AppUtils2.decrypt("");
    public static String eventName45 = AppUtils2.decrypt("");
    public static String eventName46 = AppUtils2.decrypt("");
    public static String eventName47 = AppUtils2.decrypt("");
    public static String eventName48 = AppUtils2.decrypt("");
    public static String eventName49 = AppUtils2.decrypt("");
    public static String eventName50 = AppUtils2.decrypt("");
    public static String eventName51 = AppUtils2.decrypt("");
    public static String eventName52 = AppUtils2.decrypt("");
    public static String eventName53 = AppUtils2.decrypt("");
    public static String eventName54 = AppUtils2.decrypt("");
    public static String eventName55 = AppUtils2.decrypt("");
    public static String eventName56 = AppUtils2.decrypt("");
    public static String EVENT_FULL_SCAN = AppUtils2.decrypt("");
    public static String SCHEDULED_SCAN_DIALOG = AppUtils2.decrypt("");
    public static String EXTRA_NOTIFY_TYPE = AppUtils2.decrypt("");

    public static String EVENT_NEW_USER_GUIDE = AppUtils2.decrypt("");
    public static String EVENT_RATE_GUIDE = AppUtils2.decrypt("");
    public static String PARAM_RATE_GUIDE = AppUtils2.decrypt("");
    public static String EVENT_SETTING_SWITCH = AppUtils2.decrypt("");
    public static String EVENT_INSTALL_QUIT_SCAN = AppUtils2.decrypt("");
    public static String VALUE_INSTALL_QUIT_SCAN_ON = AppUtils2.decrypt("");
    public static String VALUE_INSTALL_QUIT_SCAN_OFF = AppUtils2.decrypt("");
    public static String EVENT_USAGE_ACCESS_PERMISSION = AppUtils2.decrypt("");
    public static String EVENT_CALLER_REMINDER = AppUtils2.decrypt("");
    public static String VALUE_CALLER_REMINDER_ON = AppUtils2.decrypt("");
    public static String VALUE_CALLER_REMINDER_OFF = AppUtils2.decrypt("");
    public static String EVENT_PERMISSION = AppUtils2.decrypt("");
    public static String AUTO_BOOST_DIALOG_EVENT = AppUtils2.decrypt("");
    public static String NOTIFICATION_GUIDE_EVENT = AppUtils2.decrypt("");
    public static String NOTIFICATION_PERMISSION_EVENT = AppUtils2.decrypt("");
    public static String PERMISSION_RESULT_PARAM = AppUtils2.decrypt("");
    public static String MESSAGE_SECURITY_GUIDE = AppUtils2.decrypt("");
    public static String GUIDE_ENTER = AppUtils2.decrypt("");
    public static String GUIDE_PERMISSION_RESULT = AppUtils2.decrypt("");
    public static String PERMISSION_STAT = AppUtils2.decrypt("");
    public static String CATEGORY_APP_LOCK = AppUtils2.decrypt("");
    public static String CATEGORY_ERROR = AppUtils2.decrypt("");
    public static String ACTION_USAGE_ACCESS_GRANTED = AppUtils2.decrypt("");
    public static String ACTION_LOCK_COVER_ERROR = AppUtils2.decrypt("");
    public static String ACTION_LOCK_SHOWN = AppUtils2.decrypt("");

    public static String msgSecurityEvent = AppUtils2.decrypt("");
    public static String actionParam = AppUtils2.decrypt("");
    public static String callerAddEvent = AppUtils2.decrypt("");
    public static String addSourceParam = AppUtils2.decrypt("");
    public static String notificationStatEvent = AppUtils2.decrypt("");
    /**
     * Copies the value EXTRA_NOTIFY_TYPE already holds, because that field is initialized earlier
     * in textual order. Reassigning either field later does not change the other.
     */
    public static String extraNotifyType = EXTRA_NOTIFY_TYPE;

    /**
     * The agent is initialized only when isDebug() is true, with the application instance as
     * context. The SDK's own log output is switched off, while the recording of events is switched
     * on.
     */
    public static void initFlurry() {
        if (DebugConfig.isDebug()) {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(ApplicationEx.getInstance(), "");
            FlurryAgent.setLogEvents(true);
        }
    }

    /**
     * Any type other than 1 or 2 is dropped without logging. For example, logEventByType("scan",
     * 2) becomes logEventWithParam(eventPrefix, eventTypeTwoName, "scan"), which sends event
     * eventPrefix with {eventTypeTwoName: "scan"}.
     */
    public static void logEventByType(String event, int eventType) {
        if (eventType == 1)
            logEventWithParam(eventPrefix, eventTypeOneName, event);
        else if (eventType == 2)
            logEventWithParam(eventPrefix, eventTypeTwoName, event);
    }

    /**
     * Puts the value under the literal key "key" in a one-entry map. Unlike logEventWithParam, it
     * does no empty check, so an empty key value is still sent.
     */
    public static void logEventWithValue(String eventName, String key) {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        logEventWithParams(eventName, params);
    }

    public static void logEventWithParam(String eventName, String key, String value) {
        // If the name, the key or the value is null or empty, nothing is sent and no debug line is
        // written.
        if (StringUtils.isNullOrEmpty(eventName) || StringUtils.isNullOrEmpty(key) || StringUtils.isNullOrEmpty(value))
            return;
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        logEventWithParams(eventName, params);
    }

    /**
     * Sends the event only when isDebug() is true and the name is non-empty. Each event is wrapped
     * in its own start/end session on the application context, and the agent's record status is
     * logged.
     */
    public static void logEventWithParams(String eventName, Map<String, String> params) {
        if (DebugConfig.isDebug() && !StringUtils.isNullOrEmpty(eventName)) {
            startSession(ApplicationEx.getInstance().getApplicationContext());
            FlurryEventRecordStatus status = FlurryAgent.logEvent(eventName, params);
            endSession(ApplicationEx.getInstance().getApplicationContext());
            if (DebugConfig.debug) {
                LogUtil.logDebug("Flurry", status + ": " + eventName + " Params: " + params.toString());
            }
        }
        // This debug line is written whether or not the event was actually sent, so it also shows
        // events that were skipped.
        if (DebugConfig.debug)
            LogUtil.logDebug("Flurry", "log event: " + eventName + "(" + params.toString() + ")");
    }

    /**
     * Sends an event without parameters and, unlike logEventWithParams, without opening or closing
     * a session around it.
     */
    public static void logEvent(String eventName) {
        if (DebugConfig.isDebug() && !StringUtils.isNullOrEmpty(eventName)) {
            FlurryAgent.logEvent(eventName);
            if (DebugConfig.debug) {
                LogUtil.logDebug("Flurry", eventName);
            }
        }
    }

    /**
     * Passes the flag through to FlurryAgent.logEvent, where true marks the event as timed.
     */
    public static void logTimedEvent(String eventName, boolean isTimedEvent) {
        if (DebugConfig.isDebug() && !StringUtils.isNullOrEmpty(eventName)) {
            FlurryAgent.logEvent(eventName, isTimedEvent);
            if (DebugConfig.debug) {
                LogUtil.logDebug("Flurry", "trace: " + eventName);
            }
        }
    }

    /**
     * Does nothing unless isDebug() is true, matching the gate on the logging helpers.
     */
    public static void startSession(Context context) {
        if (DebugConfig.isDebug()) {
            FlurryAgent.onStartSession(context);
        }
    }

    public static void endSession(Context context) {
        if (DebugConfig.isDebug()) {
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * Logs an event named by the tag, with {"key": userEventName}. A null or empty tag is ignored.
     */
    public static void logUserEvent(String tag) {
        if (!TextUtils.isEmpty(tag))
            logEventWithValue(tag, userEventName);
    }

    /**
     * Same as logUserEvent, but the parameter value is secondaryEventName.
     */
    public static void logSecondaryEvent(String tag) {
        if (!TextUtils.isEmpty(tag))
            logEventWithValue(tag, secondaryEventName);
    }

    /**
     * Floors the time elapsed since startTime to a multiple of the bucket in milliseconds, then
     * converts it to whole seconds. For example, a start 12,500 ms ago with bucket 5000 gives
     * 12500/5000=2, then 2*5000=10000, then /1000=10, so the result is "10". A bucket of 0 returns
     * "".
     */
    public static String formatTimeBucket(long startTime, long bucket) {
        String str = "";
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - startTime;
        if (bucket != 0) {
            str = str + (int) (duration / bucket) * bucket / 1000 + "";
        }
        return str;
    }

    /**
     * Floors the count to a multiple of the bucket. For example, count 47 with bucket 10 gives
     * 4*10, so "40". Integer division truncates toward zero, so -7 with bucket 5 gives "-5". A
     * bucket of 0 returns "".
     */
    public static String formatCountBucket(int count, int bucket) {
        String str = "";
        if (bucket != 0) {
            str = str + (count / bucket) * bucket + "";
        }
        return str;
    }
}
