package com.security.antivirus.scan.model.event;

/**
 * Declares no members; an instance carries nothing beyond its type.
 */
public class PauseRefreshEvent {
}
