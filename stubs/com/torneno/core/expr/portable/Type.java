// Stand-in for the platform's data-type registry: each type has an id, a qualified name and
// says whether it is a record (CDT) type. Creating a type registers it under its id.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public final class Type<T> {
  private static final String XSD = "http://www.w3.org/2001/XMLSchema";
  private static final String SYS = "urn:torneno:types";
  private static final Map<Long, Type<?>> TYPES = new HashMap<>();

  public static final Type<Object> NULL = new Type<>(0, new QName(SYS, "Null"), false);
  public static final Type<Integer> INTEGER = new Type<>(1, new QName(XSD, "int"), false);
  public static final Type<Double> DOUBLE = new Type<>(2, new QName(XSD, "double"), false);
  public static final Type<String> STRING = new Type<>(3, new QName(XSD, "string"), false);
  public static final Type<Boolean> BOOLEAN = new Type<>(4, new QName(XSD, "boolean"), false);
  public static final Type<Object> DATE = new Type<>(7, new QName(XSD, "date"), false);
  public static final Type<Object> TIMESTAMP = new Type<>(9, new QName(XSD, "dateTime"), false);
  public static final Type<String> ENCRYPTED_TEXT =
      new Type<>(10, new QName(SYS, "EncryptedText"), false);
  public static final Type<Variant> VARIANT = new Type<>(11, new QName(SYS, "Variant"), false);
  public static final Type<Variant[]> LIST_OF_VARIANT =
      new Type<>(12, new QName(SYS, "ListOfVariant"), false);
  public static final Type<ImmutableDictionary> MAP = new Type<>(13, new QName(SYS, "Map"), false);
  public static final Type<Dictionary> DICTIONARY =
      new Type<>(14, new QName(SYS, "Dictionary"), false);
  /** A record of a CDT's schema, as the platform hands it to a function. */
  public static final Type<Record> RECORD = new Type<>(15, new QName(SYS, "Record"), true);
  public static final Type<Record[]> LIST_OF_RECORD =
      new Type<>(16, new QName(SYS, "ListOfRecord"), false);

  private final long id;
  private final QName qualifiedName;
  private final boolean recordType;

  /** Registers a type, such as a CDT's, under its id. */
  public Type(long id, QName qualifiedName, boolean recordType) {
    this.id = id;
    this.qualifiedName = qualifiedName;
    this.recordType = recordType;
    TYPES.put(id, this);
  }

  /** The registered type with this id, or null. */
  public static Type<?> getType(long id) {
    return TYPES.get(id);
  }

  public static Value<Boolean> getBooleanValue(boolean value) {
    return value ? Value.TRUE : Value.FALSE;
  }

  public long getId() {
    return id;
  }

  public Value<T> valueOf(T value) {
    return new Value<>(this, value);
  }

  public Value<T> nullValue() {
    return new Value<>(this, null);
  }

  public boolean isRecordType() {
    return recordType;
  }

  public QName getQualifiedName() {
    return qualifiedName;
  }
}
