/*
 * Drops scan threats whose package is on the trust list, keeping the rest in their original order.
 * When a threat has no package name, the name is taken from its APK file through
 * AppUtils2.getApkPackageName before TrustListManager is asked.
 */
package com.security.antivirus.scan.util;

import com.security.antivirus.scan.manager.TrustListManager;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;

import java.util.ArrayList;
import java.util.List;

public class WhitelistFilter {
    public static List<ThreatItem> filterNonWhitelisted(List<ThreatItem> threatItems) {
        List<ThreatItem> result = new ArrayList<ThreatItem>();
        for (ThreatItem item : threatItems) {
            // A null or empty packageName falls back to the name read from apkPath.
            String packageName = StringUtils.isNullOrEmpty(item.packageName) ? AppUtils2.getApkPackageName(item.apkPath)
                    : item.packageName;
            if (!TrustListManager.getInstance().isWhitelisted(packageName)) {
                result.add(item);
            }
        }
        return result;
    }
}
