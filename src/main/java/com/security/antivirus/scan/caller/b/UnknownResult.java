package com.security.antivirus.scan.caller.b;

/**
 * Marks a looked-up number as unidentified; adds nothing to NumberResult.
 */
public class UnknownResult extends NumberResult {

  public UnknownResult(String number) {
    super(number);
  }
}
