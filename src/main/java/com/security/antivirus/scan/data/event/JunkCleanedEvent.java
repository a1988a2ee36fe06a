package com.security.antivirus.scan.data.event;

/**
 * Posted when the junk clean screen closes; JunkScanner then holds the junk left.
 */
public class JunkCleanedEvent {
}
