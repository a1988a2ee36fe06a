/*
 * Carries one call-log row with its normalized number, country ISO, carrier, duration and photo
 * data, and answers CallerDetails from those fields: getNumber reads normalizedNumber and
 * getCountryCode reads countryIso.
 */
package com.security.antivirus.scan.caller.a;

/**
 * Also Serializable through GDPhoneNumber, even though it does not declare it.
 */
public class CallLog2 extends GDPhoneNumber implements CallerDetails {
  public Long id;
  public long logId;
  public long duration;
  public String normalizedNumber;
  public String countryIso;
  public String carrierName;
  public String formattedNumber;
  public String photoId;
  public boolean hasPhoto;
  public String contactName;
  public String geoLocation;
  public String location;

  /**
   * Sets names, places, carrier and photo only; normalizedNumber and countryIso stay null, so
   * getNumber and getCountryCode return null until they are assigned.
   */
  public CallLog2(Long id, String contactName, String location, String geoLocation,
                  String carrierName, String photoId) {
    this.id = id;
    this.contactName = contactName;
    this.location = location;
    this.geoLocation = geoLocation;
    this.carrierName = carrierName;
    this.photoId = photoId;
  }

  public CallLog2() {
  }

  @Override
  public String toString() {
    // Labels itself CallLog and prints logId rather than id; contact name and both locations are
    // left out.
    return "CallLog{" +
           "countryISO='" + countryIso + '\'' +
           ", normalizedNumber='" + normalizedNumber + '\'' +
           ", CallLog id=" + logId +
           ", during=" + duration +
           ", formattedNumber='" + formattedNumber + '\'' +
           ", photoId='" + photoId + '\'' +
           ", isHavePhoto=" + hasPhoto +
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
  public String getLocation() {
    return location;
  }

  @Override
  public String getCountryCode() {
    return countryIso;
  }

  @Override
  public String getNumber() {
    return normalizedNumber;
  }

  @Override
  public String getPhotoId() {
    return photoId;
  }
}
