package com.security.antivirus.scan.data.event;

/**
 * Posted after packages are added to the boost white list.
 */
public class WhiteListChangedEvent {
}
