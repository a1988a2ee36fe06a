/*
 * Pairs two strings, first and second, set at construction and publicly mutable.
 */
package com.security.antivirus.scan.event;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
