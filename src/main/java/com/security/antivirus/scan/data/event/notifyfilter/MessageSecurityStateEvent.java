package com.security.antivirus.scan.data.event.notifyfilter;

/**
 * Declares no members; an instance carries nothing beyond its type.
 */
public class MessageSecurityStateEvent {
}
