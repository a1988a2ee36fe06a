package com.security.antivirus.scan.event;

/**
 * The toolbar notification was switched on or off in the settings. Carries nothing beyond its type.
 */
public class ToolbarSwitchEvent {
}
