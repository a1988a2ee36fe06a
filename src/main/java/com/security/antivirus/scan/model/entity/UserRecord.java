/*
 * Pairs a Long id with a name. The no-argument constructor leaves both null until set.
 */
package com.security.antivirus.scan.model.entity;

public class UserRecord {

    public Long id;
    public String name;

    public UserRecord(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public UserRecord() {
    }

    public String getName() {
        return name;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
