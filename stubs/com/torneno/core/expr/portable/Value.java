// Stand-in for the platform expression engine's value: a typed, immutable value.
package com.torneno.core.expr.portable;

import java.util.Arrays;

public class Value<T> {
  public static final Value<Boolean> TRUE = new Value<>(Type.BOOLEAN, true);
  public static final Value<Boolean> FALSE = new Value<>(Type.BOOLEAN, false);

  private final Type<T> type;
  private final T value;

  Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public Type<T> getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  public int intValue() {
    return ((Number) value).intValue();
  }

  public long longValue() {
    return ((Number) value).longValue();
  }

  /** The plain value: a string value prints as itself, a list as its items. */
  @Override
  public String toString() {
    return value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
  }
}
