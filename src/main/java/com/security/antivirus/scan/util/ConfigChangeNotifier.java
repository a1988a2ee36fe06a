package com.security.antivirus.scan.util;

import android.provider.Settings;

import com.security.antivirus.scan.app.ApplicationEx;

/**
 * Reads the system font scale and reports its changes to the registered listener.
 */
public class ConfigChangeNotifier {

    public interface FontScaleListener {
        void onFontScaleChanged(float fontScale);
    }

    private static FontScaleListener listener;
    private static float lastFontScale = -1f;

    public static float getSystemFontScale() {
        return Settings.System.getFloat(ApplicationEx.getInstance().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
    }

    /**
     * Keeps the listener (in place of an earlier one) and tells it the system font scale when that
     * has changed since the last report.
     */
    public static synchronized void registerListener(FontScaleListener fontScaleListener) {
        listener = fontScaleListener;
        float fontScale = getSystemFontScale();
        if (fontScale != lastFontScale) {
            lastFontScale = fontScale;
            listener.onFontScaleChanged(fontScale);
        }
    }
}
