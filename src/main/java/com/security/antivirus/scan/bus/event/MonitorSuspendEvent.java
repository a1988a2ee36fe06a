package com.security.antivirus.scan.bus.event;

/**
 * Asks ForegroundAppMonitor to pause polling the foreground app.
 */
public class MonitorSuspendEvent {
}
