/*
 * Holds what is known about one caller (number, spam and block flags, names, location, photo and
 * call timing) as one Serializable value.
 */
package com.security.antivirus.scan.caller.a;

import java.io.Serializable;

public class CallerInfo implements Serializable {
  public String number;
  public boolean isSpam;
  public String location;
  public String contactName;
  public boolean isBlackNumber;
  public String photoId;
  public long duration;
  public long timestamp;
  public long startTime;
  public long endTime;
  public String carrierLabel;
  public String displayName;

  @Override
  public String toString() {
    return "IncomingCallInfo{" +
           "number='" + number + '\'' +
           ", isSpam=" + isSpam +
           ", location='" + location + '\'' +
           ", contactName='" + contactName + '\'' +
           ", isBlackNumber=" + isBlackNumber +
           ", photoId='" + photoId + '\'' +
           '}';
  }
}
