/*
 * Tracks a package's first-seen and last-seen times, a count and a duration under a Long id, and
 * can be serialized. The six-argument constructor sets every field except enabled, which starts
 * true in both constructors. Each value has a getter, and only the id has a setter.
 */
package com.security.antivirus.scan.model.entity;

import java.io.Serializable;

public class ProcessRecord implements Serializable  {
    public Long id;
    public String packageName;
    public long firstSeen;
    public long lastSeen;
    public int count;
    public long duration;
    public boolean enabled = true;

    public ProcessRecord() {
    }

    public ProcessRecord(Long id, String packageName, long firstSeen, long lastSeen, int count, long duration) {
        this.id = id;
        this.packageName = packageName;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
        this.count = count;
        this.duration = duration;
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

    public long getFirstSeen() {
        return firstSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public int getCount() {
        return count;
    }

    public long getDuration() {
        return duration;
    }
}
