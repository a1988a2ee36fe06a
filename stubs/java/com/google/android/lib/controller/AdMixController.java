// Stand-in for the ad-mix SDK's AdMixController (com.google.android.lib.controller, an in-house ad
// SDK under a Google-looking package that no registry serves). Like the other ad stand-ins it loads
// nothing (no fill), so no ad type is ever showing; it keeps the paused/foreground flags it is given.
package com.google.android.lib.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.lib.config.AdMixConfig;
import com.google.android.lib.listener.AdMixListener;

public class AdMixController {
    private String currentAdType;
    private boolean paused;
    private boolean fixForeground;

    public AdMixController(Context context, ViewGroup container, AdMixConfig config, AdMixListener listener) {
    }

    public void destroy() {
        currentAdType = null;
    }

    public void setFixForeground(boolean fixForeground) {
        this.fixForeground = fixForeground;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getCurrentAdType() {
        return currentAdType;
    }
}
