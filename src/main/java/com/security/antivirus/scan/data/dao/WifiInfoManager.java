/*
 * Stores AppRecord rows of package name and label behind a lazily created shared instance, and
 * asks AppInfoCache to reload its results after each add. A DAO lookup failure in the constructor
 * is logged and leaves dao null, so later calls throw inside their try blocks.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.model.entity.AppRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.WifiInfoDao;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.cache.AppInfoCache;

import java.util.ArrayList;
import java.util.List;

public class WifiInfoManager {

    private static volatile WifiInfoManager instance;

    private WifiInfoDao dao;

    public static WifiInfoManager getInstance() {
        if (instance == null) {
            synchronized (WifiInfoManager.class) {
                if (instance == null) {
                    instance = new WifiInfoManager();
                }
            }
        }
        return instance;
    }

    public WifiInfoManager() {
        try {
            dao = DatabaseManager.getInstance().getDaoSession().getWifiInfoDao();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Returns all rows, or an empty list after logging when the query throws.
     */
    public List<AppRecord> getAllWifiInfos() {
        List<AppRecord> wifiInfos = new ArrayList<AppRecord>();
        try {
            wifiInfos.addAll(dao.queryBuilder().list());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return wifiInfos;
    }

    /**
     * Runs on AsyncExecutor. reloadResultsAsync is called after the insert attempt even when the
     * insert threw, because that exception is swallowed.
     */
    public void addWifiInfo(final String packageName, final String label) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppRecord record = new AppRecord();
                record.packageName = packageName;
                record.label = label;
                try {
                    dao.insertOrReplace(record);
                } catch (Exception e) {
                }
                AppInfoCache.getInstance().reloadResultsAsync();
            }
        });
    }

}
