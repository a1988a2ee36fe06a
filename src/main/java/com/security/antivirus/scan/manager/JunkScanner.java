/*
 * Decides when to run a background junk scan and reports the junk it finds through a
 * TimestampHolder event. checkJunk skips days with a half or full clean. Five hours after the last
 * full clean, it either reports the size already known or starts a scan. The scanner then calls
 * onScanStart, onScanFinish and onScanCancel, which reset the size, clear the scanning flag and
 * post the result, and the scanning flag keeps scans from overlapping.
 */
package com.security.antivirus.scan.manager;

import android.content.Context;

import com.garbage.scan.ScanListener;
import com.security.antivirus.scan.activity.JunkCleanActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.event.TimestampHolder;
import com.security.antivirus.scan.concurrent.AsyncExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class JunkScanner implements ScanListener {
    private static volatile JunkScanner instance;
    /**
     * Set before the async start, so a second startScan is refused while a scan is queued or
     * running.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private Context appContext;
    private long reportedSize = 0L;
    private Set<String> scannedPaths = new HashSet<String>();
    private long junkSize;
    /**
     * When the last scan was started; checkJunk does not re-post a known size if a scan already
     * started today.
     */
    private long scanStartTime;

    private JunkScanner() {
        appContext = ApplicationEx.getInstance();
    }

    public static JunkScanner getInstance() {
        if (instance == null) {
            synchronized (JunkScanner.class) {
                if (instance == null) {
                    instance = new JunkScanner();
                }
            }
        }
        return instance;
    }

    @Override
    public void onScanProgress(int current, int total) {
    }

    @Override
    public void onSizeProgress(int current, int total) {
    }

    @Override
    public void onScanPath(int type, String path) {
    }

    @Override
    public void onScanStart(int type) {
        junkSize = 0L;
    }

    @Override
    public void onScanFinish(int type) {
        scanning.set(false);
        // Nothing is posted while the clean screen is open or after a full clean today.
        if (!JunkCleanActivity.active) {
            long junkCleanTime = PrefsManager.getLong("last_junk_clean", 0L);
            boolean isCleaned = TimeUtil.isToday(junkCleanTime);
            if (!isCleaned) {
                junkSize = com.garbage.scan.GarbageScanCore.getInstance(
                        appContext).getJunkSize();
                if (junkSize > 0) {
                    EventBus.getDefault().post(new TimestampHolder(com.garbage.scan.GarbageScanCore.
                            getInstance(appContext).getJunkSize()));
                }
            }
        }
    }

    @Override
    public void onScanCancel(int type) {
        scanning.set(false);
    }

    public long getJunkSize() {
        return junkSize;
    }

    public void reset() {
        reportedSize = 0;
        scannedPaths.clear();
    }

    public void setJunkSize(long aJunkSize) {
        this.junkSize = aJunkSize;
    }

    public void checkJunk() {
        boolean isTodayScanned = TimeUtil.isToday(PrefsManager.getLong("last_half_junk_clean",
                0L));
        if (isTodayScanned) {
            return;
        }
        long lastJunkCleanTime = PrefsManager.getLong("last_junk_clean", 0L);
        boolean isTodayClean = TimeUtil.isToday(lastJunkCleanTime);
        if (isTodayClean) {
            return;
        }
        long timeSinceJunkClean = System.currentTimeMillis() -
                PrefsManager.getLong("last_junk_clean", 0L);
        // Acts only five hours or more after the last full clean (18,000,000 ms).
        if (timeSinceJunkClean >= (5 * 3600 * 1000L)) {
            // A size left over from a scan started on an earlier day is posted again; with no size
            // known, a new scan is started.
            if (junkSize > 0) {
                if (!TimeUtil.isToday(scanStartTime)) {
                    EventBus.getDefault().post(new TimestampHolder(junkSize));
                }
            } else {
                startScan();
            }
        }
    }

    private void startScan() {
        if (scanning.get()) {
            return;
        }
        // A size the scan core already holds counts as a pending result, so no new scan starts.
        long junkSize =
                com.garbage.scan.GarbageScanCore.getInstance(appContext).getJunkSize();
        if (junkSize > 0) {
            return;
        }
        scanning.set(true);
        scanStartTime = System.currentTimeMillis();
        AsyncExecutor.post(new Runnable() {
            public void run() {
                // Stores the core's start result, so the flag drops back to false if the scan did
                // not start.
                scanning.set(com.garbage.scan.GarbageScanCore.getInstance(appContext).
                        startScan(29, JunkScanner.this));
            }
        });
    }
}
