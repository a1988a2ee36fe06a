package com.security.antivirus.scan.event;

/**
 * Asks the app lock to show its cover. Carries nothing beyond its type.
 */
public class ShowCoverEvent {
}
