/*
 * Holds string constants used as keys and addresses elsewhere, most of them produced by
 * AppUtils2.decrypt when the class loads.
 */
package com.security.antivirus.scan.analytics;

import com.security.antivirus.scan.util.AppUtils2;

public class ScanKeys {
    /**
     * The final fields here cannot be reassigned after class initialization, while the non-final
     * ones below can be replaced at runtime by any code with access.
     */
    public static final String emptyValueB = AppUtils2.decrypt("");
    public static final String primaryKey = AppUtils2.decrypt("");
    public static final String secondaryKey = AppUtils2.decrypt("");
    public static final String tertiaryKey = AppUtils2.decrypt("");
    public static final String serverUrl = AppUtils2.decrypt("");
    public static final String apiPath = AppUtils2.decrypt("");
    public static final String tokenKey = AppUtils2.decrypt("");
    public static final String signKey = AppUtils2.decrypt("");
    public static final String hostKey = AppUtils2.decrypt("");
    public static final String portKey = AppUtils2.decrypt("");

    public static String userAgent = AppUtils2.decrypt("");
    public static String baseUrl = AppUtils2.decrypt("");
    public static String cdnUrl = AppUtils2.decrypt("");
    public static String updateUrl = AppUtils2.decrypt("");
    public static String reportUrl = AppUtils2.decrypt("");
    public static String logUrl = AppUtils2.decrypt("");
    /**
     * Copies baseUrl's value at class load because static initializers run in order; reassigning
     * baseUrl later does not update this alias.
     */
    public static String baseUrlAlias = baseUrl;
    public static String configUrl = AppUtils2.decrypt("");
    public static String notifyCleanServerUrl = AppUtils2.decrypt("");
    public static String notifyCleanReportUrl = AppUtils2.decrypt("");

    public static String statsUrl = AppUtils2.decrypt("");
    public static String pingUrl = AppUtils2.decrypt("");
    public static String heartbeatUrl = AppUtils2.decrypt("");
    public static String sessionId = AppUtils2.decrypt("");
    public static String deviceKey = AppUtils2.decrypt("");
    public static String accountKey = AppUtils2.decrypt("");
    public static String regionKey = AppUtils2.decrypt("");

    /**
     * Like baseUrlAlias, this holds cdnUrl's load-time value and does not follow later changes.
     */
    public static String cdnAlias = cdnUrl;
    /**
     * Plain literals, not passed through AppUtils2.decrypt.
     */
    public static String emptyValueA = "";
    public static String emptyValueB2 = "";

    /**
     * Final like the keys at the top, unlike the two cooler fields after them.
     */
    public static final String BATTERY_SAVE_CATEGORY = AppUtils2.decrypt("");
    public static final String BATTERY_SAVE_ACTION = AppUtils2.decrypt("");
    public static String coolerCategory = AppUtils2.decrypt("");
    public static String coolerResultAction = AppUtils2.decrypt("");
}
