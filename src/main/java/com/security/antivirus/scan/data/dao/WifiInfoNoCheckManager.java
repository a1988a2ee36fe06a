/*
 * Keeps name and count rows, matched on the bssidColumn property, behind a lazily created shared
 * instance. Each add, removal or count update asks AppInfoCache to reload its counts
 * asynchronously.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.model.entity.NamedCountRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.WifiInfoNoCheckDao;
import com.security.antivirus.scan.cache.AppInfoCache;

import java.util.ArrayList;
import java.util.List;

public class WifiInfoNoCheckManager {
    private static volatile WifiInfoNoCheckManager instance;

    public static WifiInfoNoCheckManager getInstance() {
        if (instance == null) {
            synchronized (WifiInfoNoCheckManager.class) {
                if (instance == null) {
                    instance = new WifiInfoNoCheckManager();
                }
            }
        }
        return instance;
    }

    private WifiInfoNoCheckDao dao;

    public WifiInfoNoCheckManager() {
        dao = DatabaseManager.getInstance().getDaoSession().getWifiInfoNoCheckDao();
    }

    /**
     * Unlike removeWifiInfo and updateCount, this method has no try block, so query failures reach
     * the caller.
     */
    public List<NamedCountRecord> getAllWifiInfos() {
        List<NamedCountRecord> wifiInfos = new ArrayList<NamedCountRecord>();
        wifiInfos.addAll(dao.queryBuilder().list());
        return wifiInfos;
    }

    /**
     * Runs on AsyncExecutor. The insert is not wrapped in a try block, so when it throws, the
     * reload after it does not run.
     */
    public void addWifiInfoNoCheck(final String name, final int count) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NamedCountRecord record = new NamedCountRecord();
                record.name = name;
                record.count = count;
                dao.insertOrReplace(record);
                AppInfoCache.getInstance().reloadCountsAsync();
            }
        });
    }


    /**
     * The name is compared with bssidColumn. The reload runs only if the delete did not throw.
     */
    public void removeWifiInfo(String name) {
        try {
            org.greenrobot.greendao.query.QueryBuilder<NamedCountRecord> query = dao.queryBuilder().where(WifiInfoNoCheckDao.Properties.bssidColumn.eq(name));
            query.buildDelete().executeDeleteWithoutDetachingEntities();
            AppInfoCache.getInstance().reloadCountsAsync();
        } catch (Exception e) {

        }
    }

    /**
     * Changes the count of an existing row only. An unknown name inserts nothing but still
     * triggers a reload. If several rows match, unique() throws, the exception is swallowed and no
     * reload happens.
     */
    public void updateCount(String name, int count) {
        try {
            org.greenrobot.greendao.query.QueryBuilder<NamedCountRecord> query = dao.queryBuilder().where(WifiInfoNoCheckDao.Properties.bssidColumn.eq(name));
            NamedCountRecord wifiInfoNoCheck = query.unique();
            if (wifiInfoNoCheck != null) {
                wifiInfoNoCheck.setCount(count);
                dao.update(wifiInfoNoCheck);
            }
            AppInfoCache.getInstance().reloadCountsAsync();
        } catch (Exception e) {
        }
    }
}
