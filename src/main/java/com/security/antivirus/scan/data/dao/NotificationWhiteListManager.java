/*
 * Static helpers over a table of white-listed package names: list them all, add one
 * asynchronously, or delete one by package name.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.model.entity.PackageIdRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.NotificationWhiteListInfoDao;

import java.util.List;

public class NotificationWhiteListManager {

    public static List<PackageIdRecord> getWhiteList() {
        return DatabaseManager.getInstance().getDaoSession().getNotificationWhiteListInfoDao().queryBuilder().list();
    }

    /**
     * Runs on AsyncExecutor. Removing first and then inserting means that, once the task
     * completes, the package has a single row even if earlier calls stored duplicates.
     */
    public static void addToWhiteList(final String packageName) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                removeFromWhiteList(packageName);
                PackageIdRecord record = new PackageIdRecord();
                record.packageName = packageName;
                DatabaseManager.getInstance().getDaoSession().getNotificationWhiteListInfoDao().insertOrReplace(record);
            }
        });
    }


    /**
     * Deletes every row for the package. Failures are swallowed, so inside addToWhiteList the
     * insert still runs after a failed delete.
     */
    public static void removeFromWhiteList(String packageName) {
        try {
            DatabaseManager.getInstance().getDaoSession().getNotificationWhiteListInfoDao().queryBuilder().where(NotificationWhiteListInfoDao.Properties.packageName.eq(packageName)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

}
