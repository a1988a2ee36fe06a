/*
 * Scans a single package file for viruses through the scanItems pipeline of AbstractScanAction.
 * Construction enables both severity tiers, stores the package name and path, and starts the
 * background single-file collection, so work begins before run is called. createResult reports
 * safe and threats only once the action has finished or been cancelled.
 */
package com.security.antivirus.scan.task2;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.db.UnknownSecurityDbHelper;
import com.security.antivirus.scan.engine.storage.model.ScanTarget;
import com.security.antivirus.scan.engine.scanner.PackageScanner;
import com.security.antivirus.scan.model.entity.ActionResult;

public class VirusReportAction extends AbstractScanAction {
    private String packageName;
    private String filePath;

    public VirusReportAction(Listener listener, String packageName, String filePath) {
        super(listener);
        // 8 | 64 turns on both reporting tiers in scanItems.
        setScanFlags(8 | 64);
        this.packageName = packageName;
        this.filePath = filePath;
        // This runs after the fields are set, because prepare starts the background scan that
        // reads them.
        prepare();
    }

    @Override
    protected void prepare() {
        applyDefaults();
        collectPackages();
    }

    @Override
    protected void applyDefaults() {

        // Truncation gives whole seconds, from 5000 to 9000 ms.
        this.delay = (long) (5.0 + Math.random() * 5) * 1000;
        this.action = ActionType.ACTION_VIRUS;
        this.timeout = 60000L;
    }

    /**
     * Replaces the blacklist pass with a single-file scan but counts down the same latch, so
     * scanItems still waits for it.
     */
    @Override
    protected void collectPackages() {
        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (installedPackages) {
                        ScanTarget fileInfo = PackageScanner.scanPackage(filePath, packageName);
                        // A null scan result adds nothing and leaves fileInfos empty.
                        if (fileInfo != null) {
                            fileInfo.setPath(filePath);
                            fileInfos.add(fileInfo);
                        }
                        whitelist.addAll(UnknownSecurityDbHelper.getUnknownPackageNames());
                    }
                } finally {
                    // The finally block releases scanItems even if the scan throws.
                    collected.countDown();
                }
            }
        });
    }

    @Override
    protected ActionResult createResult() {
        ActionResult result = new ActionResult();
        // actionType is not set here, because start, markRunning and finishAction stamp it on
        // every result they build.
        switch (state) {
            case STATE_FINISHED:
            case STATE_CANCELLED:
                result.isSafe = safe;
                result.data = threats;
                break;
        }
        return result;
    }

}
