package com.torneno.designview.formbuilder;

import com.torneno.designview.formbuilder.CdtFormGenerateFormExpression.FieldRelationshipType;

import java.util.Map;

/**
 * Counts the fields of a CDT form by kind for the product metrics.
 */
final class CdtFormBuilderProductMetricsAggregator {

  private static final String NESTED_CDT_FIELDS = "nestedCDTFields";
  private static final String UNHANDLED_NON_PRIMITIVE_ARRAY_FIELDS =
      "unhandledNonPrimitiveArrayFields";

  private CdtFormBuilderProductMetricsAggregator() {
  }

  /**
   * Counts the field under the name of its relationship type; every nested kind also counts under
   * nestedCDTFields.
   */
  static void incrementProductMetricsMapForFieldType(
      FieldRelationshipType type, Map<String, Integer> productMetricsMap) {
    productMetricsMap.merge(type.name(), 1, Integer::sum);
    if (type != FieldRelationshipType.NOT_NESTED_CDT
        && type != FieldRelationshipType.UNHANDLED_NON_PRIMITIVE) {
      productMetricsMap.merge(NESTED_CDT_FIELDS, 1, Integer::sum);
    }
  }

  static void incrementUnhandledNonPrimitiveArrayFieldCount(Map<String, Integer> productMetricsMap) {
    productMetricsMap.merge(UNHANDLED_NON_PRIMITIVE_ARRAY_FIELDS, 1, Integer::sum);
  }
}
