package com.security.antivirus.scan.engine.storage.model.entity;

/**
 * An app the cloud did not know (UNKNOWN_SECURITY_INFO), keyed by md5; time is when it was stored.
 */
public class StoredRecord {
    public String md5;
    public String pkgName;
    public long time;

    public StoredRecord() {
    }

    public StoredRecord(String md5, String pkgName, long time) {
        this.md5 = md5;
        this.pkgName = pkgName;
        this.time = time;
    }
}
