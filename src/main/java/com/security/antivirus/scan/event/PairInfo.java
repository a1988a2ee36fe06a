/*
 * Holds a package name, a label and a count as public fields.
 */
package com.security.antivirus.scan.event;

public class PairInfo {
    public String packageName, label;
    public int count;

}
