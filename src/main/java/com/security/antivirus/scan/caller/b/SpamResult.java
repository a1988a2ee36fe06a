package com.security.antivirus.scan.caller.b;

/**
 * Marks a looked-up number as spam; adds nothing to NumberResult.
 */
public class SpamResult extends NumberResult {

  public SpamResult(String number) {
    super(number);
  }
}
