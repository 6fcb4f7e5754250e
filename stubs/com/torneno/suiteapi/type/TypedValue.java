// Stand-in for the platform's typed value as the type system holds it; equal by value.
package com.torneno.suiteapi.type;

import java.util.Objects;

public class TypedValue {
  private final Object value;

  public TypedValue(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof TypedValue && Objects.equals(value, ((TypedValue) other).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }
}
