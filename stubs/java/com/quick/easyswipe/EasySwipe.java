// Stand-in for the EasySwipe SDK (com.quick.easyswipe: edge-swipe panel and quick-charging screen),
// a vendor SDK no registry serves. It draws no panel: it keeps whether it is enabled, initialised
// and started, and the listeners the app sets, and calls back the settings listener when the
// panel's settings button would be pressed (openSettings). ApplicationEx called the same SDK
// through its obfuscated facade (a_2); those calls point here: a(Context) = init(Context),
// a() = init(), b(boolean) = setEnabled, c() = stop, d() = start, e() = closePanel,
// a(b.d_2/b.b_2/b.e) = setSettingsListener/setAdListener/setConfig. The listener types keep the
// SDK's own (obfuscated) names, as no other names for them are known.
package com.quick.easyswipe;

import android.content.Context;

import com.quick.easyswipe.b.b_2;
import com.quick.easyswipe.b.d_2;
import com.quick.easyswipe.b.e;

public class EasySwipe {
    private static Context context;
    private static boolean enabled;
    private static boolean initialized;
    private static boolean started;
    private static boolean panelOpen;
    private static d_2 settingsListener;
    private static b_2 adListener;
    private static e config;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void start() {
        started = true;
    }

    public static void stop() {
        started = false;
        panelOpen = false;
    }

    public static void closePanel() {
        panelOpen = false;
    }

    public static void setSettingsListener(d_2 listener) {
        settingsListener = listener;
    }

    public static void setAdListener(b_2 listener) {
        adListener = listener;
    }

    public static void setConfig(e swipeConfig) {
        config = swipeConfig;
    }

    /** What the panel's settings button does: hands over to the app's settings listener. */
    public static void openSettings() {
        if (settingsListener != null) {
            settingsListener.a();
        }
    }
}
