/*
 * Reads the stored scan cache as a map keyed by package name and writes batches of entries back on
 * a background thread.
 */
package com.security.antivirus.scan.db;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.engine.storage.model.entity.ScanCache2;
import com.security.antivirus.scan.gen.ScanCache2Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanCacheDbHelper {
    /**
     * Not wrapped in a try, so database errors reach the caller; when two rows share a package
     * name, the later row replaces the earlier one in the map.
     */
    public static Map<String, ScanCache2> loadScanCacheMap() {
        List<ScanCache2> e = getScanCacheDao().loadAll();
        Map<String, ScanCache2> hashMap = new HashMap();
        for (ScanCache2 scanCache : e) {
            hashMap.put(scanCache.packageName, scanCache);
        }
        return hashMap;
    }

    /**
     * The list is read later on AsyncExecutor, so callers should not change it after this call.
     * All entries go in one transaction, and a failure there is ignored.
     */
    public static void saveScanCache(final List<ScanCache2> scanCaches) {
        AsyncExecutor.execute(new Runnable() {
            public void run() {
                try {
                    ScanCacheDbHelper.getScanCacheDao().insertOrReplaceInTx(scanCaches);
                } catch (Exception e) {
                }
            }
        });
    }

    public static ScanCache2Dao getScanCacheDao() {
        return DatabaseManager.getInstance().getDaoSession().getScanCache2Dao();
    }
}
