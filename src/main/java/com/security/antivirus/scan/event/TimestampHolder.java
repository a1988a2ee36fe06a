/*
 * Wraps one long timestamp that is set at construction and publicly mutable.
 */
package com.security.antivirus.scan.event;

public class TimestampHolder {
    public long timestamp;

    public TimestampHolder(long ts) {
        this.timestamp = ts;
    }
}
