/*
 * Stores a notification id and a timestamp under a Long id, and offers queryAll to load every
 * stored row.
 */
package com.security.antivirus.scan.model.entity;

import com.security.antivirus.scan.database.DatabaseManager;

import java.util.List;

public class NotificationRecord {
    public Long id;


    public int notificationId;

    public long timestamp;


    public NotificationRecord(Long id, int notificationId, long timestamp) {
        this.id = id;
        this.notificationId = notificationId;
        this.timestamp = timestamp;
    }

    public NotificationRecord() {
    }

    /**
     * Leaves out the id and prints only the notification id and the timestamp.
     */
    @Override
    public String toString() {
        return "Notification{" +
                "notificationId=" + notificationId +
                ", timestamp=" + timestamp +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNotificationId() {
        return notificationId;

    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Reads every row through the notification DAO of the DatabaseManager singleton's session. No
     * filter or ordering is set on the query builder.
     */
    public static List<NotificationRecord> queryAll() {
        return DatabaseManager.getInstance().getDaoSession().getNotificationDao().queryBuilder().list();
    }

}
