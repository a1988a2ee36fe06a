package com.security.antivirus.scan.event;

/**
 * Asks the keep-alive service to stay up. Carries nothing beyond its type.
 */
public class KeepAliveEvent {
}
