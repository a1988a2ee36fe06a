package com.security.antivirus.scan.event;

/**
 * A toolbar notification button opened a feature: the result page closes. Carries nothing beyond its type.
 */
public class ToolbarClickEvent {
}
