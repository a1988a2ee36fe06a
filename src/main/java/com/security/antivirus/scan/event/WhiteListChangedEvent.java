package com.security.antivirus.scan.event;

/**
 * The boost whitelist changed. Carries nothing beyond its type.
 */
public class WhiteListChangedEvent {
}
