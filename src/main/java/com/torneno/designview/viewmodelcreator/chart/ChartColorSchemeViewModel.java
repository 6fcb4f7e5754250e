/*
 * Holds the settings for a chart's color-scheme config panel and turns them into a dictionary
 * value for the UI rule named in getUiRule. Callers fill it through chained setters that each
 * return this, then build0 writes every field under a fixed key. A nested panel view model for the
 * custom scheme is built in place when one is set, so its output sits inside this one.
 */
package com.torneno.designview.viewmodelcreator.chart;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.exprdesigner.ParseModel;

public class ChartColorSchemeViewModel extends BaseConfigPanelViewModel<ChartColorSchemeViewModel> {
  private ColorSchemeConfig colorSchemeConfig;
  private String preDefinedColorScheme;
  private String customColorSchemeExpression;
  /**
   * Optional nested panel; when it is null, build0 writes a typed null under
   * customColorSchemeViewModel instead of a built dictionary.
   */
  private BaseConfigPanelViewModel customColorSchemeViewModel;
  private boolean readOnly;

  public enum ColorSchemeConfig {
    PRE_DEFINED,
    CUSTOM
  }

  protected ChartColorSchemeViewModel(ParseModel parseModel) {
    super(parseModel);
  }

  @Override
  public String getUiRule() {
    return "designer_designView_chart_colorSchemeView";
  }

  @Override
  protected Value<Dictionary> build0(FluentDictionary viewModel) {
    return viewModel
      .put("colorSchemeConfig", Type.STRING.valueOf(colorSchemeConfig.toString()))
      .put("preDefinedColorScheme", Type.STRING.valueOf(preDefinedColorScheme))
      .put("customColorSchemeExpression", Type.STRING.valueOf(customColorSchemeExpression))
      .put("customColorSchemeViewModel", customColorSchemeViewModel != null ? customColorSchemeViewModel.build() : Type.NULL.nullValue())
      .put("readOnly", readOnly ? Value.TRUE : Value.FALSE)
      .toValue();
  }

  public ChartColorSchemeViewModel setConfig(ColorSchemeConfig colorSchemeConfig) {
    this.colorSchemeConfig = colorSchemeConfig;
    return this;
  }

  public ChartColorSchemeViewModel setPreDefinedColorScheme(String preDefinedColorScheme) {
    this.preDefinedColorScheme = preDefinedColorScheme;
    return this;
  }

  public ChartColorSchemeViewModel setCustomColorStringExpression(String customColorSchemeExpression) {
    this.customColorSchemeExpression = customColorSchemeExpression;
    return this;
  }

  /**
   * The Boolean argument is unboxed into the primitive field, so passing null throws a
   * NullPointerException.
   */
  public ChartColorSchemeViewModel setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
    return this;
  }

  public ChartColorSchemeViewModel setCustomColorSchemeViewModel(BaseConfigPanelViewModel viewModel) {
    this.customColorSchemeViewModel = viewModel;
    return this;
  }
}
