/*
 * Pairs a text with an enabled flag, both set by the constructor.
 */
package com.security.antivirus.scan.event;

public class TextToggle {
    public String text;
    public boolean enabled;

    public TextToggle(String name, boolean flag) {
        this.text = name;
        this.enabled = flag;
    }
}
