package com.security.antivirus.scan.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.security.antivirus.scan.app.ApplicationEx;

/**
 * Window types for the app's overlay windows and dialogs.
 */
public class WindowUtil {

    /**
     * O and above: TYPE_APPLICATION_OVERLAY. Below M: TYPE_SYSTEM_ERROR. M to O: TYPE_SYSTEM_ERROR
     * with overlay permission, otherwise TYPE_TOAST.
     */
    public static int getOverlayType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        if (Settings.canDrawOverlays(ApplicationEx.getInstance())) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        return WindowManager.LayoutParams.TYPE_TOAST;
    }

    public static int getOverlayWindowType() {
        return getOverlayType();
    }

    public static int getWindowType() {
        return getOverlayType();
    }

    /**
     * Closes the notification panel and other system dialogs.
     */
    public static void dismissPanels(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
        }
    }
}
