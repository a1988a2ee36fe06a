/*
 * Serializable record of a label, a count, a timestamp and an enabled flag that starts true.
 */
package com.security.antivirus.scan.settings;

import java.io.Serializable;

public class ScanSettings implements Serializable {
    public String label;
    public int count;
    public long timestamp;
    public boolean enabled = true;
}
