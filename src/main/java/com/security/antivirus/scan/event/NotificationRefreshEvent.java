package com.security.antivirus.scan.event;

/**
 * The notification cleaner was enabled: the listener re-reads the notifications shown. Carries nothing beyond its type.
 */
public class NotificationRefreshEvent {
}
