/*
 * Records one call entry with its time, number, location, contact name and photo id, and answers
 * the CallerDetails getters from its own fields except country code and label, which always come
 * back null.
 */
package com.security.antivirus.scan.caller.a;

import java.io.Serializable;

/**
 * Serializable, and so is GDPhoneNumber, so every public field here and in GDPhoneNumber goes into
 * the serialized form.
 */
public class CallItem extends GDPhoneNumber implements CallerDetails, Serializable {
    public Long id;
    public long time;
    public String number;
    public String formattedNumber;
    public String location;
    public String contactName;
    public String photoId;

    /**
     * Stamps the entry with the current wall-clock time in milliseconds; the other constructor
     * takes time as given.
     */
    public CallItem() {
        time = System.currentTimeMillis();
    }

    public CallItem(Long id, long time, String number, String formattedNumber, String location, String contactName, String photoId) {
        this.id = id;
        this.time = time;
        this.number = number;
        this.formattedNumber = formattedNumber;
        this.location = location;
        this.contactName = contactName;
        this.photoId = photoId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getPhotoId() {
        return photoId;
    }
}
