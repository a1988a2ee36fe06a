/*
 * Keeps an in-memory map of notification records keyed by notification id, filled once when the
 * singleton is first built. The constructor reads every stored record and deletes from the
 * database each one older than the configured period, keeping the rest in the map.
 * cancelNotification then drops an id from the map and cancels that id through the system
 * NotificationManager. Any exception during loading or cancelling is swallowed, so a failed load
 * leaves the map partly filled or empty.
 */
package com.security.antivirus.scan.manager.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.model.entity.NotificationRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.manager.ServerConfigManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExpiringNotificationManager {

    /**
     * Declared volatile so the unlocked first null check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile ExpiringNotificationManager instance = null;
    public NotificationManager notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    private Map<Integer, NotificationRecord> notifications = new ConcurrentHashMap<Integer, NotificationRecord>();
    private ExpiringNotificationManager() {
        try {
            List<NotificationRecord> records = NotificationRecord.queryAll();
            int expiringPeriod = ServerConfigManager.getValue("", Integer.class);
            for (NotificationRecord record: records) {
                // expiringPeriod is given in hours
                if (System.currentTimeMillis() - 3600000L * expiringPeriod > record.timestamp) {
                    DatabaseManager.getInstance().getDaoSession().getNotificationDao().delete(record);
                    continue;
                }
                // Records are keyed by notificationId, so a later record with the same id replaces
                // an earlier one.
                this.notifications.put(record.notificationId, record);
            }
        } catch (Exception e) {
        }
    }

    public static ExpiringNotificationManager getInstance() {
        if (instance == null) {
            synchronized (ExpiringNotificationManager.class) {
                if (instance == null) {
                    instance = new ExpiringNotificationManager();

                }
            }
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    public void cancelNotification(int id) {
        try {
            if (notifications.containsKey(id)) {
                notifications.remove(id);
            }
            // The system cancel runs whether or not the id was tracked in the map.
            notificationManager.cancel(id);
        } catch (Exception e) {
        }
    }
}
