package com.torneno.common.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns field and type names into labels.
 */
public final class FormBuilderPrettyPrintUtil {

  /** An application prefix in capitals before a CDT's own name, as in ACME_Customer. */
  private static final String APPLICATION_PREFIX = "^[A-Z0-9]+_(?=.)";

  private FormBuilderPrettyPrintUtil() {
  }

  /** firstName and first_name both give "First Name". */
  public static String prettyPrint(String name) {
    String spaced = name.replace('_', ' ').replaceAll("([a-z0-9])([A-Z])", "$1 $2");
    return Arrays.stream(StringUtils.split(spaced))
        .map(StringUtils::capitalize)
        .collect(Collectors.joining(" "));
  }

  /**
   * With isCdtName, the name is a CDT's, as for a form's title, and its application prefix is
   * left out: ACME_Customer gives "Customer".
   */
  public static String prettyPrint(String name, boolean isCdtName) {
    return prettyPrint(isCdtName ? name.replaceFirst(APPLICATION_PREFIX, "") : name);
  }
}
