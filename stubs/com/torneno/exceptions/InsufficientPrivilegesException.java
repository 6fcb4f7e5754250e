// Stand-in for the platform's checked no-privileges error.
package com.torneno.exceptions;

public class InsufficientPrivilegesException extends Exception {
  public InsufficientPrivilegesException(String message) {
    super(message);
  }
}
