// Stand-in for the platform's record value: an instance of a CDT, read field by field.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Map;

public class Record extends Dictionary {
  public Record(Map<String, Value> fields) {
    super(fields);
  }
}
