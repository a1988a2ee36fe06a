/*
 * Plain record of a cached APK hash with its package data, version and risk fields, readable
 * through public fields or getters.
 */
package com.security.antivirus.scan.engine.storage.model.entity;

/**
 * The md5 computed for one installed APK (table_appinfo_), found again by package name, path,
 * version and update time so an unchanged APK is not hashed twice.
 */
public class GDAppInfoModel {
    public String md5;
    public String pkgName;
    public String apkPath;
    public String apkSize;
    /**
     * riskScore, apkSize and riskCategory are Strings here, unlike the int riskScore in
     * AppInfoModel, so values must be converted when moving between the two.
     */
    public String riskScore;
    public String riskCategory;
    public String virusName;
    public long installTime;
    public int versionCode;

    /**
     * The empty constructor leaves every String null and installTime and versionCode at 0.
     */
    public GDAppInfoModel() {
    }

    /**
     * Arguments are assigned one-to-one in declaration order; passing them swapped compiles
     * silently, since most are Strings.
     */
    public GDAppInfoModel(String md5, String pkgName, String apkPath, String apkSize, String riskScore,
                          String riskCategory, String virusName, long installTime, int versionCode) {
        this.md5 = md5;
        this.pkgName = pkgName;
        this.apkPath = apkPath;
        this.apkSize = apkSize;
        this.riskScore = riskScore;
        this.riskCategory = riskCategory;
        this.virusName = virusName;
        this.installTime = installTime;
        this.versionCode = versionCode;
    }

    public String getMd5() {
        return md5;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getApkSize() {
        return apkSize;
    }

    public String getRiskScore() {
        return riskScore;
    }

    public String getRiskCategory() {
        return riskCategory;
    }

    public String getVirusName() {
        return virusName;
    }

    public long getInstallTime() {
        return installTime;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
