/*
 * Removes tracked threats whose app is no longer installed. It copies the threat map from
 * SecurityStatusManager, reads the installed package names from InstalledAppsCache, and calls
 * removeApp for each threat whose packageName is missing from that set.
 */
package com.security.antivirus.scan.task;

import com.security.antivirus.scan.concurrent.ScheduledTask;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.SecurityStatusManager;

import java.util.Map;
import java.util.Set;

public class StaleVirusCleaner extends ScheduledTask {

    @Override
    public void run() {
        Map<String, ThreatItem> threats = SecurityStatusManager.getInstance().getAppsCopy();
        // The installed package list is only fetched when there is at least one threat to check.
        if (threats.size() > 0) {
            Set<String> packages = InstalledAppsCache.getInstance().getPackageNames(true);
            for (ThreatItem threatItem : threats.values()) {
                if (!packages.contains(threatItem.packageName)) {
                    SecurityStatusManager.getInstance().removeApp(threatItem);
                }
            }
        }
    }
}
