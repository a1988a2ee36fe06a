/*
 * Pairs a Long id with a package name, both public and each with a getter and setter. The
 * no-argument constructor leaves both null.
 */
package com.security.antivirus.scan.model.entity;

public class WhitelistRecord {
    public Long id;
    public String packageName;

    public WhitelistRecord(Long id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public WhitelistRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
