/*
 * Plain data holder for an id and two strings, all public fields with getters, so callers may also
 * change them directly; only the id has a setter.
 */
package com.security.antivirus.scan.locker.model;

/**
 * Record with an id, a title and a content
 */
public class PatternRecord {

    public Long recordId;
    public String title;
    public String content;

    public PatternRecord(Long recordId, String title, String content) {
        this.recordId = recordId;
        this.title = title;
        this.content = content;
    }

    public PatternRecord() {
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
