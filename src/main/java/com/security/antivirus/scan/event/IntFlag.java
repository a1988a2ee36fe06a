/*
 * Pairs an integer value with a boolean flag, both public and mutable.
 */
package com.security.antivirus.scan.event;

public class IntFlag {
    public int value;
    public boolean enabled;

    public IntFlag(int value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
