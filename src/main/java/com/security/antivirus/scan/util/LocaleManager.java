package com.security.antivirus.scan.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app follows the system language: applies it to a context's resources and reports it.
 */
public class LocaleManager {

    private static LocaleManager instance;

    public static synchronized LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTurkish() {
        return "tr".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Sets the system language (without country) on the context's resources.
     */
    public static void updateLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = new Locale(Locale.getDefault().getLanguage());
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void applyLocale(Context context) {
        updateLocale(context);
    }
}
