// Stand-in for the platform expression engine's devariant function.
package com.torneno.core.expr.fn.ref;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public final class Devariant {
  private Devariant() {
  }

  /** The value held by a variant value; any other value as it is. */
  public static Value devariant(Value value) {
    return value.getType() == Type.VARIANT ? ((Variant) value.getValue()).getValue() : value;
  }
}
