package com.security.antivirus.scan.config.apps;

import com.security.antivirus.scan.app.ApplicationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packages kept out of the app lists (this app and core system apps). They count as trusted and
 * seed the notification and message-security allow lists. Each call returns a new list.
 */
public class HiddenAppsList {

    private static final List<String> SYSTEM_PACKAGES = Arrays.asList(
            "android",
            "com.android.systemui",
            "com.android.settings",
            "com.android.phone",
            "com.android.dialer",
            "com.google.android.dialer",
            "com.android.contacts",
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.android.vending",
            "com.google.android.gms");

    public static List<String> getPackageNames() {
        List<String> list = new ArrayList<String>(SYSTEM_PACKAGES);
        list.add(ApplicationEx.getInstance().getPackageName());
        return list;
    }

    public static List<String> getPackages() {
        return getPackageNames();
    }

    public static List<String> getHiddenPackages() {
        return getPackageNames();
    }

    public static List<String> getHiddenApps() {
        return getPackageNames();
    }

    public static List<String> getList() {
        return getPackageNames();
    }

    public static List<String> getDefaultPackages() {
        return getPackageNames();
    }
}
