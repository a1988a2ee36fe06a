/*
 * Declares an empty class whose instances carry no data, only their type.
 */
package com.security.antivirus.scan.event;

public class ScheduledScanChangedEvent {
}
