package com.security.antivirus.scan.model.event.notify;

/**
 * Declares no members; an instance carries nothing beyond its type.
 */
public class NotificationRefreshEvent {
}
