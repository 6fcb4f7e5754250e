// Stand-in for the platform's variant: a value of any type held as one value.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public class Variant {
  private final Value value;

  public Variant(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
