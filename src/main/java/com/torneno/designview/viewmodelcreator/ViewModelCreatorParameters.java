package com.torneno.designview.viewmodelcreator;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Value;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNavigator;
import com.torneno.exprdesigner.ParseModelUtils;

/**
 * What a creator is handed: the selected node with its ancestors, and the evaluation context.
 */
public class ViewModelCreatorParameters {
  private final ParseModelNavigator navigator;
  private final EvalPath evalPath;
  private final AppianScriptContext context;

  public ViewModelCreatorParameters(
      ParseModelNavigator navigator, EvalPath evalPath, AppianScriptContext context) {
    this.navigator = navigator;
    this.evalPath = evalPath;
    this.context = context;
  }

  public ParseModel getCurrentParseModel() {
    return navigator.getCurrent();
  }

  /** The selected node's parent, or null at the root. */
  public ParseModel getParentParseModel() {
    return navigator.getAncestors().stream().findFirst().orElse(null);
  }

  public ParseModelNavigator getParseModelNavigator() {
    return navigator;
  }

  /** The selected node's path in the expression. */
  public Value<Variant[]> getPath() {
    return ParseModelUtils.convertObjectPathToVariantPath(navigator.getCurrent().getPath());
  }

  public EvalPath getEvalPath() {
    return evalPath;
  }

  public AppianScriptContext getContext() {
    return context;
  }
}
