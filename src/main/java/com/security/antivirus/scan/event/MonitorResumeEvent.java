package com.security.antivirus.scan.event;

/**
 * The foreground-app monitor may resume watching locked apps. Carries nothing beyond its type.
 */
public class MonitorResumeEvent {
}
