package com.torneno.designview.viewmodelcreator.chart;

import com.torneno.core.expr.portable.Value;
import com.torneno.designview.viewmodelcreator.RecordComponentViewModelCreatorHelper;
import com.torneno.designview.viewmodelcreator.ViewModelCreatorParameters;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNavigator;
import com.torneno.exprdesigner.ParseModelNodeType;
import com.torneno.exprdesigner.ParseModelUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a record chart's parse model for the panels of its fields. The chart is the record
 * component above the selected node; its config holds the groupings, measures, sorts and
 * showIntervalsWithNoData.
 */
public final class ChartFieldViewModelCreatorHelper {
  private static final String CONFIG = "config";
  private static final String SORT = "sort";
  private static final String FIELD = "field";
  private static final String SHOW_INTERVALS_WITH_NO_DATA = "showIntervalsWithNoData";

  private ChartFieldViewModelCreatorHelper() {
  }

  /** The chart's system rule name, or null when no record chart is above the node. */
  public static String getChartType(ParseModelNavigator navigator) {
    ParseModel chart =
        RecordComponentViewModelCreatorHelper.getRecordComponentAncestorParseModel(navigator);
    return chart != null ? chart.getName() : null;
  }

  /**
   * For each sort in the chart config whose field is an alias (a text literal rather than a
   * record field), the alias mapped to that sort's path.
   */
  public static Map<String, Value> generateSortAliasPathMap(ParseModelNavigator navigator) {
    Map<String, Value> sortAliasPathMap = new LinkedHashMap<>();
    ParseModel sort = getChartConfigChild(navigator, SORT);
    if (sort == null) {
      return sortAliasPathMap;
    }
    for (ParseModel sortInfo : sort.isSystemRule() ? List.of(sort) : sort.getChildren()) {
      ParseModel field = sortInfo.getChild(FIELD);
      if (field != null && field.getType() == ParseModelNodeType.LITERAL && !field.isNull()) {
        sortAliasPathMap.put(field.getValue().toString(),
            ParseModelUtils.convertObjectPathToVariantPath(sortInfo.getPath()));
      }
    }
    return sortAliasPathMap;
  }

  /** The chart config's showIntervalsWithNoData, or null when absent. */
  public static ParseModel getShowIntervalsWithNoDataParseModel(ViewModelCreatorParameters params) {
    return getChartConfigChild(params.getParseModelNavigator(), SHOW_INTERVALS_WITH_NO_DATA);
  }

  private static ParseModel getChartConfigChild(ParseModelNavigator navigator, String name) {
    ParseModel chart =
        RecordComponentViewModelCreatorHelper.getRecordComponentAncestorParseModel(navigator);
    ParseModel config = chart != null ? chart.getChild(CONFIG) : null;
    return config != null ? config.getChild(name) : null;
  }
}
