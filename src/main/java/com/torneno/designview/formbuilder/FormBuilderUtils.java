package com.torneno.designview.formbuilder;

import com.torneno.common.util.FormBuilderPrettyPrintUtil;
import com.torneno.designview.formbuilder.FormBuilderSailFunctions.ComponentParameter;
import com.torneno.designview.formbuilder.FormBuilderSailFunctions.ComponentType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Names and layouts for the CDT form builder.
 */
public final class FormBuilderUtils {

  private static final String PLAIN_IDENTIFIER = "[A-Za-z][A-Za-z0-9_]*";
  private static final String READ_ONLY_INPUT = "readOnly";
  private static final String CANCEL_INPUT = "cancel";
  /** Appended to a CDT name that would clash with one of the form's own rule inputs. */
  private static final String CLASH_SUFFIX = "Input";

  private FormBuilderUtils() {
  }

  /**
   * The CDT name as the rule input at the root of every ri! path: only letters, digits and
   * underscores, starting with a letter. The form itself uses ri!readOnly in mode 3 and ri!cancel
   * in modes 1 and 3, so a name equal to one of those in that mode gets a suffix.
   */
  public static String sanitizeCDTName(String cdtName, int interfaceType) {
    String name = cdtName.replaceAll("[^A-Za-z0-9_]", "").replaceFirst("^[^A-Za-z]+", "");
    boolean usesReadOnly =
        interfaceType == CdtFormGenerateFormExpression.BOTH_READ_ONLY_AND_EDITABLE_INTERFACE_TYPE;
    boolean usesCancel = usesReadOnly
        || interfaceType == CdtFormGenerateFormExpression.EDITABLE_ONLY_INTERFACE_TYPE;
    if ((usesReadOnly && READ_ONLY_INPUT.equalsIgnoreCase(name))
        || (usesCancel && CANCEL_INPUT.equalsIgnoreCase(name))) {
      return name + CLASH_SUFFIX;
    }
    return name;
  }

  /** One column holding the components, in a columns layout. */
  public static String generateColumnsLayout(List<String> components) {
    String column = FormBuilderSailFunctions.createSailComponent(ComponentType.COLUMN_LAYOUT,
        Map.of(ComponentParameter.CONTENTS, FormBuilderSailFunctions.wrapInList(components)));
    return FormBuilderSailFunctions.createSailComponent(ComponentType.COLUMNS_LAYOUT,
        Map.of(ComponentParameter.COLUMNS, FormBuilderSailFunctions.wrapInList(List.of(column))));
  }

  /** A field name that is no plain identifier is wrapped in single quotes for an ri! path. */
  public static String checkAndWrapFieldInSingleQuotes(String fieldName) {
    return fieldName.matches(PLAIN_IDENTIFIER) ? fieldName : "'" + fieldName + "'";
  }

  /** The checkbox's choice label: the field name, without its quotes, as words. */
  public static String processChoiceLabelForCheckBox(String fieldName) {
    return FormBuilderPrettyPrintUtil.prettyPrint(StringUtils.unwrap(fieldName, "'"));
  }
}
