/*
 * Holds a private Long id plus a public name and count, and the id and count have setters. The
 * no-argument constructor leaves the id and name null and the count at zero.
 */
package com.security.antivirus.scan.model.entity;

public class NamedCountRecord {

    private Long id;
    public String name;

    public int count;

    public NamedCountRecord(Long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public NamedCountRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
