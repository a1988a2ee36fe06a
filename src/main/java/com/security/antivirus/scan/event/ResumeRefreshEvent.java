package com.security.antivirus.scan.event;

/**
 * Starts the toolbar notification's periodic refresh again. Carries nothing beyond its type.
 */
public class ResumeRefreshEvent {
}
