/*
 * Holds one package's identity (md5, name, APK path, install time) and the verdict fields that the
 * scan fills in. md5 is set only by a constructor and has no setter.
 */
package com.security.antivirus.scan.engine.storage.model;

/**
 * Scan verdict for one package. riskScore stays -1 until the local cache or the cloud gives one.
 */
public class AppInfoModel {
    private String pkgName;
    private String md5;
    private String apkPath;
    private long installTime;
    private int riskScore = -1;
    private String virusName;
    private String behavior;

    /**
     * Leaves pkgName null until setPkgName is called, for models known only by their md5.
     */
    public AppInfoModel(String md5) {
        this.md5 = md5;
    }

    public AppInfoModel(String pkgName, String md5) {
        this.pkgName = pkgName;
        this.md5 = md5;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * md5 has no setter, so it stays the value passed to the constructor for the object's life.
     */
    public String getMd5() {
        return md5;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    /**
     * installTime and behavior can be set here, but no getter for either is shown in this class.
     */
    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public int getRiskScore() {
        return riskScore;
    }

    /**
     * Overwriting -1 marks the model as scored; any value replaces the sentinel.
     */
    public void setRiskScore(int riskScore) {
        this.riskScore = riskScore;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }
}
