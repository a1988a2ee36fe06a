/*
 * Keeps the locked packages as KeyRecord rows and announces each change by posting a PatternMarker
 * on the default EventBus. Counter reads and increments are handed on to AppLockerCounterManager.
 * If the DAO lookup in the constructor throws, the exception goes to logException and dao stays
 * null. Later queries then throw NullPointerException inside their own try blocks and are handled
 * the same way.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.model.entity.ScanRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.LockerAppDao;
import com.security.antivirus.scan.locker.marker.PatternMarker;
import com.security.antivirus.scan.locker.model.KeyRecord;
import com.security.antivirus.scan.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LockerAppManager {

    private static volatile LockerAppManager instance;

    private LockerAppDao dao;

    public static LockerAppManager getInstance() {
        if (instance == null) {
            synchronized (LockerAppManager.class) {
                if (instance == null) {
                    instance = new LockerAppManager();
                }
            }
        }
        return instance;
    }

    public LockerAppManager() {
        try {
            dao = DatabaseManager.getInstance().getDaoSession().getLockerAppDao();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Collects the value field of each stored record. If the query throws, the exception is logged
     * and the still-empty list is returned.
     */
    public List<String> getAllLockedPackages() {
        List<String> packages = new ArrayList<String>();
        List<KeyRecord> lockerApps = new ArrayList<KeyRecord>();
        try {
            lockerApps.addAll(dao.queryBuilder().list());
            for (KeyRecord lockerApp : lockerApps) {
                packages.add(lockerApp.value);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return packages;
    }

    /**
     * Delegates to the counter manager's shared instance, which returns a newly built list.
     */
    public List<ScanRecord> getLockerCounters() {
        return AppLockerCounterManager.getInstance().getAllCounters();
    }

    public void incrementLockerCounter(String packageName) {
        AppLockerCounterManager.getInstance().incrementCounter(packageName);
    }

    /**
     * The PatternMarker is created only if the query call returns without throwing. Any exception
     * is passed to logException, and the marker is then skipped.
     */
    public void removeApp(String packageName) {
        try {
            dao.queryBuilder().where(LockerAppDao.Properties.packageName.eq(packageName)).buildDelete().executeDeleteWithoutDetachingEntities();
            org.greenrobot.eventbus.EventBus.getDefault().post(new PatternMarker());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Runs on AsyncExecutor, so the row may not exist yet when this method returns. The marker is
     * posted only after insertOrReplace succeeds.
     */
    public void addLockedApp(final String packageName) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyRecord record = new KeyRecord();
                    record.value = packageName;
                    dao.insertOrReplace(record);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PatternMarker());
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        });
    }
}
