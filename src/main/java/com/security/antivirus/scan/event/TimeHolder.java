/*
 * Holds one public long named elapsedMillis, which is zero until assigned.
 */
package com.security.antivirus.scan.event;

public class TimeHolder {
    public long elapsedMillis;
}
