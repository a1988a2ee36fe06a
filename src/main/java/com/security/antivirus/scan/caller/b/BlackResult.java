/*
 * Marks a looked-up number as a blocked-list hit; adds nothing to NumberResult.
 */
package com.security.antivirus.scan.caller.b;

public class BlackResult extends NumberResult {

  public BlackResult(String number) {
    super(number);
  }
}
