// Stand-in for the platform's checked exception.
package com.torneno.suiteapi.common.exceptions;

public class AppianException extends Exception {
  public AppianException(String message) {
    super(message);
  }
}
