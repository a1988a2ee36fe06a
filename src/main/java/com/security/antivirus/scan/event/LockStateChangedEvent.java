package com.security.antivirus.scan.event;

/**
 * The app lock was switched on or off. Carries nothing beyond its type.
 */
public class LockStateChangedEvent {
}
