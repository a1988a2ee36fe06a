package com.security.antivirus.scan.engine.scanner;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.engine.storage.model.ScanTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Local package scanner: lists the installed packages and turns packages or package files into
 * scan targets (package name, apk path, install time) for the cache and cloud checks.
 */
public class PackageScanner {

    public static List<PackageInfo> loadInstalledPackages() {
        ArrayList<PackageInfo> packages = new ArrayList<PackageInfo>();
        try {
            packages.addAll(ApplicationEx.getInstance().getPackageManager().getInstalledPackages(0));
        } catch (Exception e) {
        }
        return packages;
    }

    public static List<ScanTarget> scan(List<PackageInfo> packages) {
        List<ScanTarget> targets = new ArrayList<ScanTarget>();
        for (PackageInfo info : packages) {
            // Without application info there is no apk to scan.
            if (info == null || info.applicationInfo == null) continue;
            targets.add(new ScanTarget(info.packageName, info.applicationInfo.sourceDir, info.firstInstallTime));
        }
        return targets;
    }

    public static ScanTarget scanPackage(String path, String packageName) {
        long installTime = 0;
        try {
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            installTime = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
        }
        return new ScanTarget(packageName, path, installTime);
    }
}
