// Stand-in for the platform's record type: its uuid and its fields' names and types.
package com.torneno.record.domain;

import com.torneno.core.expr.portable.Type;

import java.util.Map;

public class RecordType {
  private final String uuid;
  private final Map<String, Type<?>> fields;

  public RecordType(String uuid, Map<String, Type<?>> fields) {
    this.uuid = uuid;
    this.fields = fields;
  }

  public String getUuid() {
    return uuid;
  }

  public Map<String, Type<?>> getFields() {
    return fields;
  }
}
