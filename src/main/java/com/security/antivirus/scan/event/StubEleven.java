/*
 * Declares an empty class with no fields or methods at all.
 */
package com.security.antivirus.scan.event;

public class StubEleven {
}
