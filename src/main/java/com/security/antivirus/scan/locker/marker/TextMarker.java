/*
 * Holds one public text field, which is null until a caller assigns it.
 */
package com.security.antivirus.scan.locker.marker;

public class TextMarker {
    public String text;
}
