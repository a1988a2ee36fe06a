/*
 * Records, for one package name, an activity count and whether the user removed it, under a Long
 * id. All fields are public, so callers may write them directly. The id is the only field with a
 * setter.
 */
package com.security.antivirus.scan.model.entity;

public class LearningRecord {

    public String packageName;
    public int activeCount;
    public boolean userRemoved;

    public Long id;

    public LearningRecord(Long id, String packageName, int activeCount, boolean userRemoved) {
        this.id = id;
        this.packageName = packageName;
        this.activeCount = activeCount;
        this.userRemoved = userRemoved;
    }

    public LearningRecord() {
    }

    /**
     * Uses the label AppAdvancedProtectLearningInfo and lists the package, count and removal flag,
     * but not the id.
     */
    @Override
    public String toString() {
        return "AppAdvancedProtectLearningInfo{" +
                "packageName='" + packageName + '\'' +
                ", activeCount=" + activeCount +
                ", userRemoved=" + userRemoved +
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

    public int getActiveCount() {
        return activeCount;
    }

    public boolean isUserRemoved() {
        return userRemoved;
    }


}
