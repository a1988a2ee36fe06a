/*
 * Shows a full-width overlay banner at the top of the screen for a batch of notifications, using
 * the first one's package for the icon and label and the batch size in the description, then hides
 * it after hideDelay. show measures the first notification's RemoteViews to size the window, adds
 * the inflated view through WindowManager once and schedules a HideTask. isShowing makes further
 * show calls return at once while the banner is up. A click opens MessageSecurityMgrActivity, and
 * clickLocked ignores further clicks for one second. The view and its layout params are created on
 * first use and reused.
 */
package com.security.antivirus.scan.manager.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.MessageSecurityMgrActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationPopupWindow {
    private static volatile NotificationPopupWindow instance;
    private LinearLayout popupView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private HideTask hideTask;
    /**
     * Delay in milliseconds before HideTask removes the banner.
     */
    private long hideDelay = 4000;

    private int screenWidth;
    private int screenHeight;

    /**
     * Set only after addView succeeds and cleared only by HideTask; dismiss alone does not clear
     * it.
     */
    private AtomicBoolean isShowing = new AtomicBoolean(false);
    private AtomicBoolean clickLocked = new AtomicBoolean(false);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagBuilder event) {
    }

    private NotificationPopupWindow() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
    }

    public static NotificationPopupWindow getInstance() {
        if (instance == null) {
            synchronized (NotificationPopupWindow.class) {
                if (instance == null) {
                    instance = new NotificationPopupWindow();
                }
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void show(List<StatusBarNotification> sbnList) {
        // While visible, new batches are ignored rather than replacing the banner.
        if (isShowing.get()) {
            return;
        }
        // Cancels a pending hide left from an earlier show before a new one is scheduled.
        if (hideTask != null) {
            AsyncExecutor.cancel(hideTask);
            hideTask = null;
        }
        final List<String> packageNameList = new ArrayList<String>();
        for (StatusBarNotification sbn : sbnList) {
            if (!packageNameList.contains(sbn.getPackageName())) {
                packageNameList.add(sbn.getPackageName());
            }
        }


        Notification notification = null;
        String packageName = "";
        if (!sbnList.isEmpty()) {
            notification = sbnList.get(0).getNotification();
            packageName = sbnList.get(0).getPackageName();
        }

        // Fallback height of 170dp when there is no notification or measuring fails.
        int height = ScreenUtil.dpToPx(170);
        if (notification != null) {
            try {
                RemoteViews remoteViews;
                // The expanded layout is preferred when the notification provides one.
                if (notification.bigContentView != null) {
                    remoteViews = notification.bigContentView;
                } else {
                    remoteViews = notification.contentView;
                }
                LinearLayout parent = new LinearLayout(ApplicationEx.getInstance());
                parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View view = remoteViews.apply(ApplicationEx.getInstance(), parent);
                view.measure(0, 0);
                // Adds 15dp of padding and caps the result at 250dp: content of 120dp gives 135dp,
                // and content of 300dp gives 250dp.
                height = Math.min(view.getMeasuredHeight() + ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(250));
            } catch (Exception e) {
            }
        }

        if (popupView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = (LinearLayout) layoutInflater.inflate(R.layout.layout134, null);
            popupView.setFocusableInTouchMode(true);
        }
        try {
            AppIconCache.showAppIcon(packageName, (ImageView) popupView.findViewById(R.id.iv_notify_show));
            ((TextView) popupView.findViewById(R.id.tv_app_name)).setText(PackageUtils.getAppLabel(packageName));
            ((TextView) popupView.findViewById(R.id.tv_des)).setText(String.format(ResourceHelper.getStringById(R.string.a71), sbnList.size()));
        } catch (Exception e) {
        }
        // Built once, so the height worked out on the first show is kept for every later show.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // The final type depends on the SDK level. Below API 23 the later branch always sets
            // TYPE_SYSTEM_ERROR. From 23 to 25 it stays TYPE_TOAST unless overlay permission is
            // granted. From 26 on it becomes TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            } else {
                if (Settings.canDrawOverlays(ApplicationEx.getInstance())) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.TOP;
            layoutParams.format = PixelFormat.TRANSLUCENT;
        }

        // A fresh listener is set on each show, replacing the previous one.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickLocked.get()) {
                    clickLocked.set(true);
                    Intent intent = IntentHelper.createIntent(ApplicationEx.getInstance(), MessageSecurityMgrActivity.class);
                    intent.putExtra("from_notification", true);
                    intent.putExtra("back_to_main", true);
                    intent.putExtra("message_security_reload_notification", true);
                    ApplicationEx.getInstance().startActivity(intent);
                    // Releases the click lock after 1000 ms so a later click can open the activity
                    // again.
                    AsyncExecutor.schedule(1000L, new Runnable() {
                        @Override
                        public void run() {
                            clickLocked.set(false);
                        }
                    });
                }
            }
        });

        if (!isShowing.get()) {
            try {
                // Skips adding a view that is still attached to a window.
                if (popupView.getParent() == null) {
                    windowManager.addView(popupView, layoutParams);
                }
                isShowing.set(true);
            } catch (Exception e) {
            }
        }
        // hideTask was cleared above, so each call that gets this far schedules a new hide; if
        // addView failed, HideTask finds isShowing false and does nothing.
        if (hideTask == null) {
            hideTask = new HideTask();
            AsyncExecutor.postDelayed(hideDelay, hideTask);
        }
    }

    /**
     * Removes the view only when attached; failures, including a view that was never inflated, are
     * swallowed.
     */
    public void dismiss() {
        try {
            clickLocked.set(false);
            if (popupView.getParent() != null) {
                windowManager.removeViewImmediate(popupView);
            }
        } catch (Exception e) {
        }
    }

    private class HideTask implements Runnable {
        @Override
        public void run() {
            // Clears isShowing after removing the view, which lets the next show call display
            // again.
            if (isShowing.get()) {
                dismiss();
                isShowing.set(false);
            }
        }
    }
}
