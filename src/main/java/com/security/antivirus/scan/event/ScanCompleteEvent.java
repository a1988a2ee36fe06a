package com.security.antivirus.scan.event;

/**
 * A security scan finished. Carries nothing beyond its type.
 */
public class ScanCompleteEvent {
}
