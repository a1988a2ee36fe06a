/*
 * Stores one string given at construction, replacing the field's initial value.
 */
package com.security.antivirus.scan.event;

public class TextHolder {
    private String text = "";

    public TextHolder(String title) {
        this.text = title;
    }
}
