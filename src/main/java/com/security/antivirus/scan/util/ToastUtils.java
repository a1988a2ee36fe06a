/*
 * Shows toasts and a window-overlay message built from string resources or text. Each entry point
 * works on the caller's thread when that is the main thread, and otherwise hands the work to
 * AsyncExecutor.post. The overlay path always posts, adds a TextView through the shared
 * WindowManager, and schedules its removal after the given delay. The static fields hold state
 * shared by all calls: the window manager, the lazily built overlay layout, and the one reusable
 * singleton toast.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;

public class ToastUtils {
    /**
     * Resolved once, when the class loads, so ApplicationEx must already exist before the first
     * call into this class.
     */
    private static WindowManager windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
    /**
     * Built on first overlay use and reused by every later overlay.
     */
    private static WindowManager.LayoutParams layoutParams = null;

    /**
     * Holds the last toast from showSingletonToast so the next call can cancel it. It is read and
     * written only on the main-thread path or inside posted runnables.
     */
    private static Toast toast;

    /**
     * Uses the application context, so the toast does not depend on any Activity.
     */
    public static void showToast(final int resId, final int duration) {
        if (AsyncExecutor.isMainThread()) {
            Toast.makeText(ApplicationEx.getInstance(),
                    ResourceHelper.getStringById(resId),
                    duration).show();
        } else {
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationEx.getInstance(),
                            ResourceHelper.getStringById(resId),
                            duration).show();
                }
            });
        }
    }

    public static void showToast(final String text, final int duration) {
        if (AsyncExecutor.isMainThread()) {
            Toast.makeText(ApplicationEx.getInstance(),
                    text,
                    duration).show();
        } else {
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationEx.getInstance(),
                            text,
                            duration).show();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    public static void showOverlayToast(final int resId, final int interval) {
        // Always posts, even from the main thread, so the window is added in a later run of the
        // posted task, not during this call.
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (layoutParams == null) {
                    layoutParams = new WindowManager.LayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    // Not focusable and not touch-modal, so key input and touches outside the text
                    // keep going to the windows underneath.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    layoutParams.format = PixelFormat.RGBA_8888;

                    layoutParams.type = WindowUtil.getWindowType();
                    // With BOTTOM gravity, y lifts the text 64 dp above the bottom edge.
                    layoutParams.y = ScreenUtil.dpToPx(64);
                }

                try {
                    final TextView view = new TextView(ApplicationEx.getInstance());
                    view.setMaxLines(2);
                    view.setGravity(Gravity.CENTER_HORIZONTAL);
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    // resId is a string resource id, not text.
                    view.setText(resId);
                    view.setPadding(ScreenLayout.SPACE_S, ScreenLayout.SPACE_XS, ScreenLayout.SPACE_S, ScreenLayout.SPACE_XS);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    view.setTextColor(ResourceHelper.getColorById(R.color.white));
                    view.setBackgroundResource(R.drawable.btn_color_99000000_selector_round100dp);

                    // If addView throws, for example when the window type is not allowed, nothing
                    // is shown and no removal is scheduled.
                    windowManager.addView(view, layoutParams);

                    // Removes this view after interval milliseconds. Each call schedules its own
                    // removal, so overlapping overlays each disappear on their own timer.
                    AsyncExecutor.postDelayed(interval, new Runnable() {
                        @Override
                        public void run() {
                            windowManager.removeViewImmediate(view);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Cancels the previous toast before showing the new one, so rapid calls replace the message
     * instead of queuing several.
     */
    public static void showSingletonToast(final int resId) {
        if (AsyncExecutor.isMainThread()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(ApplicationEx.getInstance(),
                    ResourceHelper.getStringById(resId),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(ApplicationEx.getInstance(),
                            ResourceHelper.getStringById(resId),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }
}
