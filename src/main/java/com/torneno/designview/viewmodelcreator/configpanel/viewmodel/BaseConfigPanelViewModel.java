package com.torneno.designview.viewmodelcreator.configpanel.viewmodel;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exprdesigner.ParseModel;

/**
 * View model of a config panel for the selected node of an expression. Subclasses name the panel's
 * interface rule and add their own entries in build0; T is the subclass, returned by the setters.
 */
public abstract class BaseConfigPanelViewModel<T extends BaseConfigPanelViewModel<T>> {
  private static final String UI_RULE = "uiRule";
  private static final String PATH = "path";
  private static final String ALTERNATE_VIEW_MODEL = "alternateViewModel";
  private static final String IS_RESETTABLE = "isResettable";

  protected final ParseModel parseModel;
  private Value<Variant[]> path;
  private BaseConfigPanelViewModel alternateViewModel;
  private boolean isResettable;

  protected BaseConfigPanelViewModel(ParseModel parseModel) {
    this.parseModel = parseModel;
  }

  /** The interface rule that draws this panel. */
  public abstract String getUiRule();

  /** Adds the subclass's entries to the common ones and builds the dictionary. */
  protected abstract Value<Dictionary> build0(FluentDictionary viewModel);

  public Value<Dictionary> build() {
    return build0(FluentDictionary.create()
        .put(UI_RULE, Type.STRING.valueOf(getUiRule()))
        .put(PATH, path)
        .put(ALTERNATE_VIEW_MODEL,
            alternateViewModel != null ? alternateViewModel.build() : Type.NULL.nullValue())
        .put(IS_RESETTABLE, Type.getBooleanValue(isResettable)));
  }

  /** Path of the selected node in the expression. */
  public T setPath(Value<Variant[]> path) {
    this.path = path;
    return self();
  }

  /** The panel that another creator would show for the same node, or null. */
  public T setAlternateViewModel(BaseConfigPanelViewModel alternateViewModel) {
    this.alternateViewModel = alternateViewModel;
    return self();
  }

  public T setIsResettable(boolean isResettable) {
    this.isResettable = isResettable;
    return self();
  }

  @SuppressWarnings("unchecked")
  private T self() {
    return (T) this;
  }
}
