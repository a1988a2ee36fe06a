/*
 * Plain data holder pairing an optional Long id with a string value; the value has no setter but
 * is a public field.
 */
package com.security.antivirus.scan.locker.model;

/**
 * Record with an id and a single value
 */
public class KeyRecord {

    private Long recordId;
    public String value;

    public KeyRecord(Long recordId, String value) {
        this.recordId = recordId;
        this.value = value;
    }

    public KeyRecord() {
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getValue() {
        return value;
    }
}
