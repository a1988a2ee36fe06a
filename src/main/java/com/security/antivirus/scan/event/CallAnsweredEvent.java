package com.security.antivirus.scan.event;

/**
 * The ringing call was answered. Carries nothing beyond its type.
 */
public class CallAnsweredEvent {
}
