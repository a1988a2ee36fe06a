/*
 * Acts as a notification listener. While the notify_manager_enable or message_security_enable
 * preference is on, it inspects the active notifications each time one is posted and dismisses the
 * matching clearable ones. Notifications whitelisted by MessageSecurityManager are dismissed,
 * recorded and shown in a popup after 500 ms. Those that NotificationFilter.shouldNotify accepts
 * are dismissed, stored in NotificationHistoryStore and announced as a PackageGroup event. A
 * receiver for the app's own broadcasts runs clear-all, clear-one, list and block commands, and a
 * NotificationRefreshEvent runs a fresh pass.
 */
package com.security.antivirus.scan.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.MessageSecurityManager;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.manager.notification.NotificationHistoryStore;
import com.security.antivirus.scan.manager.notification.NotificationPopupWindow;
import com.security.antivirus.scan.event.NotificationAccessEvent;
import com.security.antivirus.scan.notifyfilter.NotificationFilter;
import com.security.antivirus.scan.event.NotificationRefreshEvent;
import com.security.antivirus.scan.notifyfilter.PackageGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自动清理消息代理服务
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationCleanerService extends NotificationListenerService {

    /**
     * Registered in onCreate and unregistered in onDestroy; it receives the command broadcasts.
     */
    private CommandReceiver commandReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        commandReceiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("antivirus.lite.NOTIFICATION_SERVICE");
        // The commands come from this app alone (NotificationController); other apps can't send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
        // Tells other EventBus subscribers that the listener service has been created.
        EventBus.getDefault().post(new NotificationAccessEvent());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, matching the registration made in
        // onCreate.
        unregisterReceiver(commandReceiver);
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    private void ignoreNotification(StatusBarNotification sbn) {
    }

    /**
     * 消息分发
     * @param sbn
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The scan and cancellations run on an AsyncExecutor thread instead of the listener
        // callback. sbn is null when the call comes from a NotificationRefreshEvent.
        ignoreNotification(sbn);
        final StatusBarNotification finalSbn = sbn;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkAndDismiss(finalSbn);
            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A removal starts no scan.
        ignoreNotification(sbn);
    }

    @Override
    public void onListenerConnected() {
    }


    //处理白名单通知消息
    private void collectAndDismiss(List<StatusBarNotification> all) {
        // it.remove takes each whitelisted notification out of the caller's list, so the batch
        // filter that checkAndDismiss runs next never sees it again. The popup is posted 500 ms
        // later, and recording happens only when something matched.
        try {
            final List<StatusBarNotification> filtered = new ArrayList<StatusBarNotification>();
            Iterator<StatusBarNotification> it = all.iterator();
            while (it.hasNext()) {
                StatusBarNotification notification = it.next();
                if (MessageSecurityManager.getInstance().isWhitelisted(notification)) {
                    it.remove();
                    filtered.add(notification);
                    dismissNotification(notification);
                }
            }
            if (!filtered.isEmpty()) {
                final List<StatusBarNotification> show = filtered;
                AsyncExecutor.postDelayed(500, new Runnable() {
                    @Override
                    public void run() {
                        NotificationPopupWindow.getInstance().show(show);
                    }
                });

                MessageSecurityManager.getInstance().recordNotifications(filtered);
                MessageSecurityManager.getInstance().updateProtectionState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //消息管理类 处理可过滤消息
    private void dismissClearableBatch(List<StatusBarNotification> all) {
        List<StatusBarNotification> matchedList = new ArrayList<StatusBarNotification>();
        for (StatusBarNotification notification : all) {
            if (!NotificationFilter.getInstance().shouldNotify(notification)) {
            } else {
                matchedList.add(notification);
                dismissNotification(notification);
            }
        }
        if (matchedList.size() != 0) {
            NotificationHistoryStore.getInstance().addNotifications(matchedList);
            boolean isPersist = PrefsManager.getBoolean("notify_persist_notification", true);
            NotificationController.getInstance().setPersistent(isPersist);
            Set<String> pkgs = new HashSet<String>();
            for (StatusBarNotification notification : matchedList) {
                pkgs.add(notification.getPackageName());
            }
            EventBus.getDefault().post(new PackageGroup(new ArrayList<String>(pkgs), true));
        }

    }

    /**
     * Does not cancel anything; if shouldClear accepts the notification, it is recorded as a
     * recurrence and a PackageGroup with the flag false is posted for its package.
     */
    private void dismissSingle(StatusBarNotification matched) {
        if (matched == null) {
            return;
        }
        if (NotificationFilter.getInstance().shouldClear(matched)) {
            NotificationHistoryStore.getInstance().addRecur(matched);
            Set<String> pkgs = new HashSet<String>();
            pkgs.add(matched.getPackageName());
            EventBus.getDefault().post(new PackageGroup(new ArrayList<String>(pkgs), false));
        }
    }

    // newPosted is null for a refresh (NotificationRefreshEvent): the active notifications are
    // still cleaned, only the single new one is not looked at.
    private void checkAndDismiss(StatusBarNotification newPosted) {
        boolean isManagerEnabled = PrefsManager.getBoolean("notify_manager_enable", false);
        boolean isMsgEnabled = PrefsManager.getBoolean("message_security_enable", false);
        // Both preferences default to false, so nothing is inspected until one is switched on.
        if (!isManagerEnabled && !isMsgEnabled) {
            return;
        }
        StatusBarNotification[] all = null;
        try {
            // getActiveNotifications can throw while the listener is not connected; that case and
            // a null result both end the pass.
            all = getActiveNotifications();
        } catch (Exception e) {
        }
        if (all == null) {
            return;
        }

        List<StatusBarNotification> allClearable = new ArrayList<StatusBarNotification>();
        try {
            for (StatusBarNotification statusBarNotification : all) {
                // Only clearable notifications are considered, so ongoing or no-clear ones are
                // never dismissed here.
                if (statusBarNotification.isClearable()) {
                    allClearable.add(statusBarNotification);
                }
            }

            if (!allClearable.isEmpty()) {
                // Message security runs first, because collectAndDismiss removes whitelisted
                // entries from allClearable before the batch filter sees the list.
                if (isMsgEnabled) {
                    collectAndDismiss(allClearable);
                }
                if (isManagerEnabled) {
                    dismissClearableBatch(allClearable);
                    // The newly posted notification gets the single check only when it is not
                    // whitelisted.
                    if (newPosted != null && !MessageSecurityManager.getInstance().isWhitelisted(newPosted)) {
                        dismissSingle(newPosted);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The package, tag and id form of cancelNotification is used before Lollipop and the key form
     * from Lollipop on. Each helper checks the version again and swallows exceptions.
     */
    private void dismissNotification(StatusBarNotification matched) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dismissLegacy(matched.getPackageName(), matched.getTag(), matched.getId());
        } else {
            dismissByKey(matched.getKey());
        }
    }

    private void dismissLegacy(String packageName, String tag, int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                cancelNotification(packageName, tag, id);
            } catch (Exception e) {
            }
        }
    }

    private void dismissByKey(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                cancelNotification(key);
            } catch (Exception e) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationRefreshEvent event) {
        // Passing null sends a refresh through the same asynchronous pass, which skips the
        // single-notification step.
        onNotificationPosted(null);
    }

    /**
     * 接受控制命令广播
     */
    class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing command_key gives null, and the resulting exception is caught below,
                // so an unknown or empty command is ignored.
                if (intent.getStringExtra("command_key").equals("command_clear_all")) {
                    cancelAllNotifications();
                } else if (intent.getStringExtra("command_key").equals("command_clear")) {
                    // A single clear uses the same split by version as dismissNotification, taking
                    // package, tag and id (default 0) or the key from the intent extras.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        String packageName = intent.getStringExtra("package_name");
                        String tag = intent.getStringExtra("notify_tag");
                        int id = intent.getIntExtra("notify_id", 0);
                        dismissLegacy(packageName, tag, id);
                    } else {
                        String key = intent.getStringExtra("notify_key");
                        dismissByKey(key);
                    }
                } else if (intent.getStringExtra("command_key").equals("command_get_active")) {
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Lists the clearable notifications that shouldClear accepts
                                // without dismissing them, then records them as recurrences and
                                // posts a PackageGroup with the flag false.
                                StatusBarNotification[] all = getActiveNotifications();

                                List<StatusBarNotification> clearableList =
                                        new ArrayList<StatusBarNotification>();
                                for (StatusBarNotification notification : all) {
                                    if (notification.isClearable() && NotificationFilter.getInstance()
                                            .shouldClear(notification)) {
                                        clearableList.add(notification);
                                    }
                                }
                                if (clearableList.size() != 0) {
                                    final List<StatusBarNotification> finalClearableList = clearableList;
                                    AsyncExecutor.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationHistoryStore.getInstance().addRecurNotifications(finalClearableList);
                                            Set<String> pkgs = new HashSet<String>();
                                            for (StatusBarNotification notification : finalClearableList) {
                                                pkgs.add(notification.getPackageName());
                                            }
                                            EventBus.getDefault().post(new PackageGroup(
                                                    new ArrayList<String>(pkgs), false));
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } else if (intent.getStringExtra("command_key").equals("command_block_active")) {
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Unlike the list command, this collects every clearable
                                // notification and hands it to dismissClearableBatch, which
                                // dismisses and records the ones shouldNotify accepts.
                                StatusBarNotification[] all = getActiveNotifications();
                                List<StatusBarNotification> clearableList =
                                        new ArrayList<StatusBarNotification>();
                                for (StatusBarNotification notification : all) {
                                    if (notification.isClearable()) {
                                        clearableList.add(notification);
                                    }
                                }
                                if (clearableList.size() != 0) {
                                    final List<StatusBarNotification> finalClearableList = clearableList;
                                    AsyncExecutor.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissClearableBatch(finalClearableList);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }
}
