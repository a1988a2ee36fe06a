package com.security.antivirus.scan.service;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The app's accessibility service as the battery saver sees it: whether the user turned it on in
 * the system settings, and whether the battery saver wants it to stop apps right now.
 */
public class AccessibilityHelper {
    private static volatile boolean working;

    /** True when the system's enabled accessibility services include one of this app. */
    public static boolean isServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        for (String service : services.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the service's app stopping on or off. Only the system settings can turn the service
     * itself on or off.
     */
    public static void setServiceEnabled(Context context, boolean enabled) {
        working = enabled;
    }

    public static boolean isWorking() {
        return working;
    }
}
