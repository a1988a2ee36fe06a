package com.security.antivirus.scan.event;

/**
 * The home page came back to the front. Carries nothing beyond its type.
 */
public class MainIndexResumeEvent {
}
