package com.security.antivirus.scan.event.model;

/**
 * Posted when the auto boost setting or its remaining days change.
 */
public class AutoBoostChangedEvent {
}
