// Stand-in for the platform's typed value factory.
package com.torneno.type.util;

import com.torneno.suiteapi.type.TypedValue;

public final class TypedValues {
  private TypedValues() {
  }

  public static TypedValue tvString(String value) {
    return new TypedValue(value);
  }
}
