// Stand-in for the platform's XSD schema store: gives the schemas it holds by type name.
package com.torneno.type.config.xsd;

import com.torneno.type.cdt.DatatypeXsdSchema;

import java.util.Map;

import javax.xml.namespace.QName;

public class DatatypeXsdSchemaRetriever {
  private final Map<QName, DatatypeXsdSchema> schemas;

  public DatatypeXsdSchemaRetriever(Map<QName, DatatypeXsdSchema> schemas) {
    this.schemas = schemas;
  }

  public DatatypeXsdSchema retrieveDatatypeXsdSchema(QName qualifiedName) {
    return schemas.get(qualifiedName);
  }
}
