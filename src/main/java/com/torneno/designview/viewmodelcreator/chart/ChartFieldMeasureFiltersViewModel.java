/*
 * Carries the state for the filters panel of a chart measure field and turns it into a dictionary
 * for the UI. Code in the same package creates it and sets the measure path, data path, filter and
 * field flags, variable bindings and alias through chained setters. That code can read those
 * values back through the getters. build0 then turns both Object[] paths into variant paths and
 * wraps each flag and string as a typed value under the key constants below.
 */
package com.torneno.designview.viewmodelcreator.chart;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelUtils;

public class ChartFieldMeasureFiltersViewModel extends BaseConfigPanelViewModel<ChartFieldMeasureFiltersViewModel> {
  /**
   * Dictionary keys read by the UI rule; renaming any of them changes the names the UI side
   * receives.
   */
  private static final String MEASURE_PATH_KEY = "path";
  private static final String DATA_PATH = "dataPath";
  private static final String MEASURE_HAS_FILTERS_KEY = "doesMeasureHaveFilters";
  private static final String MEASURE_HAS_FIELD_KEY = "doesMeasureHaveField";
  private static final String VARIABLE_BINDINGS_KEY = "variableBindings";
  private static final String MEASURE_ALIAS_KEY = "measureAlias";
  private static final String FILTER_ON_MEASURE_KEY = "isFilterOnMeasure";
  private Object[] measurePath;
  private Object[] dataPath;
  private boolean doesMeasureHaveFilters;
  private boolean doesMeasureHaveField;
  /**
   * Already a dictionary value, so build0 passes it through unchanged, with no conversion.
   */
  private Value<Dictionary> variableBindings;
  private String measureAlias;
  /**
   * Starts true, and no method in this class changes it, so every build0 sends true for
   * isFilterOnMeasure.
   */
  private boolean isFilterOnMeasure = true;

  /**
   * Package-private, so only code in this package can create and configure this panel.
   */
  ChartFieldMeasureFiltersViewModel(ParseModel parseModel) {
    super(parseModel);
  }

  @Override
  public String getUiRule() {
    return "designer_designView_chartFieldMeasureFiltersView";
  }

  @Override
  protected Value<Dictionary> build0(FluentDictionary builder) {
    return builder
        .put(MEASURE_PATH_KEY, ParseModelUtils.convertObjectPathToVariantPath(measurePath))
        .put(DATA_PATH, ParseModelUtils.convertObjectPathToVariantPath(dataPath))
        .put(MEASURE_HAS_FILTERS_KEY, Type.getBooleanValue(doesMeasureHaveFilters))
        .put(MEASURE_HAS_FIELD_KEY, Type.getBooleanValue(doesMeasureHaveField))
        .put(VARIABLE_BINDINGS_KEY, variableBindings)
        .put(MEASURE_ALIAS_KEY, Type.STRING.valueOf(measureAlias))
        .put(FILTER_ON_MEASURE_KEY, Type.getBooleanValue(isFilterOnMeasure))
        .toValue();
  }

  ChartFieldMeasureFiltersViewModel setMeasurePath(Object[] measurePath) {
    this.measurePath = measurePath;
    return this;
  }

  /**
   * Returns the stored array itself, not a copy, so changes to it show up in the next build.
   */
  Object[] getMeasurePath() {
    return measurePath;
  }

  ChartFieldMeasureFiltersViewModel setDataPath(Object[] dataPath) {
    this.dataPath = dataPath;
    return this;
  }

  Object[] getDataPath() {
    return dataPath;
  }

  ChartFieldMeasureFiltersViewModel setDoesMeasureHaveFilters(boolean doesMeasureHaveFilters) {
    this.doesMeasureHaveFilters = doesMeasureHaveFilters;
    return this;
  }

  boolean getDoesMeasureHaveFilters() {
    return this.doesMeasureHaveFilters;
  }

  ChartFieldMeasureFiltersViewModel setDoesMeasureHaveField(boolean doesMeasureHaveField) {
    this.doesMeasureHaveField = doesMeasureHaveField;
    return this;
  }

  boolean getDoesMeasureHaveField() {
    return this.doesMeasureHaveField;
  }

  Value<Dictionary> getVariableBindings() {
    return this.variableBindings;
  }

  ChartFieldMeasureFiltersViewModel setVariableBindings(Value<Dictionary> variableBindings) {
    this.variableBindings = variableBindings;
    return this;
  }

  String getMeasureAlias() {
    return measureAlias;
  }

  ChartFieldMeasureFiltersViewModel setMeasureAlias(String measureAlias) {
    this.measureAlias = measureAlias;
    return this;
  }
}
