/*
 * Pairs a Long id with a package name. Both fields are public, but only the id has a setter.
 */
package com.security.antivirus.scan.model.entity;

public class FavoriteRecord {

    public Long id;
    public String packageName;

    public FavoriteRecord(Long id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public FavoriteRecord() {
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
