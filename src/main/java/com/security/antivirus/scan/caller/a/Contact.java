/*
 * Represents one address-book contact with its display name, normalized number, photo, lookup key
 * and block flag, and maps it onto CallerDetails so it can be read like any other caller entity.
 * CallerUtils.fillContactNames walks a list of these from CallerInfoProvider and compares their
 * digits-only numbers against block-history records.
 */
package com.security.antivirus.scan.caller.a;

import java.io.Serializable;

public class Contact extends GDPhoneNumber implements CallerDetails, Serializable {
  public Long id;
  public long contactId;
  public String formattedNumber;
  public int numberType;
  public String photoId;
  public String normalizedNumber;
  /**
   * Stored as Object and never read by getCountryCode, which returns the separate countryCode
   * field instead.
   */
  public Object countryIso;
  public boolean hasPhoto;
  public boolean isBlack;
  public String lookupKey;
  public String displayName;
  public String location;
  public String carrierName;
  public String countryCode;

  /**
   * normalizedNumber and photoId stay null here, so getNumber and getPhotoId return null until
   * they are set.
   */
  public Contact(Long id, String displayName, String location, String carrierName,
                 String countryCode) {
    this.id = id;
    this.displayName = displayName;
    this.location = location;
    this.carrierName = carrierName;
    this.countryCode = countryCode;
  }

  public Contact() {
  }

  @Override
  public String toString() {
    return "Contact{" +
           "Contact id=" + contactId +
           ", formattedNumber='" + formattedNumber + '\'' +
           ", numberType=" + numberType +
           ", photoId='" + photoId + '\'' +
           ", normalizedNumber='" + normalizedNumber + '\'' +
           ", countryISO=" + countryIso +
           ", isHavePhoto=" + hasPhoto +
           ", isBlack=" + isBlack +
           ", lookupKey='" + lookupKey + '\'' +
           '}';
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getContactName() {
    return displayName;
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public String getCountryCode() {
    return countryCode;
  }

  @Override
  public String getNumber() {
    return normalizedNumber;
  }

  @Override
  public String getLabel() {
    return null;
  }

  @Override
  public String getPhotoId() {
    return photoId;
  }
}
