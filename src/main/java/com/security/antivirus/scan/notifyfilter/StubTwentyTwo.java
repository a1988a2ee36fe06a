package com.security.antivirus.scan.notifyfilter;

/**
 * Declares no members; an instance carries nothing beyond its type.
 */
public class StubTwentyTwo {
}
