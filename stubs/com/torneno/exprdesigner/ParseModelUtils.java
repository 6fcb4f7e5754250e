// Stand-in for the expression designer's parse model helpers.
package com.torneno.exprdesigner;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public final class ParseModelUtils {
  private ParseModelUtils() {
  }

  /** Each parameter name becomes a string variant and each list index an integer variant. */
  public static Value<Variant[]> convertObjectPathToVariantPath(Object[] path) {
    Variant[] variantPath = new Variant[path.length];
    for (int i = 0; i < path.length; i++) {
      variantPath[i] = new Variant(path[i] instanceof Number
          ? Type.INTEGER.valueOf(((Number) path[i]).intValue())
          : Type.STRING.valueOf(path[i].toString()));
    }
    return Type.LIST_OF_VARIANT.valueOf(variantPath);
  }
}
