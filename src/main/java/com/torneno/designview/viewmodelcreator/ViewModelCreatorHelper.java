package com.torneno.designview.viewmodelcreator;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNodeType;

/**
 * Reads values out of the parse model for the view model creators.
 */
public final class ViewModelCreatorHelper {
  private ViewModelCreatorHelper() {
  }

  /** The literal's value; throws for a missing model or one that is no literal. */
  public static Value getLiteralParseModelDisplayValue(
      EvalPath evalPath, AppianScriptContext context, ParseModel parseModel) throws ScriptException {
    if (parseModel == null || parseModel.getType() != ParseModelNodeType.LITERAL) {
      throw new ScriptException("Not a literal");
    }
    return parseModel.getValue();
  }
}
