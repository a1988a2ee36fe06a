/*
 * Wraps one Status value. The FAIL initializer runs first and is then overwritten by the
 * constructor argument.
 */
package com.security.antivirus.scan.event;

public class StatusHolder {
    public enum Status {
        SUCCCESS, FAIL, HANGON, UNCONNECTED
    }

    public StatusHolder(Status status) {
        this.status = status;
    }

    public Status status = Status.FAIL;
}
