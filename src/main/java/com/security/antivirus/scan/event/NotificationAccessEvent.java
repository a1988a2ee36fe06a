package com.security.antivirus.scan.event;

/**
 * The notification listener was created (notification access granted). Carries nothing beyond its type.
 */
public class NotificationAccessEvent {
}
