// Stand-in for a CDT's XSD schema as the platform's type system reads it.
package com.torneno.type.cdt;

import java.util.List;

public class DatatypeXsdSchema {
  private final List<DatatypeXsdElement> elements;

  public DatatypeXsdSchema(List<DatatypeXsdElement> elements) {
    this.elements = elements;
  }

  public List<DatatypeXsdElement> getElements() {
    return elements;
  }
}
