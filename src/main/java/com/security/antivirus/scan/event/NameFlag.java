/*
 * Pairs a name with a checked flag, which start as null and false.
 */
package com.security.antivirus.scan.event;

public class NameFlag {
    public String name;
    public boolean checked;
}
