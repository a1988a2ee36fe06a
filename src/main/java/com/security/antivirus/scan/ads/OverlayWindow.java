/*
 * Singleton that adds an inflated, non-touchable view to the WindowManager for a given number of
 * milliseconds and removes it when a CountDownTimer finishes. The showing flag keeps a second call
 * from adding the view again while it is displayed. The window type is chosen by API level in the
 * constructor.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;

public class OverlayWindow {
    private WindowManager windowManager;

    private LinearLayout overlayView;

    private WindowManager.LayoutParams layoutParams;

    private boolean showing;

    private static volatile OverlayWindow instance;

    public static OverlayWindow getInstance() {
        if (instance == null) {
            synchronized (OverlayWindow.class) {
                if (instance == null) {
                    instance = new OverlayWindow();
                }
            }
        }
        return instance;
    }

    private OverlayWindow() {
        windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.TOP;

        // These checks run in order, so later ones override earlier ones: API below 23 ends with
        // TYPE_SYSTEM_ERROR, 23 to 25 with TYPE_TOAST, and 26 and up with
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // This replaces the format given to the LayoutParams constructor. The flags assignment
        // that follows also replaces the fullscreen and in-screen flags entirely rather than
        // adding to them.
        layoutParams.format = PixelFormat.RGBA_8888;

        // The overlay does not receive touch events.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void showForDuration(long millis) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Can't draw over other apps - don't bother with the overlay.
            if (!Settings.canDrawOverlays(ApplicationEx.getInstance())) {
                return;
            }
        }

        if (showing) {
            return;
        }

        // Zero or negative durations show nothing.
        if (millis <= 0) {
            return;
        }

        try {
            // Inflated once and reused for later shows.
            if (overlayView == null) {
                overlayView = (LinearLayout) LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout112, null);
            }
            // If addView throws, showing stays false and no timer starts.
            windowManager.addView(overlayView, layoutParams);
            showing = true;
        } catch (Exception ex) {
            return;
        }

        // Only onFinish matters; the 100 ms ticks do nothing. The timer posts to the calling
        // thread's Looper, so call this from a thread that has one, such as the main thread.
        new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception ex) {
                }
                // Reset even if removal failed, so a later call can add the view again.
                showing = false;
            }
        }.start();
    }
}
