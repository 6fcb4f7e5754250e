// Stand-in for the platform's data-type provider: hands out the registered types by id.
package com.torneno.type;

import com.torneno.core.expr.portable.Type;

public class ExtendedDataTypeProvider {
  public Type<?> getType(long id) {
    return Type.getType(id);
  }
}
