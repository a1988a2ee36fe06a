package com.security.antivirus.scan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's debug flag: on for debuggable builds. Callers read the same flag under several names.
 */
public class DebugConfig {

    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean enabled = false;
    public static boolean isDebug = false;
    public static boolean isEnabled = false;

    public static void init(Context context) {
        boolean flag = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DEBUG = flag;
        debug = flag;
        enabled = flag;
        isDebug = flag;
        isEnabled = flag;
    }

    public static boolean isDebug() {
        return DEBUG;
    }
}
