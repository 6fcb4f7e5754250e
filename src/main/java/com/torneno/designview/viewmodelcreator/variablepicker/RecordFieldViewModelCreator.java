/*
 * Decides when a record field inside a chart measure or grouping gets its own config panel, and
 * builds that panel. handles accepts only a literal or generated "field" element whose parent is a
 * system rule named measure or grouping, inside a record component. createConfigPanelViewModel0
 * derives sibling interval and alias paths, an optional path to delete, the interval or function,
 * an alias suffix, the chart type and the sort alias map. It loads these into a
 * RecordFieldViewModel together with the shared picker fields. getFieldDictionaries supplies the
 * record type's fields, or an empty dictionary when the record type cannot be loaded.
 */
package com.torneno.designview.viewmodelcreator.variablepicker;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designview.viewmodelcreator.BaseViewModelDispatcher;
import com.torneno.designview.viewmodelcreator.RecordComponentViewModelCreatorHelper;
import com.torneno.designview.viewmodelcreator.ViewModelCreatorHelper;
import com.torneno.designview.viewmodelcreator.ViewModelCreatorParameters;
import com.torneno.designview.viewmodelcreator.chart.ChartFieldViewModelCreatorHelper;
import com.torneno.designview.viewmodelcreator.configpanel.ConfigPanelViewModelCreator;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNodeType;
import com.torneno.exprdesigner.ParseModelUtils;
import com.torneno.record.domain.RecordType;
import com.torneno.record.service.RecordTypeService;

import java.util.Arrays;
import java.util.Map;

public class RecordFieldViewModelCreator extends RecordFieldPickerViewModelCreatorBase {
  /**
   * Passed to createAlternateViewModel so the panel can offer another view model for the same
   * node.
   */
  private final BaseViewModelDispatcher<ConfigPanelViewModelCreator, BaseConfigPanelViewModel> dispatcher;

  public RecordFieldViewModelCreator(BaseViewModelDispatcher<ConfigPanelViewModelCreator, BaseConfigPanelViewModel> dispatcher,
      RecordTypeService recordTypeService
  ) {
    super(recordTypeService);
    this.dispatcher = dispatcher;
  }

  @Override
  public boolean handles(ViewModelCreatorParameters params, ParseModelNodeType type) {
    ParseModel currentParseModel = params.getCurrentParseModel();
    ParseModel parentModel = params.getParentParseModel();
    ParseModel recordComponentParseModel = RecordComponentViewModelCreatorHelper.getRecordComponentAncestorParseModel(
      params.getParseModelNavigator()
    );
    // Rules out id nodes and user-written expressions: a node applies when it is not an id and is
    // either not an expression, a null expression or a generated expression.
    boolean currentParseModelApplies = !(
      currentParseModel.isId() ||
      (currentParseModel.isExpression() && !currentParseModel.isNull() && !currentParseModel.isGenerated())
    );
    return recordComponentParseModel != null &&
      parentModel.isSystemRule() &&
      currentParseModelApplies &&
      ("measure".equalsIgnoreCase(parentModel.getName()) || "grouping".equalsIgnoreCase(parentModel.getName())) &&
      "field".equalsIgnoreCase(currentParseModel.getElementName());
  }

  @Override
  public BaseConfigPanelViewModel createConfigPanelViewModel0(ViewModelCreatorParameters params) throws ScriptException {
    ParseModel currentParseModel = params.getCurrentParseModel();
    ParseModel parentParseModel = params.getParentParseModel();
    boolean isGrouping = "grouping".equalsIgnoreCase(parentParseModel.getName());

    // Derive the interval and alias paths by replacing the last entry of the field path
    Variant[] fieldPath = (Variant[]) params.getPath().getValue();
    // Copies are changed so the path array held by params is left as it is. The field path must be
    // non-empty, or the last-index write throws. For example, a path ending in "field" gives one
    // path ending in "interval" and one ending in "alias".
    Variant[] intervalPath = Arrays.copyOf(fieldPath, fieldPath.length);
    intervalPath[intervalPath.length-1] = new Variant(Type.STRING.valueOf("interval"));
    Variant[] aliasPath = Arrays.copyOf(fieldPath, fieldPath.length);
    aliasPath[aliasPath.length-1] = new Variant(Type.STRING.valueOf("alias"));

    // Additional paths to delete
    Value<Variant[]> showIntervalsWithNoDataPath = getAdditionalPathToDelete(params);

    // Get grouping interval or measure function
    String intervalOrFunction;
    try {
      // A grouping reads its "interval" child and a measure reads its "function" child. Any
      // failure, such as a missing child or a value that is not a String, leaves
      // intervalOrFunction null.
      intervalOrFunction = (String)ViewModelCreatorHelper.getLiteralParseModelDisplayValue(params.getEvalPath(), params.getContext(),
          parentParseModel.getChild(isGrouping ? "interval" : "function")).getValue();
    } catch(Exception e) {
      intervalOrFunction = null;
    }

    // Generate alias suffix
    String aliasSuffix = isGrouping ?
      "_" + parentParseModel.getElementName() :
      "_measure" + (parentParseModel.getElementIndex() != null ? parentParseModel.getElementIndex().intValue() : 1);
    
    String componentType = ChartFieldViewModelCreatorHelper.getChartType(params.getParseModelNavigator());

    Map<String, Value> sortAliasPathMap = ChartFieldViewModelCreatorHelper.generateSortAliasPathMap(params.getParseModelNavigator());

    // The base setters return the base type, so the result is cast back to RecordFieldViewModel to
    // reach its own setters. The shared picker fields and the alternate view model are set before
    // the chart-specific ones.
    return ((RecordFieldViewModel)setRecordFieldPickerViewModelFields(new RecordFieldViewModel(currentParseModel),
        params, getRecordTypeUuid(params))
        .setAlternateViewModel(RecordComponentViewModelCreatorHelper.createAlternateViewModel(params, dispatcher, getClass())))
        .setIsGrouping(isGrouping)
        .setIntervalPath(Type.LIST_OF_VARIANT.valueOf(intervalPath))
        .setAliasPath(Type.LIST_OF_VARIANT.valueOf(aliasPath))
        .setShowIntervalsWithNoDataPath(showIntervalsWithNoDataPath)
        .setIntervalOrFunction(Type.STRING.valueOf(intervalOrFunction))
        .setAliasSuffix(Type.STRING.valueOf(aliasSuffix))
        .setComponentType(Type.STRING.valueOf(componentType))
        .setSortAliasPathMap(Type.MAP.valueOf(ImmutableDictionary.of(sortAliasPathMap)))
        .setPath(params.getPath());
  }

  /**
   * Returns a path only for a parent element named primaryGrouping that has a
   * showIntervalsWithNoData node. Every other case, including all measures not named that way,
   * gets a typed null list value.
   */
  private Value getAdditionalPathToDelete(ViewModelCreatorParameters params) {
    ParseModel showIntervalsWithNoDataParseModel = ChartFieldViewModelCreatorHelper.getShowIntervalsWithNoDataParseModel(params);
    ParseModel parentParseModel = params.getParentParseModel();
    boolean isPrimaryGrouping = "primaryGrouping".equalsIgnoreCase(parentParseModel.getElementName());
    if (isPrimaryGrouping && showIntervalsWithNoDataParseModel != null) {
      return ParseModelUtils.convertObjectPathToVariantPath(showIntervalsWithNoDataParseModel.getPath());
    }
    return Type.LIST_OF_VARIANT.nullValue();
  }

  @Override
  public boolean getIsResettable(BaseConfigPanelViewModel viewModel) {
    // This panel never offers a reset, whatever the view model holds.
    return false;
  }

  @Override
  protected ImmutableDictionary getFieldDictionaries(ViewModelCreatorParameters params) {
    String recordTypeUuid = getRecordTypeUuid(params);
    if (recordTypeUuid != null) {
      try {
        RecordType recordType = recordTypeService.get(recordTypeUuid);
        return RecordComponentViewModelCreatorHelper.transformRecordFields(recordType);
      } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
        // Fall back to an empty dictionary when the record type is unavailable
      }
    }
    return ImmutableDictionary.empty();
  }
}
