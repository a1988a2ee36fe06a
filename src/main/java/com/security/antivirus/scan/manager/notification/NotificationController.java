/*
 * Switches the notification-blocking feature on and off, stores its enable and persist flags in
 * PrefsManager and drives a persistent notification through NotificationHelper. setPersistent
 * shows the clean notification only when monitoring is enabled and NotificationHistoryStore holds
 * a record with a live Notification; in every other case it calls stopPersistent. Enabling also
 * broadcasts a block-active command and posts a NotificationRefreshEvent. The singleton registers
 * on the event bus when it is built, and it re-applies the persist preference when an enabled
 * PackageGroup event arrives.
 */
package com.security.antivirus.scan.manager.notification;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.NotificationRefreshEvent;
import com.security.antivirus.scan.notifyfilter.PackageGroup;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.NotificationTextExtractor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationController {
    private static NotificationController instance;
    /**
     * The mode is only stored and returned through getMode and setMode; the class uses neither
     * value itself.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_SILENT = 4;
    private int mode = MODE_DEFAULT;

    private NotificationController() {
        EventBus.getDefault().register(this);
    }

    public static NotificationController getInstance() {
        NotificationController notificationController;
        synchronized (NotificationController.class) {
            if (instance == null) {
                instance = new NotificationController();
            }
            notificationController = instance;
        }
        return notificationController;
    }

    @Override
    protected void finalize() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC delivery runs this off the posting thread; here an unset persist preference counts as
     * true.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onEventAsync(PackageGroup info) {
        if (info.enabled) {
            getInstance().setPersistent(PrefsManager.getBoolean("notify_persist_notification", true));
        }
    }

    public void sendBlockActiveBroadcast() {
        Intent intent = new Intent("antivirus.lite.NOTIFICATION_SERVICE");
        intent.putExtra("command_key", "command_block_active");
        ApplicationEx.getInstance().sendBroadcast(intent);
    }

    public void applyPersistSetting() {
        // Here an unset preference counts as false, unlike onEventAsync and
        // NotificationHistoryStore, which treat it as true.
        setPersistent(PrefsManager.getBoolean("notify_persist_notification", false));
    }

    public void setPersistent(boolean isEnable) {
        if (isEnable && NotificationTextExtractor.isMonitoringEnabled()) {
            // Records loaded from the database carry no Notification object, so only notifications
            // added since startup can make this true.
            if (NotificationHistoryStore.getInstance().hasContentRecords()) {
                NotificationHelper.getInstance().sendMessageCleanNotification();
            } else {
                stopPersistent();
            }
        } else {
            stopPersistent();
        }
    }

    public void stopPersistent() {
        NotificationHelper.getInstance().logNotificationType(14);
    }

    public void setEnabled(boolean isEnable) {
        PrefsManager.putBoolean("notify_manager_enable", isEnable);
        if (isEnable) {
            // Enabling always writes persist as true, but the persistent notification is refreshed
            // only when content records exist; otherwise nothing is shown or stopped here.
            PrefsManager.putBoolean("notify_persist_notification", true);
            if (NotificationHistoryStore.getInstance().hasContentRecords()) {
                setPersistent(true);
            }
            sendBlockActiveBroadcast();
            EventBus.getDefault().post(new NotificationRefreshEvent());
            return;
        }
        // Disabling leaves the persist preference unchanged and only stops the persistent
        // notification.
        stopPersistent();
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
