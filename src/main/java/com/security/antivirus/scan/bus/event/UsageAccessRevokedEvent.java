package com.security.antivirus.scan.bus.event;

/**
 * Posted by ForegroundAppMonitor when usage access is no longer granted.
 */
public class UsageAccessRevokedEvent {
}
