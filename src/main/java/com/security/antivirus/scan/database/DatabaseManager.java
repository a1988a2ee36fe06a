/*
 * Lazily creates one process-wide DatabaseManager that opens the "security-lite.db" database
 * through DatabaseHelper and hands out a cached DaoSession. The constructor opens everything
 * eagerly. If that throws, the error is logged, and getDaoMaster and getDaoSession create the
 * missing parts on their next call.
 */
package com.security.antivirus.scan.database;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.gen.DaoMaster;
import com.security.antivirus.scan.gen.DaoSession;
import com.security.antivirus.scan.log.LogUtil;

public class DatabaseManager {
    private DatabaseHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public synchronized DaoMaster getDaoMaster()
    {
        if (daoMaster == null)
        {
            helper = new DatabaseHelper(ApplicationEx.getInstance(), "security-lite.db", null);
            // getWritableDb opens or creates the database file and runs the helper's create or
            // upgrade hooks.
            daoMaster = new DaoMaster(helper.getWritableDb());
        }
        return daoMaster;
    }

    public synchronized DaoSession getDaoSession()
    {
        if (daoSession == null)
        {
            if (daoMaster == null)
            {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }

        return daoSession;
    }

    public void initDatabase()
    {
        helper = new DatabaseHelper(ApplicationEx.getInstance(), "security-lite.db", null);
        daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    private DatabaseManager() {
        try {
            initDatabase();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DatabaseManager instance;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }
}
