package com.security.antivirus.scan.event;

/**
 * The foreground-app monitor stops watching locked apps for now. Carries nothing beyond its type.
 */
public class MonitorSuspendEvent {
}
