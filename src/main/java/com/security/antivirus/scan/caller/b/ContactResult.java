/*
 * Marks a looked-up number as matching a contact; adds nothing to NumberResult.
 */
package com.security.antivirus.scan.caller.b;

public class ContactResult extends NumberResult {

  public ContactResult(String number) {
    super(number);
  }
}
