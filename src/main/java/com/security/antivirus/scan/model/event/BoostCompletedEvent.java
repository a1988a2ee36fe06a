package com.security.antivirus.scan.model.event;

/**
 * Posted when a memory boost has finished.
 */
public class BoostCompletedEvent {
}
