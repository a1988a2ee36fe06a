/*
 * Reports a package as trusted when its name is non-empty and appears in HiddenAppsList or in
 * BlackWhiteListManager's white list; null or empty names are never trusted.
 */
package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.util.StringUtils;

public class TrustListManager {
    private static TrustListManager instance;

    public static TrustListManager getInstance() {
        // The class lock is taken on every call, not just the first.
        synchronized (TrustListManager.class) {
            if (instance == null) {
                instance = new TrustListManager();
            }
        }
        return instance;
    }

    private TrustListManager() {
    }

    public boolean isWhitelisted(String packageName) {
        if (!StringUtils.isNullOrEmpty(packageName)) {
            if (HiddenAppsList.getList().contains(packageName)) {
                return true;
            }
            if (BlackWhiteListManager.getInstance().getWhiteList().contains(packageName)) {
                return true;
            }
        }
        return false;
    }
}
