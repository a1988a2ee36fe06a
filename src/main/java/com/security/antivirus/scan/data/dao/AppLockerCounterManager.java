/*
 * Keeps one ScanRecord counter row per package name behind a lazily created shared instance whose
 * DAO is taken from the database session at construction. A counter row is created on the first
 * increment and changed in place after that.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.model.entity.ScanRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.AppLockerCounterDao;

import java.util.ArrayList;
import java.util.List;

public class AppLockerCounterManager {

    private static volatile AppLockerCounterManager instance;

    private AppLockerCounterDao counterDao;

    /**
     * Double-checked creation: the volatile field lets callers skip the lock once the instance
     * exists.
     */
    public static AppLockerCounterManager getInstance() {
        if (instance == null) {
            synchronized (LockerAppManager.class) {
                if (instance == null) {
                    instance = new AppLockerCounterManager();
                }
            }
        }
        return instance;
    }

    public AppLockerCounterManager() {
        counterDao = DatabaseManager.getInstance().getDaoSession().getAppLockerCounterDao();
    }

    /**
     * Copies the query result into a new list, so the caller may change it freely.
     */
    public List<ScanRecord> getAllCounters() {
        List<ScanRecord> counters = new ArrayList<ScanRecord>();
        counters.addAll(counterDao.queryBuilder().list());
        return counters;
    }

    /**
     * A missing row is inserted with count 1, and an existing row goes from, say, 4 to 5 and is
     * written back with update. If several rows share the package name, unique() throws and no
     * count changes.
     */
    public void incrementCounter(String packageName) {
        ScanRecord scanRecord = (ScanRecord) counterDao.queryBuilder().where(AppLockerCounterDao.Properties.packageName.eq(packageName)).unique();
        if (scanRecord == null) {
            ScanRecord counter = new ScanRecord();
            counter.setPackageName(packageName);
            counter.setCount(1);
            counterDao.insertOrReplace(counter);
        } else {
            scanRecord.setCount(scanRecord.getCount() + 1);
            counterDao.update(scanRecord);
        }
    }
}
