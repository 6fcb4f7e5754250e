/*
 * Builds the dictionary for a record field picker inside a chart measure or grouping. It extends
 * the shared record-field-picker entries with chart-specific ones. The creator in this package
 * works out every value, wraps it as a typed Value and passes it in through the package-private
 * chained setters. build0 first writes the base picker entries, then adds these entries under the
 * key constants.
 */
package com.torneno.designview.viewmodelcreator.variablepicker;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.exprdesigner.ParseModel;

public class RecordFieldViewModel extends RecordFieldPickerViewModelBase {
  /**
   * Dictionary keys read by the UI rule; build0 writes each one once, after the base entries.
   */
  private static final String IS_GROUPING = "isGrouping";
  private static final String INTERVAL_PATH = "intervalPath";
  private static final String ALIAS_PATH = "aliasPath";
  private static final String SHOW_INTERVALS_WITH_NO_DATA_PATH = "showIntervalsWithNoDataPath";
  private static final String INTERVAL_OR_FUNCTION = "intervalOrFunction";
  private static final String ALIAS_SUFFIX = "aliasSuffix";
  private static final String COMPONENT_TYPE = "componentType";
  private static final String SORT_ALIAS_PATH_MAP = "sortAliasPathMap";
  private boolean isGrouping;
  /**
   * Stored already wrapped, so build0 puts this field and the other Value fields as they are,
   * without converting them.
   */
  private Value<Variant[]> intervalPath;
  private Value<Variant[]> aliasPath;
  private Value<Variant[]> showIntervalsWithNoDataPath;
  private Value<String> intervalOrFunction;
  private Value<String> aliasSuffix;
  private Value<String> componentType;
  private Value<ImmutableDictionary> sortAliasPathMap;

  protected RecordFieldViewModel(ParseModel parseModel) {
    super(parseModel);
  }

  @Override
  protected Value<Dictionary> build0(FluentDictionary viewModel) {
    return buildRecordFieldPickerViewModelBase(viewModel)
      .put(IS_GROUPING, Type.getBooleanValue(isGrouping))
      .put(INTERVAL_PATH, intervalPath)
      .put(ALIAS_PATH, aliasPath)
      .put(SHOW_INTERVALS_WITH_NO_DATA_PATH, showIntervalsWithNoDataPath)
      .put(INTERVAL_OR_FUNCTION, intervalOrFunction)
      .put(ALIAS_SUFFIX, aliasSuffix)
      .put(COMPONENT_TYPE, componentType)
      .put(SORT_ALIAS_PATH_MAP, sortAliasPathMap)
      .toValue();
  }

  @Override
  public String getUiRule() {
    return "designer_designView_recordFieldView";
  }

  /**
   * Unlike the other fields, this is a plain boolean, which build0 wraps with
   * Type.getBooleanValue.
   */
  RecordFieldViewModel setIsGrouping(boolean isGrouping) {
    this.isGrouping = isGrouping;
    return this;
  }

  RecordFieldViewModel setIntervalPath(Value<Variant[]> intervalPath) {
    this.intervalPath = intervalPath;
    return this;
  }

  RecordFieldViewModel setAliasPath(Value<Variant[]> aliasPath) {
    this.aliasPath = aliasPath;
    return this;
  }

  RecordFieldViewModel setShowIntervalsWithNoDataPath(Value<Variant[]> showIntervalsWithNoDataPath) {
    this.showIntervalsWithNoDataPath = showIntervalsWithNoDataPath;
    return this;
  }

  RecordFieldViewModel setIntervalOrFunction(Value<String> intervalOrFunction) {
    this.intervalOrFunction = intervalOrFunction;
    return this;
  }

  RecordFieldViewModel setAliasSuffix(Value<String> aliasSuffix) {
    this.aliasSuffix = aliasSuffix;
    return this;
  }

  RecordFieldViewModel setComponentType(Value<String> componentType) {
    this.componentType = componentType;
    return this;
  }

  RecordFieldViewModel setSortAliasPathMap(Value<ImmutableDictionary> sortAliasPathMap) {
    this.sortAliasPathMap = sortAliasPathMap;
    return this;
  }
}
