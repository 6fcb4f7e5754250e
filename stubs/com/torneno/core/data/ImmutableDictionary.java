// Stand-in for the platform's immutable dictionary value.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Map;

public class ImmutableDictionary extends Dictionary {
  private ImmutableDictionary(Map<String, Value> entries) {
    super(entries);
  }

  public static ImmutableDictionary of(Map<String, Value> entries) {
    return new ImmutableDictionary(entries);
  }

  public static ImmutableDictionary empty() {
    return new ImmutableDictionary(Map.of());
  }
}
