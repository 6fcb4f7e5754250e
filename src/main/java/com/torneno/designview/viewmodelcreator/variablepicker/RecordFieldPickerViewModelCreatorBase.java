package com.torneno.designview.viewmodelcreator.variablepicker;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.designview.viewmodelcreator.RecordComponentViewModelCreatorHelper;
import com.torneno.designview.viewmodelcreator.ViewModelCreatorParameters;
import com.torneno.designview.viewmodelcreator.configpanel.ConfigPanelViewModelCreator;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.record.service.RecordTypeService;

import org.apache.commons.lang3.StringUtils;

/**
 * Creator of a record field picker panel for a node under a component fed by a record type.
 */
public abstract class RecordFieldPickerViewModelCreatorBase extends ConfigPanelViewModelCreator {
  protected final RecordTypeService recordTypeService;

  protected RecordFieldPickerViewModelCreatorBase(RecordTypeService recordTypeService) {
    this.recordTypeService = recordTypeService;
  }

  /** The field choices of the picker, keyed by field name. */
  protected abstract ImmutableDictionary getFieldDictionaries(ViewModelCreatorParameters params);

  /**
   * The uuid in the record component's data, recordType!{uuid}Name; null when there is no record
   * component above the node.
   */
  protected String getRecordTypeUuid(ViewModelCreatorParameters params) {
    ParseModel recordComponent = RecordComponentViewModelCreatorHelper
        .getRecordComponentAncestorParseModel(params.getParseModelNavigator());
    return recordComponent == null ? null : StringUtils.substringBetween(
        recordComponent.getChild(RecordComponentViewModelCreatorHelper.DATA).getName(), "{", "}");
  }

  protected RecordFieldPickerViewModelBase setRecordFieldPickerViewModelFields(
      RecordFieldPickerViewModelBase viewModel, ViewModelCreatorParameters params,
      String recordTypeUuid) {
    return viewModel
        .setRecordTypeUuid(Type.STRING.valueOf(recordTypeUuid))
        .setFieldDictionaries(Type.MAP.valueOf(getFieldDictionaries(params)));
  }
}
