/*
 * Compares each installed package's lastUpdateTime with the stored "last_security_full_scan" time
 * and returns the newer ones; with no stored time the cutoff is 0, so every package is returned.
 */
package com.security.antivirus.scan.manager;

import android.content.pm.PackageInfo;

import com.security.antivirus.scan.cache.AppInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps installed or updated since the last full security scan.
 */
public class UnscannedAppManager {
    private static volatile UnscannedAppManager instance = null;

    public static UnscannedAppManager getInstance() {
        if (instance == null) {
            synchronized (UnscannedAppManager.class) {
                if (instance == null) {
                    instance = new UnscannedAppManager();
                }
            }
        }
        return instance;
    }

    public List<PackageInfo> getUnscannedApps(boolean useCache) {
        long lastScanTime = PrefsManager.getLong("last_security_full_scan", 0);
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        for (PackageInfo info : AppInfoCache.getInstance().getInstalledPackages(useCache)) {
            // The comparison is strict, so a package updated at exactly the scan time counts as
            // scanned.
            if (info.lastUpdateTime > lastScanTime) {
                apps.add(info);
            }
        }
        return apps;
    }
}
