/*
 * Holds a private Long id with a getter and setter, plus a public package name and label. The
 * no-argument constructor leaves all three null until they are assigned.
 */
package com.security.antivirus.scan.model.entity;

public class AppRecord {

    private Long id;
    public String packageName;

    public String label;

    public AppRecord(Long id, String packageName, String label) {
        this.id = id;
        this.packageName = packageName;
        this.label = label;
    }

    public AppRecord() {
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

    public String getLabel() {
        return label;
    }

}
