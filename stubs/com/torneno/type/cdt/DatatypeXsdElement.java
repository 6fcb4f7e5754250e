// Stand-in for an element of a CDT's XSD schema as the platform's type system reads it. The
// attributes and annotations are TypedValues holding LinkedHashMaps keyed by TypedValue.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypedValue;

public class DatatypeXsdElement {
  private final long appianTypeId;
  private final TypedValue xmlAttributes;
  private final TypedValue jpaAnnotations;

  public DatatypeXsdElement(long appianTypeId, TypedValue xmlAttributes, TypedValue jpaAnnotations) {
    this.appianTypeId = appianTypeId;
    this.xmlAttributes = xmlAttributes;
    this.jpaAnnotations = jpaAnnotations;
  }

  public long getAppianTypeId() {
    return appianTypeId;
  }

  public TypedValue getXmlAttributes() {
    return xmlAttributes;
  }

  /** Null when the element carries no JPA annotations. */
  public TypedValue getJpaAnnotations() {
    return jpaAnnotations;
  }
}
