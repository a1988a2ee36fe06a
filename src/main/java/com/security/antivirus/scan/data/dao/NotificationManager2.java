/*
 * Stores posted notifications as rows keyed by package name and notification id, behind a lazily
 * created shared instance. Adds run on AsyncExecutor and replace any earlier row with the same
 * pair. Reads return new lists, and the delete methods swallow every exception, so a failed delete
 * is silent. Reads can fetch the rows of one package, all rows sorted by package, or only the
 * distinct package names.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.model.entity.NotificationInfo2;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.NotificationInfoDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationManager2 {

    private static volatile NotificationManager2 instance;
    private NotificationInfoDao notificationDao;

    /**
     * Double-checked creation on the class lock; the volatile field makes the finished instance
     * visible to other threads.
     */
    public static NotificationManager2 getInstance() {
        if (instance == null) {
            synchronized (NotificationManager2.class) {
                if (instance == null) {
                    instance = new NotificationManager2();
                }
            }
        }
        return instance;
    }

    public NotificationManager2() {
        notificationDao = DatabaseManager.getInstance().getDaoSession().getNotificationInfoDao();
    }

    /**
     * Rows are sorted by package name in descending order, and rows within one package come in no
     * defined order.
     */
    public List<NotificationInfo2> getAllNotifications() {
        List<NotificationInfo2> notifications = new ArrayList<NotificationInfo2>();
        org.greenrobot.greendao.query.QueryBuilder<NotificationInfo2> query = notificationDao.queryBuilder().orderDesc(NotificationInfoDao.Properties.packageName);
        notifications.addAll(query.list());
        return notifications;
    }


    /**
     * Loads every row and keeps each package name once; the HashSet leaves the order unspecified.
     * Three notifications from a and one from b give a two-element list.
     */
    public List<String> getNotificationPackages() {
        List<NotificationInfo2> notifications = new ArrayList<NotificationInfo2>();
        org.greenrobot.greendao.query.QueryBuilder<NotificationInfo2> query = notificationDao.queryBuilder();
        notifications.addAll(query.list());
        Set<String> packages = new HashSet<String>();
        for (NotificationInfo2 notificationInfo : notifications) {
            packages.add(notificationInfo.packageName);
        }
        return new ArrayList<String>(packages);
    }

    public List<NotificationInfo2> getNotifications(String packageName) {
        List<NotificationInfo2> notifications = new ArrayList<NotificationInfo2>();
        org.greenrobot.greendao.query.QueryBuilder<NotificationInfo2> query = notificationDao.queryBuilder().where(NotificationInfoDao.Properties.packageName.eq(packageName));
        notifications.addAll(query.list());
        return notifications;
    }

    /**
     * Deletes only the rows matching both package and id, so the package's other notifications
     * stay.
     */
    public void deleteNotification(String packageName, int notificationId) {
        try {
            org.greenrobot.greendao.query.QueryBuilder<NotificationInfo2> query = notificationDao.queryBuilder().where(NotificationInfoDao.Properties.packageName.eq(packageName), NotificationInfoDao.Properties.notificationId.eq(Integer.valueOf(notificationId)));
            query.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

    /**
     * Removes every notification of the package, whatever its id.
     */
    public void deleteNotifications(String packageName) {
        try {
            org.greenrobot.greendao.query.QueryBuilder<NotificationInfo2> notificationInfoQueryBuilder = notificationDao.queryBuilder().where(NotificationInfoDao.Properties.packageName.eq(packageName));
            notificationInfoQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the whole table.
     */
    public void deleteAllNotifications() {
        try {
            notificationDao.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

    // Replaces any stored notification with the same package and id.
    public void addNotification(final String packageName, final int notificationId, final String subText, final String text, final long postTime) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs inside the background task before the insert. deleteNotification catches
                // its own exceptions, so the insert still runs after a failed delete.
                NotificationManager2.this.deleteNotification(packageName, notificationId);
                NotificationInfo2 notificationInfo = new NotificationInfo2();
                notificationInfo.packageName = packageName;
                notificationInfo.notificationId = notificationId;
                notificationInfo.text = text;
                notificationInfo.subText = subText;
                notificationInfo.postTime = postTime;
                // Unlike the delete, this insert has no try block of its own.
                notificationDao.insertOrReplace(notificationInfo);
            }
        });
    }
}
