package com.security.antivirus.scan.bus.event;

/**
 * Posted when an incoming call is answered; the caller reminder goes away.
 */
public class CallAnsweredEvent {
}
