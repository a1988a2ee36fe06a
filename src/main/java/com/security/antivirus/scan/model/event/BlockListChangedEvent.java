package com.security.antivirus.scan.model.event;

/**
 * Posted after a number is added to the block list.
 */
public class BlockListChangedEvent {
}
