package com.security.antivirus.scan.data.event;

/**
 * Declares no members; an instance carries nothing beyond its type.
 */
public class ShowCoverEvent {
}
