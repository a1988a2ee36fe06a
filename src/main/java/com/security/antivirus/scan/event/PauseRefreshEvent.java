package com.security.antivirus.scan.event;

/**
 * Stops the toolbar notification's periodic refresh. Carries nothing beyond its type.
 */
public class PauseRefreshEvent {
}
