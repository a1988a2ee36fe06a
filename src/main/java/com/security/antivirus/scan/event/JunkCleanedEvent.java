package com.security.antivirus.scan.event;

/**
 * Junk files were cleaned. Carries nothing beyond its type.
 */
public class JunkCleanedEvent {
}
