/*
 * Keeps one process-wide cache of app records, per-name open counts and per-package scan results,
 * plus a copy of the installed package list that expires after a set time. The constructor
 * registers the single instance with the default EventBus and fills the records and counts on
 * AsyncExecutor. loadResults posts AppRecordsLoadedEvent once its map has been refilled. Counts
 * change in memory first and are then written through WifiInfoNoCheckManager. Scan results are
 * added by scanPackages and dropped by removeCached or by package events. Each map is guarded by
 * locking on itself, and the installed list by locking on the class object.
 */
package com.security.antivirus.scan.cache;

import android.content.pm.PackageInfo;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.data.dao.WifiInfoManager;
import com.security.antivirus.scan.data.dao.WifiInfoNoCheckManager;
import com.security.antivirus.scan.event.NameFlag;
import com.security.antivirus.scan.event.PairInfo;
import com.security.antivirus.scan.event.AppRecordsLoadedEvent;
import com.security.antivirus.scan.event.TextToggle;
import com.security.antivirus.scan.model.entity.AppRecord;
import com.security.antivirus.scan.model.entity.NamedCountRecord;
import com.security.antivirus.scan.engine.scanner.PackageScanner;
import com.security.antivirus.scan.engine.storage.model.ScanTarget;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppInfoCache {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile AppInfoCache instance = null;

    /**
     * AppRecord per package name, refilled in full from WifiInfoManager by loadResults; the map is
     * locked on itself.
     */
    private Map<String, AppRecord> cachedResults;
    /**
     * Count per name, mirrored from WifiInfoNoCheckManager rows; the map is locked on itself.
     */
    private Map<String, Integer> openCounts;
    /**
     * ScanTarget per package name, filled by scanPackages; locking on this map also makes
     * concurrent scans run one at a time.
     */
    private Map<String, ScanTarget> scanResults;

    /**
     * Installed package list and the time it was loaded in milliseconds; both are read and written
     * only under the class-object lock.
     */
    private ArrayList<PackageInfo> installedPackages;
    private long installedListTime;

    private AppInfoCache() {
        this.cachedResults = new HashMap();
        this.openCounts = new HashMap();
        this.scanResults = new ConcurrentHashMap();
        // The guard stops EventBus from rejecting a second register call for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both maps start empty and fill in later on a background thread, so early readers can see
        // no records or counts.
        AsyncExecutor.execute(new Runnable() {
            public void run() {
                AppInfoCache.this.loadResults();
                AppInfoCache.this.loadCounts();
            }
        });
    }

    public static AppInfoCache getInstance() {
        if (instance == null) {
            synchronized (AppInfoCache.class) {
                if (instance == null) {
                    instance = new AppInfoCache();
                }
            }
        }
        return instance;
    }

    public void reloadResultsAsync() {
        AsyncExecutor.execute(new Runnable() {
            public void run() {
                AppInfoCache.this.loadResults();
            }
        });
    }

    /**
     * Reads only the in-memory map, so the answer stays false until the asynchronous loadResults
     * has finished.
     */
    public boolean hasCachedResult(String packageName) {
        if (StringUtils.isNullOrEmpty(packageName)) {
            // A null or empty name is reported as already cached, so callers skip it.
            return true;
        }
        boolean containsKey;
        synchronized (this.cachedResults) {
            containsKey = this.cachedResults.containsKey(packageName);
        }
        return containsKey;
    }

    public void reloadCountsAsync() {
        AsyncExecutor.execute(new Runnable() {
            public void run() {
                AppInfoCache.this.loadCounts();
            }
        });
    }

    /**
     * Deletes the stored row for a name that has a count in memory; the in-memory map itself is
     * left unchanged here.
     */
    public void markOpened(String packageName) {
        boolean known;
        synchronized (this.openCounts) {
            known = this.openCounts.containsKey(packageName);
        }
        if (known) {
            WifiInfoNoCheckManager.getInstance().removeWifiInfo(packageName);
        }
    }

    /**
     * The first call for a name stores 1 in memory and inserts a row on the calling thread; later
     * calls add one and write the new count on AsyncExecutor.
     */
    public void increaseCount(final String packageName) {
        synchronized (this.openCounts) {
            if (this.openCounts.containsKey(packageName)) {
                // Example: a stored count of 3 becomes 4, and that final value is passed to
                // updateCount.
                final int count = this.openCounts.get(packageName).intValue() + 1;
                this.openCounts.put(packageName, count);
                AsyncExecutor.execute(new Runnable() {
                    public void run() {
                        WifiInfoNoCheckManager.getInstance().updateCount(packageName, count);
                    }
                });
                return;
            }
            this.openCounts.put(packageName, 1);
        }
        // Runs outside the lock, so the database insert does not block other count readers.
        WifiInfoNoCheckManager.getInstance().addWifiInfoNoCheck(packageName, 1);
    }

    /**
     * The database read happens before the lock is taken, so the map is cleared and refilled in
     * one locked step and readers never see it half filled.
     */
    private void loadCounts() {
        List<NamedCountRecord> wifiInfos = WifiInfoNoCheckManager.getInstance().getAllWifiInfos();
        synchronized (this.openCounts) {
            this.openCounts.clear();
            for (NamedCountRecord namedCountRecord : wifiInfos) {
                this.openCounts.put(namedCountRecord.name, namedCountRecord.count);
            }
        }
    }

    /**
     * Replaces every cached record with the stored rows, then posts the event after the lock is
     * released so subscribers can query the new map.
     */
    private void loadResults() {
        List<AppRecord> allWifiInfos = WifiInfoManager.getInstance().getAllWifiInfos();
        synchronized (this.cachedResults) {
            this.cachedResults.clear();
            for (AppRecord appRecord : allWifiInfos) {
                this.cachedResults.put(appRecord.packageName, appRecord);
            }
        }
        EventBus.getDefault().post(new AppRecordsLoadedEvent());
    }

    /**
     * Returns cached results first, in input order, followed by new scan results in the order
     * PackageScanner returns them. Only packages missing from the cache are scanned, and they are
     * scanned in one batch.
     */
    public ArrayList<ScanTarget> scanPackages(ArrayList<PackageInfo> packages) {
        ArrayList<ScanTarget> results = new ArrayList<>();
        List scanPkgs = new ArrayList();
        // The lock is held across the scan, so a second caller waits and then finds the first
        // caller's results in the cache.
        synchronized (this.scanResults) {
            // Any exception is swallowed and whatever results were collected up to that point are
            // returned.
            try {
                Iterator it = packages.iterator();
                while (it.hasNext()) {
                    PackageInfo next = (PackageInfo) it.next();
                    ScanTarget cached = this.scanResults.get(next.packageName);
                    if (cached != null) {
                        results.add(cached);
                    } else {
                        scanPkgs.add(next);
                    }
                }
                if (!scanPkgs.isEmpty()) {
                    List<ScanTarget> scan = PackageScanner.scan(scanPkgs);
                    if (scan != null && !scan.isEmpty()) {
                        Iterator it2 = scan.iterator();
                        while (it2.hasNext()) {
                            ScanTarget result = (ScanTarget) it2.next();
                            // Keyed by the result's own package name, so later calls for the same
                            // package reuse this result until removeCached drops it.
                            this.scanResults.put(result.getPackageName(), result);
                            results.add(result);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return results;
    }

    /**
     * Passing false forces a reload and resets the timestamp; a null list, such as after
     * clearPackageCache, also forces a reload.
     */
    public ArrayList<PackageInfo> getInstalledPackages(boolean useCache) {
        synchronized (AppInfoCache.class) {
            ArrayList<PackageInfo> arrayList;
            // the installed package list is reused for up to 30 minutes
            if (this.installedPackages == null || !useCache || System.currentTimeMillis() - this.installedListTime >= 1800000) {
                this.installedPackages = (ArrayList<PackageInfo>) PackageScanner.loadInstalledPackages();
                this.installedListTime = System.currentTimeMillis();
                // Callers get a shallow copy of the list, so adding or removing entries does not
                // change the cached list.
                arrayList = (ArrayList) this.installedPackages.clone();
            } else {
                arrayList = (ArrayList) this.installedPackages.clone();
            }
            return arrayList;
        }
    }

    /**
     * Zeroing the time together with nulling the list makes the next getInstalledPackages call
     * reload whatever useCache is.
     */
    public void clearPackageCache() {
        synchronized (AppInfoCache.class) {
            this.installedPackages = null;
            this.installedListTime = 0;
        }
    }

    /**
     * ASYNC mode runs these handlers on an EventBus background thread, never on the posting
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NameFlag event) {
        clearPackageCache();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TextToggle event) {
        clearPackageCache();
        // A ThreatItem holding only the package name from the event is enough for removeApp here.
        ThreatItem problemInfo = new ThreatItem();
        problemInfo.packageName = event.text;
        SecurityStatusManager.getInstance().removeApp(problemInfo);
        // Also drops the package's scan result, so the next scanPackages call scans it again.
        removeCached(event.text);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(PairInfo event) {
        removeCached(event.packageName);
    }

    /**
     * Only starts when no scan results exist yet; the background job fills the scan cache for
     * every installed package and discards the returned list.
     */
    public void prefetchInstalled() {
        if (this.scanResults.isEmpty()) {
            AsyncExecutor.execute(new Runnable() {
                public void run() {
                    ArrayList<PackageInfo> pkgs = new ArrayList();
                    pkgs.addAll(AppInfoCache.getInstance().getInstalledPackages(true));
                    AppInfoCache.getInstance().scanPackages(pkgs);
                }
            });
        }
    }

    public void removeCached(String packageName) {
        // Takes the same lock as scanPackages, so a removal waits for any scan in progress and is
        // not overwritten by it.
        synchronized (this.scanResults) {
            try {
                this.scanResults.remove(packageName);
            } catch (Exception e) {
            }
        }
    }
}
