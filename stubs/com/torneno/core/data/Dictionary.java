// Stand-in for the platform's dictionary value: string keys to values, in insertion order.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary {
  private final Map<String, Value> entries;

  public Dictionary(Map<String, Value> entries) {
    this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
  }

  /** The value at the key, or null when the key is absent. */
  public Value get(String key) {
    return entries.get(key);
  }

  /** The value at the key; a null value when the key is absent. */
  public Value getValue(String key) {
    Value value = entries.get(key);
    return value != null ? value : Type.NULL.nullValue();
  }

  /** The plain Java object held at the key, or null. */
  public Object getAtKey(String key) {
    Value value = entries.get(key);
    return value != null ? value.getValue() : null;
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
