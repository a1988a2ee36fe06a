package com.security.antivirus.scan.event;

/**
 * The server configuration was refreshed. Carries nothing beyond its type.
 */
public class ServerConfigChangedEvent {
}
