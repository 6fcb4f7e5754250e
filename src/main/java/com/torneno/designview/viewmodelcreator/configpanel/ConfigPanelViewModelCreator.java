package com.torneno.designview.viewmodelcreator.configpanel;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.designview.viewmodelcreator.ViewModelCreatorParameters;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.exprdesigner.ParseModelNodeType;

/**
 * Creates the config panel's view model for the nodes that it handles.
 */
public abstract class ConfigPanelViewModelCreator {

  /** Whether this creator makes the panel for the selected node. */
  public abstract boolean handles(ViewModelCreatorParameters params, ParseModelNodeType type);

  protected abstract BaseConfigPanelViewModel createConfigPanelViewModel0(
      ViewModelCreatorParameters params) throws ScriptException;

  /** Whether the panel offers to reset the node. */
  public abstract boolean getIsResettable(BaseConfigPanelViewModel viewModel);

  public BaseConfigPanelViewModel createConfigPanelViewModel(ViewModelCreatorParameters params)
      throws ScriptException {
    BaseConfigPanelViewModel viewModel = createConfigPanelViewModel0(params);
    return viewModel.setIsResettable(getIsResettable(viewModel));
  }
}
