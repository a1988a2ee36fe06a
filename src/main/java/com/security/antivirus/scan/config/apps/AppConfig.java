package com.security.antivirus.scan.config.apps;

import java.util.Arrays;
import java.util.List;

/**
 * Package lists that adjust the hidden-apps list for single screens.
 */
public class AppConfig {

    // Messaging apps, listed on the message-security screen though hidden elsewhere
    public static final List<String> ALLOWED_PACKAGES = Arrays.asList(
            "com.android.mms",
            "com.google.android.apps.messaging");

    // Not allowed to post notifications by default: the notification cleaner may hide them
    public static final List<String> excludedPackages = Arrays.asList(
            "com.android.vending");
}
