package com.security.antivirus.scan.model.event;

/**
 * Posted when a full security scan has finished.
 */
public class ScanCompleteEvent {
}
