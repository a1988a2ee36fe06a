/*
 * Pairs a Long id with a package name, and only the id has a setter. NotificationFilter creates
 * these with only packageName assigned.
 */
package com.security.antivirus.scan.model.entity;

public class PackageIdRecord {
    public Long id;
    public String packageName;

    public PackageIdRecord(Long id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public PackageIdRecord() {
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

}
