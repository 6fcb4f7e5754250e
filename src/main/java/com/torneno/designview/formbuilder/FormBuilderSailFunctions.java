package com.torneno.designview.formbuilder;

import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;

import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Writes the interface expression text of components, lists and conditions for the CDT form
 * builder.
 */
public final class FormBuilderSailFunctions {

  static final String DESIGN_VIEW_BUNDLE = "text.java.com.torneno.core.designer.designView";
  private static final String LENGTH_VALIDATION_MESSAGE_KEY =
      "designer_cdtFormBuilder.lengthValidation.message";

  /** Components, each with the interface function that draws it. */
  public enum ComponentType {
    FORM_LAYOUT("a!formLayout"),
    BUTTON_LAYOUT("a!buttonLayout"),
    BOX_LAYOUT("a!boxLayout"),
    COLUMNS_LAYOUT("a!columnsLayout"),
    COLUMN_LAYOUT("a!columnLayout"),
    BUTTON("a!buttonWidget"),
    TEXT("a!textField"),
    PARAGRAPH("a!paragraphField"),
    INTEGER("a!integerField"),
    FLOATING_POINT("a!floatingPointField"),
    DATE("a!dateField"),
    DATE_TIME("a!dateTimeField"),
    CHECKBOX("a!checkboxField"),
    ENCRYPTED_TEXT("a!encryptedTextField");

    private final String functionName;

    ComponentType(String functionName) {
      this.functionName = functionName;
    }
  }

  /** Component parameters, each with its keyword; they are written in this order. */
  public enum ComponentParameter {
    LABEL("label"),
    LABEL_POSITION("labelPosition"),
    CHOICE_LABELS("choiceLabels"),
    CHOICE_VALUES("choiceValues"),
    VALUE("value"),
    SAVE_INTO("saveInto"),
    READ_ONLY("readOnly"),
    DISABLED("disabled"),
    CHARACTER_LIMIT("characterLimit"),
    VALIDATIONS("validations"),
    STYLE("style"),
    SUBMIT("submit"),
    VALIDATE("validate"),
    CONTENTS("contents"),
    COLUMNS("columns"),
    BUTTONS("buttons"),
    PRIMARY_BUTTONS("primaryButtons"),
    SECONDARY_BUTTONS("secondaryButtons"),
    MARGIN_BELOW("marginBelow"),
    SHOW_WHEN("showWhen");

    private final String keyword;

    ComponentParameter(String keyword) {
      this.keyword = keyword;
    }
  }

  private FormBuilderSailFunctions() {
  }

  /**
   * Writes function(param: value, ...) with the parameters in the order of ComponentParameter,
   * whatever the map's own order, so that the same input always gives the same text.
   */
  public static String createSailComponent(
      ComponentType type, Map<ComponentParameter, String> params) {
    return new EnumMap<>(params).entrySet().stream()
        .map(param -> param.getKey().keyword + ": " + param.getValue())
        .collect(Collectors.joining(", ", type.functionName + "(", ")"));
  }

  public static String wrapInList(List<String> items) {
    return "{" + String.join(",", items) + "}";
  }

  public static String ifStatement(String condition, String ifTrue, String ifFalse) {
    return "if(" + condition + "," + ifTrue + "," + ifFalse + ")";
  }

  /**
   * An expression that shows the bundle's length message, in the given locale, when the value
   * saved into saveInto is longer than length, and nothing otherwise.
   */
  public static String lengthValidation(String saveInto, int length, Locale locale) {
    String message = MessageFormat.format(
        ResourceFromBundleAppianInternal.getInternationalizedValue(
            DESIGN_VIEW_BUNDLE, LENGTH_VALIDATION_MESSAGE_KEY, locale),
        String.valueOf(length));
    return ifStatement("len(" + saveInto + ")>" + length, "\"" + message + "\"", "null");
  }
}
