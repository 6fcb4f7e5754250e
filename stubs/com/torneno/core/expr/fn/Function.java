// Stand-in for the platform expression engine's function base class.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;

  public abstract Value eval(EvalPath evalPath, Value[] arguments, AppianScriptContext context);

  /** Throws when the number of arguments is outside [min, max]. */
  protected void check(Value[] arguments, int min, int max) {
    if (arguments.length < min || arguments.length > max) {
      throw new IllegalArgumentException(
          "Expected " + min + " to " + max + " arguments, got " + arguments.length);
    }
  }
}
