package com.torneno.designview.viewmodelcreator.variablepicker;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.exprdesigner.ParseModel;

/**
 * View model of a panel that picks a field of a record type: the record type, its field choices
 * and the field that the node selects.
 */
public abstract class RecordFieldPickerViewModelBase
    extends BaseConfigPanelViewModel<RecordFieldPickerViewModelBase> {
  private static final String RECORD_TYPE_UUID = "recordTypeUuid";
  private static final String FIELD_DICTIONARIES = "fieldDictionaries";
  private static final String SELECTED_FIELD = "selectedField";
  private static final String FIELD_SEPARATOR = ".";

  private Value<String> recordTypeUuid;
  private Value<ImmutableDictionary> fieldDictionaries;

  protected RecordFieldPickerViewModelBase(ParseModel parseModel) {
    super(parseModel);
  }

  /**
   * Puts the picker's entries. The selected field is the last name of the node's field
   * reference, such as orderDate in recordType!{uuid}Order.fields.orderDate; null for an empty
   * node.
   */
  protected FluentDictionary buildRecordFieldPickerViewModelBase(FluentDictionary viewModel) {
    String reference = parseModel.isNull() ? null
        : parseModel.getName() != null ? parseModel.getName() : parseModel.getValue().toString();
    String selectedField = reference == null ? null
        : reference.substring(reference.lastIndexOf(FIELD_SEPARATOR) + 1);
    return viewModel
        .put(RECORD_TYPE_UUID, recordTypeUuid)
        .put(FIELD_DICTIONARIES, fieldDictionaries)
        .put(SELECTED_FIELD, Type.STRING.valueOf(selectedField));
  }

  RecordFieldPickerViewModelBase setRecordTypeUuid(Value<String> recordTypeUuid) {
    this.recordTypeUuid = recordTypeUuid;
    return this;
  }

  /** The record type's fields, keyed by field name. */
  RecordFieldPickerViewModelBase setFieldDictionaries(Value<ImmutableDictionary> fieldDictionaries) {
    this.fieldDictionaries = fieldDictionaries;
    return this;
  }
}
