/*
 * Base for the caller entities, holding the fields they share (user-added name, contact flag,
 * date, call type, block details) plus two helpers: a digits-only number cached per instance and
 * an icon picked by call type.
 */
package com.security.antivirus.scan.caller.a;

import android.provider.CallLog;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.caller.util.PhoneNumberUtils;

import java.io.Serializable;

public class GDPhoneNumber implements Serializable {
  public String userAddName;
  public boolean isContact;
  public long date;
  public int callType;
  public long blockHistoryId;
  public String blockReason;
  private String normalizedNumber;

  /**
   * @param num phone
   * @return digits only phone, computed once and cached
   */
  public String normalizeNumber(String num) {
    // Only the first call computes; a later call with a different num still returns the first
    // result, so normalizeNumber("+1 555") followed by normalizeNumber("999") gives "1555" both
    // times. extractDigits returns an empty string rather than null for null or blank input, and
    // that empty result is cached too.
    if (normalizedNumber == null) {
      normalizedNumber = PhoneNumberUtils.extractDigits(num);
    }
    return normalizedNumber;

  }

  @Override
  public String toString() {
    return "GDPhoneNumber{" +
           "userAddName='" + userAddName + '\'' +
           ", isContact=" + isContact +
           ", date=" + date +
           ", callType=" + callType +
           ", blockHistoryId=" + blockHistoryId +
           ", blockReason='" + blockReason + '\'' +
           '}';
  }

  // icon for incoming and outgoing calls, default icon for any other type
  public int getCallTypeIcon() {
    int icon = R.drawable.z84;
    // Missed, rejected, blocked or any other call type keeps the default icon.
    switch (callType) {
      case CallLog.Calls.INCOMING_TYPE:
        icon = R.drawable.c7;
        break;
      case CallLog.Calls.OUTGOING_TYPE:
        icon = R.drawable.c8;
        break;
    }
    return icon;
  }
}
