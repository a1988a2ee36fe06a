package com.security.antivirus.scan.event;

/**
 * Usage access was withdrawn. Carries nothing beyond its type.
 */
public class UsageAccessRevokedEvent {
}
