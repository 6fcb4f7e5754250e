package com.torneno.designview.viewmodelcreator;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.designview.viewmodelcreator.configpanel.ConfigPanelViewModelCreator;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.exprdesigner.ParseModelNodeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the creators in order and gives the view model of the first one that handles the
 * selected node.
 */
public class BaseViewModelDispatcher<C extends ConfigPanelViewModelCreator, V extends BaseConfigPanelViewModel> {
  private final List<C> creators = new ArrayList<>();

  public BaseViewModelDispatcher<C, V> addCreator(C creator) {
    creators.add(creator);
    return this;
  }

  /** The view model of the first creator that handles the node; null when none does. */
  public V createViewModel(ViewModelCreatorParameters params) throws ScriptException {
    return createViewModel(params, null);
  }

  /** The same, passing over the creators of the skipped class. */
  @SuppressWarnings("unchecked")
  public V createViewModel(ViewModelCreatorParameters params, Class<?> skippedCreatorClass)
      throws ScriptException {
    ParseModelNodeType type = params.getCurrentParseModel().getType();
    for (C creator : creators) {
      if (creator.getClass() != skippedCreatorClass && creator.handles(params, type)) {
        return (V) creator.createConfigPanelViewModel(params);
      }
    }
    return null;
  }
}
