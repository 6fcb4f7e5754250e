// Stand-in for the platform expression engine's evaluation context.
package com.torneno.core.expr;

import java.util.Locale;

public class AppianScriptContext {
  private final Locale locale;

  public AppianScriptContext(Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }
}
