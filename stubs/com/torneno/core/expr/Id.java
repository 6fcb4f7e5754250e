// Stand-in for the platform expression engine's function id: a domain and a name.
package com.torneno.core.expr;

public class Id {
  private final Domain domain;
  private final String name;

  public Id(Domain domain, String name) {
    this.domain = domain;
    this.name = name;
  }
}
