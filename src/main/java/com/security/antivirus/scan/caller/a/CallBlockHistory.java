/*
 * Holds one blocked-call record (number, block time, contact name, location, photo id, tag) and
 * answers the CallerDetails getters from its own fields on top of those it inherits from
 * GDPhoneNumber. CallerUtils.fillContactNames matches number against cached contacts and copies a
 * photoId in, so number must be set before that call.
 */
package com.security.antivirus.scan.caller.a;

public class CallBlockHistory extends GDPhoneNumber implements CallerDetails {
  public Long id;
  public String formattedNumber;
  public String countryCode;
  public long blockTime;
  public String contactName;
  public String number;
  public String location;
  public String photoId;
  /**
   * Hides GDPhoneNumber.userAddName, so this toString reads this field while GDPhoneNumber.toString
   * reads the inherited one.
   */
  public String userAddName;
  public String tag;

  public CallBlockHistory() {
  }

  /**
   * Leaves countryCode, formattedNumber, userAddName and tag null, so getCountryCode returns null
   * until countryCode is assigned.
   */
  public CallBlockHistory(Long id, long blockTime, String contactName, String location,
                          String number, String photoId) {
    this.id = id;
    this.blockTime = blockTime;
    this.contactName = contactName;
    this.location = location;
    this.number = number;
    this.photoId = photoId;
  }

  @Override
  public String toString() {
    // Prints this class's own userAddName rather than the inherited one, and leaves out id,
    // photoId and tag.
    return "CallBlockHistory{" +
           "userAddName='" + userAddName + '\'' +
           ", number='" + number + '\'' +
           ", location='" + location + '\'' +
           ", countryCode='" + countryCode + '\'' +
           ", formattedNumber='" + formattedNumber + '\'' +
           ", contactName='" + contactName + '\'' +
           ", blockTime=" + blockTime +
           '}';
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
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
  public String getCountryCode() {
    return countryCode;
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public String getNumber() {
    return number;
  }

  @Override
  public String getPhotoId() {
    return photoId;
  }

  public long getBlockTime() {
    return blockTime;
  }
}
