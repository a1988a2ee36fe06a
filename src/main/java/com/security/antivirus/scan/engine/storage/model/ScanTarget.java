/*
 * Describes one scan input. Its fields are public, so callers may read them directly or through
 * the getters.
 */
package com.security.antivirus.scan.engine.storage.model;

/**
 * One installed package handed to the scan: its package name, label, APK path and install time.
 */
public class ScanTarget {
    public String packageName;
    public String name;
    public String apkPath;
    public String path;
    public long installTime;

    /**
     * name starts as the package name, and apkPath and path both start as the given path.
     */
    public ScanTarget(String packageName, String path, long installTime) {
        this.packageName = packageName;
        this.name = packageName;
        this.apkPath = path;
        this.path = path;
        this.installTime = installTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * Only path changes here; apkPath keeps the path given to the constructor.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public long getInstallTime() {
        return installTime;
    }
}
