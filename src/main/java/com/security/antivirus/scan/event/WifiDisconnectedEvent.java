package com.security.antivirus.scan.event;

/**
 * Wi-Fi was disconnected. Carries nothing beyond its type.
 */
public class WifiDisconnectedEvent {
}
