package com.torneno.designview.viewmodelcreator;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designview.viewmodelcreator.configpanel.ConfigPanelViewModelCreator;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNavigator;
import com.torneno.record.domain.RecordType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for the panels of components fed by a record type, such as record charts.
 */
public final class RecordComponentViewModelCreatorHelper {
  /** The parameter of a record component that names its record type. */
  public static final String DATA = "data";
  /** How a reference to a record type starts: recordType!{uuid}Name. */
  public static final String RECORD_TYPE_REFERENCE_PREFIX = "recordType!";

  private RecordComponentViewModelCreatorHelper() {
  }

  /**
   * The nearest ancestor system rule whose data names a record type; null when there is none.
   */
  public static ParseModel getRecordComponentAncestorParseModel(ParseModelNavigator navigator) {
    for (ParseModel ancestor : navigator.getAncestors()) {
      ParseModel data = ancestor.isSystemRule() ? ancestor.getChild(DATA) : null;
      if (data != null && data.isId() && data.getName().startsWith(RECORD_TYPE_REFERENCE_PREFIX)) {
        return ancestor;
      }
    }
    return null;
  }

  /** The panel that the first other creator handling the node would show, or null. */
  public static BaseConfigPanelViewModel createAlternateViewModel(
      ViewModelCreatorParameters params,
      BaseViewModelDispatcher<ConfigPanelViewModelCreator, BaseConfigPanelViewModel> dispatcher,
      Class<?> creatorClass) throws ScriptException {
    return dispatcher.createViewModel(params, creatorClass);
  }

  /** The record type's fields keyed by name, each with the name of its type. */
  public static ImmutableDictionary transformRecordFields(RecordType recordType) {
    Map<String, Value> fields = new LinkedHashMap<>();
    recordType.getFields().forEach((name, type) ->
        fields.put(name, Type.STRING.valueOf(type.getQualifiedName().getLocalPart())));
    return ImmutableDictionary.of(fields);
  }
}
