/*
 * Static helpers over two tables: trust records keyed by package name, and learning records that
 * carry a per-package activeCount and a userRemoved flag. markLearned takes an app out of the
 * trust table and flags its learning record. In this class, learning records are created only by
 * getOrCreateInfo, which also raises their count on every call. No state is kept between calls,
 * and each call fetches its DAO from the shared database session.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.model.entity.LearningRecord;
import com.security.antivirus.scan.model.entity.TrustRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.AppAdvancedProtectAppInfoDao;
import com.security.antivirus.scan.gen.AppAdvancedProtectLearningInfoDao;

import java.util.ArrayList;
import java.util.List;

public class LearningInfoManager {
    public static List<TrustRecord> getAllApps() {
        return DatabaseManager.getInstance().getDaoSession().getTrustRecordDao().queryBuilder().list();
    }

    /**
     * Maps each trust record to its packageName in query order, and an empty table gives an empty
     * list.
     */
    public static List<String> getAllPackageNames() {
        List<TrustRecord> apps = getAllApps();
        List<String> packageNames = new ArrayList();
        for (TrustRecord trustRecord : apps) {
            packageNames.add(trustRecord.packageName);
        }
        return packageNames;
    }

    /**
     * Any failure is swallowed, so callers cannot tell whether the row was stored.
     */
    public static void insertApp(String packageName) {
        try {
            TrustRecord record = new TrustRecord();
            record.packageName = packageName;
            DatabaseManager.getInstance().getDaoSession().getTrustRecordDao().insertOrReplace(record);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the app's trust records; its learning record gets userRemoved set after passing through
     * getOrCreateInfo, which also raises its activeCount. Every exception is swallowed.
     */
    public static void markLearned(String packageName) {
        try {
            DatabaseManager.getInstance().getDaoSession().getTrustRecordDao().queryBuilder().where(AppAdvancedProtectAppInfoDao.Properties.packageName.eq(packageName)).buildDelete().executeDeleteWithoutDetachingEntities();
            LearningRecord record = getOrCreateInfo(packageName);
            record.userRemoved = true;
            DatabaseManager.getInstance().getDaoSession().getLearningRecordDao().insertOrReplace(record);
        } catch (Exception e) {
        }
    }

    /**
     * Every call raises activeCount by one and writes it back, including calls that only look up
     * an existing record. A new record is inserted first, so the following update has a row to
     * hit.
     */
    public static LearningRecord getOrCreateInfo(String packageName) {
        LearningRecord record = findInfo(packageName);
        if (record == null) {
            record = new LearningRecord();
            record.packageName = packageName;
            DatabaseManager.getInstance().getDaoSession().getLearningRecordDao().insertOrReplace(record);
        }
        record.activeCount++;
        DatabaseManager.getInstance().getDaoSession().getLearningRecordDao().update(record);
        return record;
    }

    /**
     * Returns null when no row matches, and unique() throws if several rows share the package
     * name.
     */
    public static LearningRecord findInfo(String packageName) {
        return (LearningRecord) DatabaseManager.getInstance().getDaoSession().getLearningRecordDao().queryBuilder().where(AppAdvancedProtectLearningInfoDao.Properties.packageName.eq(packageName)).unique();
    }
}
