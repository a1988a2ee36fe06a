package com.security.antivirus.scan.event;

/**
 * A memory boost finished. Carries nothing beyond its type.
 */
public class BoostCompletedEvent {
}
