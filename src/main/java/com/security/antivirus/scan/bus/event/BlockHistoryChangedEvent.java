package com.security.antivirus.scan.bus.event;

/**
 * Posted after a blocked call is written to the block history.
 */
public class BlockHistoryChangedEvent {
}
