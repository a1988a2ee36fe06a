package com.security.antivirus.scan.event;

/**
 * The caller block list changed (a number was added). Carries nothing beyond its type.
 */
public class BlockListChangedEvent {
}
