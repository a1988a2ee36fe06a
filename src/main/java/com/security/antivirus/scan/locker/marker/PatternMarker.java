/*
 * Declares no members; its instances hold no state at all.
 */
package com.security.antivirus.scan.locker.marker;

public class PatternMarker {
}
