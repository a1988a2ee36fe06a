package com.security.antivirus.scan.bus.event;

/**
 * Asks ForegroundAppMonitor to resume polling the foreground app.
 */
public class MonitorResumeEvent {
}
