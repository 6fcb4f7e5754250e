// Stand-in for the platform's unchecked exception that wraps a checked one.
package com.torneno.suiteapi.common.exceptions;

public class AppianRuntimeException extends RuntimeException {
  public AppianRuntimeException(AppianException cause) {
    super(cause.getMessage(), cause);
  }
}
