/*
 * Scan action for a single installed package named at construction, using scan flags 72. Package
 * collection runs on a background thread. It looks up that package's info, builds a scan target
 * for each collected package, adds the unknown-package names to the whitelist and then counts down
 * the collected latch. createResult formats the app's label into one of two descriptions,
 * depending on state.
 */
package com.security.antivirus.scan.task2;

import android.content.pm.PackageInfo;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.engine.scanner.PackageScanner;
import com.security.antivirus.scan.db.UnknownSecurityDbHelper;
import com.security.antivirus.scan.engine.storage.model.ScanTarget;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;

public class VirusPackageTask extends AbstractScanAction {

    private String packageName;

    public VirusPackageTask(TimedAction.Listener listener, String name) {
        super(listener);
        setScanFlags(72);
        packageName = name;
        prepare();
    }

    @Override
    protected void prepare() {
        applyDefaults();
        collectPackages();
    }

    @Override
    protected void applyDefaults() {
        // Whole seconds from 5 to 9: for example, random 0.62 gives 8.1, truncated to 8, so 8000
        // ms. The timeout is 60 s.
        delay = (long) (5 + Math.random() * 5) * 1000;
        action = TimedAction.ActionType.ACTION_VIRUS;
        timeout = 60000;
    }

    @Override
    protected void collectPackages() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Holds the installedPackages lock while the package is added, the list is read
                // and fileInfos is rebuilt.
                synchronized (installedPackages) {
                    try {
                        // If the lookup throws, nothing is added, and the loop below may find no
                        // package to scan.
                        installedPackages.add(context.getPackageManager().getPackageInfo(packageName, 0));
                    } catch (Exception e) {
                    }

                    fileInfos.clear();
                    for (PackageInfo pak : installedPackages) {
                        // Entries without application info are skipped, as is any package whose
                        // scan throws.
                        if (pak == null || pak.applicationInfo == null) continue;
                        try {
                            ScanTarget targetInfo = PackageScanner.scanPackage(pak.applicationInfo.publicSourceDir, pak.packageName);
                            fileInfos.add(targetInfo);
                        } catch (Exception e) {
                        }
                    }
                    whitelist.addAll(UnknownSecurityDbHelper.getUnknownPackageNames());
                }
                // Reached even when no package was found, so anything waiting on the latch is
                // released in that case too.
                collected.countDown();
            }
        });
    }

    @Override
    protected ActionResult createResult() {
        ActionResult result = new ActionResult();
        // States 1 and 2 use one string; states 3 and 4 use another and also attach the verdict
        // and threats. The package label fills the format in both cases.
        switch (state) {
            case 1:
            case 2:
                result.desc = String.format(ResourceHelper.getStringById(R.string.a117), PackageUtils.getAppLabel(packageName));
                break;
            case 3:
                result.desc = String.format(ResourceHelper.getStringById(R.string.a118), PackageUtils.getAppLabel(packageName));
                result.isSafe = safe;
                result.data = threats;
                break;
            case 4:
                result.desc = String.format(ResourceHelper.getStringById(R.string.a118), PackageUtils.getAppLabel(packageName));
                result.isSafe = safe;
                result.data = threats;
                break;
        }
        return result;
    }
}
