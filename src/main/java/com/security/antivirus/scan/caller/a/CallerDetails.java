package com.security.antivirus.scan.caller.a;

/**
 * What the caller screens and notifications read from a number's record, whichever table it comes
 * from (block list, block history, call log or contact).
 */
public interface CallerDetails {
    String getLabel();

    String getContactName();

    String getCountryCode();

    String getLocation();

    String getNumber();

    String getPhotoId();
}
