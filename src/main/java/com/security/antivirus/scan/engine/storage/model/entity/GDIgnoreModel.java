package com.security.antivirus.scan.engine.storage.model.entity;

/**
 * An app the user chose to ignore in scans (GDIGNORE_MODEL), keyed by package name.
 */
public class GDIgnoreModel {
    public String md5;
    public String pkgName;

    public GDIgnoreModel(String md5, String pkgName) {
        this.md5 = md5;
        this.pkgName = pkgName;
    }

    public String getMD5Value() {
        return md5;
    }

    public String getPkgName() {
        return pkgName;
    }
}
