/*
 * Pairs a Long id with a label string. The no-argument constructor leaves both null until set.
 */
package com.security.antivirus.scan.model.entity;

public class LabelRecord {

    public String label;

    public Long id;

    public LabelRecord(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    public LabelRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }
}
