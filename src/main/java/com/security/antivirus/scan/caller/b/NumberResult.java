/*
 * Base lookup result: the number, a resolved flag, and its CallerInfo, which starts null.
 */
package com.security.antivirus.scan.caller.b;

import com.security.antivirus.scan.caller.a.CallerInfo;

public class NumberResult {

  public String number;
  public boolean isResolved;
  public CallerInfo info;

  public NumberResult(String number) {
    this.number = number;
  }
}
