/*
 * Records that a number was scanned and when, with an id for storage; unlike the caller entities
 * it is neither Serializable nor a GDPhoneNumber.
 */
package com.security.antivirus.scan.caller.a;

public class ScannedNumber {

  public String number;
  public Long id;
  public long lastScannedTime;

  public ScannedNumber() {
    // Defaults the scan time to now, in milliseconds since the epoch.
    lastScannedTime = System.currentTimeMillis();
  }

  public ScannedNumber(Long id, String number, long lastScannedTime) {
    this.id = id;
    this.number = number;
    this.lastScannedTime = lastScannedTime;
  }

  @Override
  public String toString() {
    return "ScannedNumber{" +
           "number='" + number + '\'' +
           ", lastScannedTime=" + lastScannedTime +
           '}';
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getNumber() {
    return number;
  }

  public long getLastScannedTime() {
    return lastScannedTime;
  }
}
