/*
 * Keeps an in-memory map of detected threat items keyed by package name. The map is loaded from
 * the problem database when the singleton is built, then kept in step with it by addApp and
 * removeApp, with each later access synchronized on the map. getSecurityState picks one overall
 * state in a fixed priority order, combining that count with the last full-scan time from
 * preferences and the unscanned-app count. getStatusText and getStatusSummary turn a state into
 * resource strings, fill in counts or days, and parse the result as HTML.
 */
package com.security.antivirus.scan.manager;

import android.text.Html;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.db.SecurityProblemDbHelper;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.TimeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SecurityStatusManager {
    public enum SecurityState {
        SECURITY_SAFE(1),
        SECURITY_NEVER_SCAN(2),
        SECURITY_HAS_UN_SCANNED_APP(4),
        SECURITY_HAS_PROBLEM(5),
        SECURITY_LONG_TIME_NO_SCAN(6);

        private int severity;

        private SecurityState(int severity) {
            this.severity = severity;
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile SecurityStatusManager instance = null;
    /**
     * Keyed by package name, so a second item for the same package replaces the first.
     */
    private Map<String, ThreatItem> apps = new HashMap();

    private SecurityStatusManager() {
        // Runs once, from getInstance, so the first caller's thread pays for loading every stored
        // problem.
        Iterator it = SecurityProblemDbHelper.loadAllProblems().iterator();
        while (it.hasNext()) {
            ThreatItem app = (ThreatItem) it.next();
            this.apps.put(app.packageName, app);
        }
    }

    public static SecurityStatusManager getInstance() {
        if (instance == null) {
            synchronized (SecurityStatusManager.class) {
                if (instance == null) {
                    instance = new SecurityStatusManager();
                }
            }
        }
        return instance;
    }

    public boolean isSafe() {
        if (getSecurityState() == SecurityState.SECURITY_SAFE) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in priority order. Any known problem wins; then a stored scan time of 0 means
     * never scanned; then five or more unscanned apps, unless a full scan ran today; then a scan
     * older than two days; otherwise SECURITY_SAFE. Example: no problems, last scan three days ago
     * and six unscanned apps gives SECURITY_HAS_UN_SCANNED_APP, not SECURITY_LONG_TIME_NO_SCAN.
     * Although static, it calls getInstance(), so the first call also triggers the database load.
     */
    public static SecurityState getSecurityState() {
        long lastScanTime = PrefsManager.getLong("last_security_full_scan", 0);
        boolean isScanTimeOver = TimeUtil.isOlderThanDays(lastScanTime, 2);
        int unScanAppCount = UnscannedAppManager.getInstance().getUnscannedApps(true).size();
        boolean hasProblem = getInstance().getAppCount() > 0;
        boolean isToDayScan = TimeUtil.isScannedToday(PrefsManager.getLong("last_security_full_scan", 0));
        if (hasProblem) {
            return SecurityState.SECURITY_HAS_PROBLEM;
        }
        if (0 == lastScanTime) {
            return SecurityState.SECURITY_NEVER_SCAN;
        }
        if (!isToDayScan && unScanAppCount >= 5) {
            return SecurityState.SECURITY_HAS_UN_SCANNED_APP;
        }
        if (isScanTimeOver) {
            return SecurityState.SECURITY_LONG_TIME_NO_SCAN;
        }
        return SecurityState.SECURITY_SAFE;
    }

    /**
     * Counts and days are re-read here rather than passed in, so the text matches the moment of
     * the call. longText picks between two strings for every state except SECURITY_HAS_PROBLEM,
     * which has one. Example: SECURITY_LONG_TIME_NO_SCAN four days after the last scan formats the
     * chosen string with 4.
     */
    public static CharSequence getStatusText(SecurityState state, boolean longText) {
        String status = "";
        long lastScanTime = PrefsManager.getLong("last_security_full_scan", 0);
        int time = TimeUtil.getDaysSinceScan(lastScanTime);
        int unScanAppCount = UnscannedAppManager.getInstance().getUnscannedApps(true).size();
        int scanAppCount = getInstance().getAppCount();
        switch (state) {
            case SECURITY_SAFE:
                status = ResourceHelper.getStringById(longText ? R.string.a87 : R.string.a125);
                break;
            case SECURITY_NEVER_SCAN:
                status = ResourceHelper.getStringById(longText ? R.string.a124 : R.string.d125);
                break;
            case SECURITY_HAS_UN_SCANNED_APP:
                status = String.format(ResourceHelper.getStringById(longText ? R.string.d196 : R.string.d197), new Object[]{Integer.valueOf(unScanAppCount)});
                break;
            case SECURITY_HAS_PROBLEM:
                status = String.format(ResourceHelper.getStringById(R.string.a112), new Object[]{Integer.valueOf(scanAppCount)});
                break;
            case SECURITY_LONG_TIME_NO_SCAN:
                status = String.format(ResourceHelper.getStringById(longText ? R.string.d195 : R.string.b105), new Object[]{Integer.valueOf(time)});
                break;
        }
        return Html.fromHtml(status);
    }

    /**
     * Summaries are shared: never-scanned uses the SECURITY_SAFE text, and long-time-no-scan uses
     * the unscanned-apps text.
     */
    public static CharSequence getStatusSummary(SecurityState state) {
        String s = "";
        switch (state) {
            case SECURITY_SAFE:
                s = ResourceHelper.getStringById(R.string.a91);
                break;
            case SECURITY_NEVER_SCAN:
                s = ResourceHelper.getStringById(R.string.a91);
                break;
            case SECURITY_HAS_UN_SCANNED_APP:
                s = ResourceHelper.getStringById(R.string.b106);
                break;
            case SECURITY_HAS_PROBLEM:
                s = ResourceHelper.getStringById(R.string.b107);
                break;
            case SECURITY_LONG_TIME_NO_SCAN:
                s = ResourceHelper.getStringById(R.string.b106);
                break;
        }
        return Html.fromHtml(s);
    }

    /**
     * Modes 1, 8 and 64 reset the stored count to 0, and other modes change nothing. Mode 32
     * lowers it by one, reading 1 when nothing is stored: the first decrement stores 0, and a
     * stored 3 becomes 2.
     */
    public static void updateUnscanAppCount(int mode) {
        switch (mode) {
            case 1:
            case 8:
            case 64:
                PrefsManager.putInt("unscan_app_count", 0);
                return;
            case 32:
                int unScanAppCount = PrefsManager.getInt("unscan_app_count", 1);
                PrefsManager.putInt("unscan_app_count", --unScanAppCount);
                return;
            default:
                return;
        }
    }

    /**
     * Removing the key, rather than writing 0, makes the next mode-32 update start from the
     * default of 1.
     */
    public static void resetUnscanAppCount() {
        PrefsManager.remove("unscan_app_count");
    }

    public void addApp(ThreatItem app) {
        synchronized (this.apps) {
            // The map holds app.copy() rather than the caller's object. Writing the database
            // inside the same lock keeps map and database changes in one order across threads.
            this.apps.put(app.packageName, app.copy());
            SecurityProblemDbHelper.saveProblem(app, false);
        }
    }

    public void removeApp(ThreatItem app) {
        synchronized (this.apps) {
            // An unknown package leaves both the map and the database untouched.
            if (this.apps.containsKey(app.packageName)) {
                this.apps.remove(app.packageName);
                SecurityProblemDbHelper.deleteProblem(app, false);
            }
        }
    }

    public int getAppCount() {
        int size;
        synchronized (this.apps) {
            size = this.apps.size();
        }
        return size;
    }

    public HashMap<String, ThreatItem> getAppsCopy() {
        HashMap<String, ThreatItem> result = new HashMap();
        synchronized (this.apps) {
            // HashMap.clone is shallow: the snapshot can be iterated without the lock, but its
            // ThreatItem values are the same objects the map holds.
            result = (HashMap) ((HashMap) this.apps).clone();
        }
        return result;
    }
}
