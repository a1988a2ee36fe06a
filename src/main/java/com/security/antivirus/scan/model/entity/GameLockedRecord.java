/*
 * Pairs a Long id with a package name, and only the id has a setter.
 */
package com.security.antivirus.scan.model.entity;

public class GameLockedRecord {

    public Long id;
    public String packageName;

    public GameLockedRecord(Long id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public GameLockedRecord() {
    }

    /**
     * Prints only the package name, under the label GameLockedApp, and leaves the id out.
     */
    @Override
    public String toString() {
        return "GameLockedApp{" +
                "packageName='" + packageName + '\'' +
                '}';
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
