package com.security.antivirus.scan.event;

/**
 * Message security (its state or its records) changed. Carries nothing beyond its type.
 */
public class MessageSecurityChangedEvent {
}
