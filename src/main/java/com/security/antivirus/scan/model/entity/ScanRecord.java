/*
 * Pairs a package name with an integer count under a Long id, and all three have getters and
 * setters. The no-argument constructor leaves the id and name null and the count at zero.
 */
package com.security.antivirus.scan.model.entity;

public class ScanRecord {

    public String packageName;
    public int count;

    public Long id;
    public ScanRecord(Long id, String packageName, int count) {
        this.id = id;
        this.packageName = packageName;
        this.count = count;
    }

    public ScanRecord() {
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
