/*
 * Holds one boolean, false by default, whose setter returns this for chaining.
 */
package com.security.antivirus.scan.event;

public class FlagBuilder {
    public boolean enabled = false;

    public FlagBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
