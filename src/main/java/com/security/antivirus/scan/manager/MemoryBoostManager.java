package com.security.antivirus.scan.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.data.dao.WhiteListManager;
import com.security.antivirus.scan.settings.ScanSettings;
import com.security.antivirus.scan.util.ProcessUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Memory boost: lists the running apps (ScanSettings records: label = package, count = pid,
 * timestamp = memory in bytes) and stops them one after another through
 * ActivityManager.killBackgroundProcesses.
 */
public class MemoryBoostManager {
    private static volatile MemoryBoostManager instance;
    private long lastAppsMemory;

    public interface BoostListener {
        /** The boost starts. */
        void applySavedFontScale();

        void onProcessKilled(String packageName, long savedMem);

        void onFinish();
    }

    public static MemoryBoostManager getInstance() {
        if (instance == null) {
            synchronized (MemoryBoostManager.class) {
                if (instance == null) {
                    instance = new MemoryBoostManager();
                }
            }
        }
        return instance;
    }

    /**
     * Running apps, one record per package.
     *
     * @param systemFiltered leaves out system apps
     * @param withMemory     fills in each app's memory
     * @param skipSelf       leaves out this app
     */
    public ArrayList<ScanSettings> getApps(boolean systemFiltered, boolean withMemory, boolean skipSelf) {
        String self = ApplicationEx.getInstance().getPackageName();
        Set<String> seen = new HashSet<String>();
        ArrayList<ScanSettings> apps = new ArrayList<ScanSettings>();
        long memory = 0L;
        for (ScanSettings app : ProcessUtil.getRunningAppInfos(systemFiltered, !withMemory)) {
            if (app.label == null || (skipSelf && self.equals(app.label)) || !seen.add(app.label)) {
                continue;
            }
            apps.add(app);
            memory += app.timestamp;
        }
        lastAppsMemory = memory;
        return apps;
    }

    /** Drops the apps on the white list. */
    public void removeIgnored(List<ScanSettings> apps) {
        List<String> whitelist = WhiteListManager.getWhiteListNames();
        for (Iterator<ScanSettings> it = apps.iterator(); it.hasNext(); ) {
            ScanSettings app = it.next();
            if (whitelist.contains(app.label)) {
                lastAppsMemory -= app.timestamp;
                it.remove();
            }
        }
    }

    /**
     * Percent of the device's memory that stopping the listed apps frees, at least 1 when there
     * is any app.
     */
    public int computeBoostAmount(int appCount) {
        if (appCount <= 0) {
            return 0;
        }
        ActivityManager am = (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        int percent = info.totalMem > 0 ? (int) (Math.max(0L, lastAppsMemory) * 100 / info.totalMem) : 0;
        return Math.max(1, Math.min(100, percent));
    }

    /**
     * Stops the apps in the background, intervalMs apart; the listener hears of each on the main
     * thread, then onFinish.
     */
    public void boostMemory(final BoostListener listener, final ArrayList<ScanSettings> apps, final long intervalMs) {
        listener.applySavedFontScale();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                for (final ScanSettings app : apps) {
                    try {
                        am.killBackgroundProcesses(app.label);
                    } catch (Exception e) {
                    }
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProcessKilled(app.label, app.timestamp);
                        }
                    });
                    try {
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        });
    }
}
