/*
 * Reads, through a lazily created shared instance, the titles of stored pattern records filtered
 * by their advanceType value.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.LockerAdvanceAppDao;
import com.security.antivirus.scan.locker.model.PatternRecord;

import java.util.ArrayList;
import java.util.List;

public class LockerAdvanceAppManager {

    private static volatile LockerAdvanceAppManager instance;

    private LockerAdvanceAppDao dao;

    /**
     * Double-checked creation on the class lock, with a volatile field for visibility.
     */
    public static LockerAdvanceAppManager getInstance() {
        if (instance == null) {
            synchronized (LockerAdvanceAppManager.class) {
                if (instance == null) {
                    instance = new LockerAdvanceAppManager();
                }
            }
        }
        return instance;
    }

    public LockerAdvanceAppManager() {
        dao = DatabaseManager.getInstance().getDaoSession().getLockerAdvanceAppDao();
    }

    /**
     * Returns one title per matching row in query order, so duplicate titles are kept. An
     * unmatched type gives an empty list.
     */
    public List<String> getAppNames(String advanceType) {
        List<String> appNames = new ArrayList<String>();
        List<PatternRecord> lockerAdvanceApps = dao.queryBuilder().where(LockerAdvanceAppDao.Properties.advanceType.eq(advanceType)).list();
        for (PatternRecord lockerAdvanceApp : lockerAdvanceApps) {
            appNames.add(lockerAdvanceApp.title);
        }
        return appNames;
    }
}
