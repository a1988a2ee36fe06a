package com.security.antivirus.scan.event;

/**
 * A blocked call was recorded. Carries nothing beyond its type.
 */
public class BlockHistoryChangedEvent {
}
