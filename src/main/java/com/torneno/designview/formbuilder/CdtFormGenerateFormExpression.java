/*
 * Turns a custom data type's schema into the text of an interface expression. eval reads the
 * schema's elements, drops primary-key fields, classifies each remaining field by its relationship
 * annotations and then does one of three things: it builds an input component for the field, wraps
 * a cascade-all related type's own fields in a box layout, or only counts the field in a metrics
 * map. Plain components go into one columns layout ahead of the box layouts, and unless the
 * interface is read-only that list is wrapped in a form layout with submit and cancel buttons. The
 * interface type and locale are stored in fields at the start of each eval and read later by the
 * component and button builders, so those helpers depend on eval having set them first.
 */
package com.torneno.designview.formbuilder;

import com.torneno.common.util.FormBuilderPrettyPrintUtil;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ref.Devariant;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.designview.formbuilder.FormBuilderSailFunctions.ComponentParameter;
import com.torneno.designview.formbuilder.FormBuilderSailFunctions.ComponentType;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.DatatypeXsdElement;
import com.torneno.type.cdt.DatatypeXsdSchema;
import com.torneno.type.config.xsd.DatatypeXsdSchemaRetriever;
import com.torneno.type.util.TypedValues;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

/**
 * Expression function identified by FN_ID and evaluated with exactly two arguments: a dictionary
 * whose value entry holds the schema record, and an integer interface type (1 editable, 2
 * read-only, 3 both). The instance keeps per-call state in interfaceType and locale.
 */
public class CdtFormGenerateFormExpression extends Function {

  /**
   * Loads the XSD schema of a related type by its qualified name, so a cascade-all relationship
   * can be expanded into that type's own fields.
   */
  private DatatypeXsdSchemaRetriever datatypeXsdSchemaRetriever;
  /**
   * Resolves type ids to types, both to tell record types apart from flat joined types and to get
   * a related type's qualified name.
   */
  private ExtendedDataTypeProvider extendedDataTypeProvider;
  /**
   * Taken from the evaluation context on every eval call; used for the button labels and passed to
   * the length validation builder.
   */
  private Locale locale;
  /**
   * Overwritten by every eval call from the second argument. It decides label positions, read-only
   * or disabled flags and whether saveInto and length checks are emitted.
   */
  private int interfaceType;

  /**
   * Classification of one field by its JPA annotations. NOT_NESTED_CDT means no relationship or
   * join annotation was found. FLAT_NESTED_CDT means a non-record type with JoinColumn or
   * JoinTable. The NESTED_ values cover a relationship with no cascade or an unrecognised cascade.
   * UNHANDLED_NON_PRIMITIVE is never returned by the classifier; it is only counted, for plain
   * fields that have no component type.
   */
  enum FieldRelationshipType {
    ONE_TO_MANY_CASCADE_ALL,
    ONE_TO_ONE_CASCADE_ALL,
    MANY_TO_MANY_CASCADE_ALL,
    MANY_TO_ONE_CASCADE_ALL,
    ONE_TO_MANY_CASCADE_REFRESH,
    ONE_TO_ONE_CASCADE_REFRESH,
    MANY_TO_MANY_CASCADE_REFRESH,
    MANY_TO_ONE_CASCADE_REFRESH,
    NOT_NESTED_CDT,
    NESTED_NO_CASCADE_TYPE,
    NESTED_UNKNOWN_CASCADE_TYPE,
    FLAT_NESTED_CDT,
    UNHANDLED_NON_PRIMITIVE
  };

  /**
   * Only relationships in this set are expanded into box layouts. Every other relationship kind is
   * counted in the metrics and produces no component.
   */
  static Set<FieldRelationshipType> CASCADE_ALL_RELATIONSHIPS =
      new HashSet<>(
          ImmutableList.of(
              FieldRelationshipType.ONE_TO_MANY_CASCADE_ALL,
              FieldRelationshipType.ONE_TO_ONE_CASCADE_ALL,
              FieldRelationshipType.MANY_TO_MANY_CASCADE_ALL,
              FieldRelationshipType.MANY_TO_ONE_CASCADE_ALL));

  static Set<FieldRelationshipType> CASCADE_REFRESH_RELATIONSHIPS =
      new HashSet<>(
          ImmutableList.of(
              FieldRelationshipType.ONE_TO_MANY_CASCADE_REFRESH,
              FieldRelationshipType.ONE_TO_ONE_CASCADE_REFRESH,
              FieldRelationshipType.MANY_TO_MANY_CASCADE_REFRESH,
              FieldRelationshipType.MANY_TO_ONE_CASCADE_REFRESH));

  /**
   * Cascade values are compared exactly against these strings, so "{CascadeType.ALL}" matches, but
   * "cascadetype.all" or "{CascadeType.ALL, CascadeType.MERGE}" does not, and such a value ends up
   * as NESTED_UNKNOWN_CASCADE_TYPE.
   */
  private static final Set<String> CASCADE_ALL_KEYS =
      new HashSet<>(
          ImmutableList.of(
              "CascadeType.ALL",
              "ALL",
              "{CascadeType.ALL}",
              "{ALL}"));
  /**
   * Exact-match strings for the refresh cascade, checked only after the cascade-all set has not
   * matched.
   */
  private static final Set<String> CASCADE_REFRESH_KEYS =
      new HashSet<>(
          ImmutableList.of(
              "CascadeType.REFRESH",
              "REFRESH",
              "{CascadeType.REFRESH}",
              "{REFRESH}"));

  private static final long serialVersionUID = 1L;
  private static final String FN_NAME = "cdtform_generateFormExpression";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Codes for the second argument. eval wraps every value except 2 in a form layout.
   * populateParams gives values outside 1 to 3 only a label and a value.
   */
  public static final int BOTH_READ_ONLY_AND_EDITABLE_INTERFACE_TYPE = 3;
  public static final int READ_ONLY_INTERFACE_TYPE = 2;
  public static final int EDITABLE_ONLY_INTERFACE_TYPE = 1;

  /**
   * A string field becomes a paragraph only when its length is strictly greater than this. A
   * length of 500 stays a text field; 501 becomes a paragraph.
   */
  private static final int MIN_LENGTH_FOR_PARAGRAPH_FIELD = 500;
  /**
   * Sentinel meaning no usable length was found; it suppresses both the paragraph choice and any
   * length limit.
   */
  private static final int NO_LENGTH_VALIDATION_CODE = -1;

  private static final String INTERFACE_EXPRESSION = "interfaceExpression";
  private static final String SUBMIT_BUTTON_LABEL_KEY = "designer_cdtFormBuilder.submitButton.label";
  private static final String CANCEL_BUTTON_LABEL_KEY = "designer_cdtFormBuilder.cancelButton.label";
  private static final String APPIAN_TYPE_ID_KEY = "appianTypeId";
  /**
   * Rule inputs that the generated expression expects its caller to provide: readOnly switches
   * modes, and cancel receives true from the cancel button.
   */
  private static final String READ_ONLY_RULE_INPUT = "ri!readOnly";
  private static final String CANCEL_RULE_INPUT = "ri!cancel";
  private static final String JOIN_COLUMN_ANNOTATION_KEY = "JoinColumn";
  private static final String JOIN_TABLE_ANNOTATION_KEY = "JoinTable";
  private static final String JPA_ANNOTATIONS_KEY = "jpaAnnotations";
  private static final String CASCADE_ANNOTATION_KEY = "cascade";
  private static final String XML_ATTRIBUTES_KEY = "xmlAttributes";
  private static final String NAME_KEY = "name";
  private static final String MANY_TO_ONE_KEY = "ManyToOne";
  private static final String MANY_TO_MANY_KEY = "ManyToMany";
  private static final String ONE_TO_ONE_KEY = "OneToOne";
  private static final String ONE_TO_MANY_KEY = "OneToMany";
  private static final String ID_ANNOTATION_KEY = "Id";
  private static final String COLUMN_ANNOTATION_KEY = "Column";
  private static final String LENGTH_ANNOTATION_KEY = "length";
  private static final String RULE_INPUT_DOMAIN = "ri!";
  private static final String PERIOD = ".";
  /**
   * In the combined mode, labels sit beside values when read-only and above inputs when editable.
   * Checkboxes collapse their label instead, because the choice label already shows the field
   * name.
   */
  private static final String LABEL_POSITION_LOGIC = "if(ri!readOnly, \"ADJACENT\", \"ABOVE\")";
  private static final String CHECKBOX_LABEL_POSITION_LOGIC =
      "if(ri!readOnly, \"ADJACENT\", \"COLLAPSED\")";
  private static final String ABOVE = "\"ABOVE\"";
  private static final String FALSE = "false";
  private static final String SOLID_BUTTON_STYLE = "\"SOLID\"";
  private static final String OUTLINE_BUTTON_STYLE = "\"OUTLINE\"";
  /**
   * The buttons are shown unless ri!readOnly is true, so a null readOnly counts as editable.
   */
  private static final String BUTTON_LAYOUT_SHOW_WHEN =
      "or(isnull(ri!readOnly),not(ri!readOnly))";
  private static final String SUCCESS = "success";
  private static final String ZERO_FIELDS_VALIDATION = "zeroFieldsValidation";
  /**
   * Prefix matched case-sensitively against a columnDefinition with its quotes removed, to read a
   * length such as VARCHAR(2000).
   */
  private static final String VARCHAR_SIGNATURE = "VARCHAR(";
  private static final String NUMBER_OF_FIELDS_IN_CDT_KEY = "numberOfFieldsInCDT";
  private static final String NUMBER_OF_FIELDS_ON_INTERFACE_KEY = "numberOfFieldsOnInterface";
  private static final String PRODUCT_METRICS_MAP = "productMetricsMap";
  private static final String MAX_OCCURS_KEY = "maxOccurs";
  private static final String UNBOUNDED = "unbounded";

  public CdtFormGenerateFormExpression(
      DatatypeXsdSchemaRetriever datatypeXsdSchemaRetriever,
      ExtendedDataTypeProvider extendedDataTypeProvider) {
    super();
    this.datatypeXsdSchemaRetriever = datatypeXsdSchemaRetriever;
    this.extendedDataTypeProvider = extendedDataTypeProvider;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] arguments, AppianScriptContext context) {
    // Exactly two arguments are required.
    check(arguments, 2, 2);

    // Must be set before any field is processed, because populateParams and the button layout read
    // this field instead of taking it as a parameter.
    interfaceType = arguments[1].intValue();
    int primaryKeysExcluded = 0;
    Map<String, Integer> productMetricsMap = createProductMetricsMap();

    this.locale = context.getLocale();

    // The first argument must be a dictionary whose value entry wraps the schema record; any other
    // shape fails at these casts.
    Record cdtSchema =
        (Record)
            ((Dictionary) arguments[0].getValue())
                .getValue("value")
                .getValue();

    Record[] fieldsToDisplay =
        (Record[]) cdtSchema.getValue("elements").getValue();

    String cdtName = cdtSchema.getValue("name").toString();

    // The sanitized name becomes the root of every rule input path, as in ri!<sanitized
    // name>.<field>.
    String sanitizedCdtName = FormBuilderUtils.sanitizeCDTName(cdtName, interfaceType);

    ArrayList<String> normalComponents = new ArrayList<>();
    ArrayList<String> nestedCdtBoxLayouts = new ArrayList<>();

    // Primary keys are skipped and counted. For example, 5 elements with one Id field give
    // numberOfFieldsInCDT 4, even if some of those 4 are arrays that never render.
    for (Record field : fieldsToDisplay) {
      if (!isFieldPrimaryKey(field)) {
        processFieldForInterface(field, sanitizedCdtName, normalComponents, nestedCdtBoxLayouts,
            productMetricsMap);
      } else {
        primaryKeysExcluded++;
      }
    }

    productMetricsMap.put(NUMBER_OF_FIELDS_IN_CDT_KEY,
        fieldsToDisplay.length - primaryKeysExcluded);

    List<String> formLayoutContents = new ArrayList<>();

    int numberOfNormalComponents = normalComponents.size();

    // All plain fields share one columns layout placed first. Box layouts follow in field order,
    // and each one is a separate top-level entry.
    if (numberOfNormalComponents > 0) {
      formLayoutContents.add(FormBuilderUtils.generateColumnsLayout(normalComponents));
    }
    formLayoutContents.addAll(nestedCdtBoxLayouts);

    FluentDictionary result = FluentDictionary.create();

    int numberOfNestedCdtBoxLayouts = nestedCdtBoxLayouts.size();
    // Counts each box layout once, however many fields it holds. For example, 3 plain fields plus
    // one nested box of 4 fields give 4.
    productMetricsMap.put(NUMBER_OF_FIELDS_ON_INTERFACE_KEY,
        numberOfNestedCdtBoxLayouts + numberOfNormalComponents);

    // When nothing renders, the result carries only the zeroFieldsValidation flag, with no
    // success, metrics or expression.
    if (numberOfNormalComponents == 0 && numberOfNestedCdtBoxLayouts == 0) {
      result.put(ZERO_FIELDS_VALIDATION, Value.TRUE);
      return result.toValue();
    }

    String componentsInList = FormBuilderSailFunctions.wrapInList(formLayoutContents);
    String finalExpression;
    // A read-only interface gets the bare component list, with no form layout and no buttons.
    // Modes 1 and 3 get a labelled form layout with the button layout.
    if (interfaceType == READ_ONLY_INTERFACE_TYPE) {
      finalExpression = componentsInList;
    } else {
      finalExpression =
          createLayout(
              ComponentType.FORM_LAYOUT,
              FormBuilderPrettyPrintUtil.prettyPrint(cdtName, true),
              componentsInList,
              createDefaultButtonLayout(interfaceType));
    }

    result.put(SUCCESS, Value.TRUE);
    result.put(PRODUCT_METRICS_MAP, convertMapToFluentDictionary(productMetricsMap).toValue());
    result.put(INTERFACE_EXPRESSION, Type.STRING.valueOf(finalExpression));

    return result.toValue();
  }

  /**
   * Records the classification in the metrics for every non-key field, arrays included, before
   * deciding whether anything renders. Appends to whichever of the two lists applies; fields that
   * are neither plain nor cascade-all add nothing to either list.
   */
  private void processFieldForInterface(
      Record field,
      String sanitizedCdtName,
      ArrayList<String> normalComponents,
      ArrayList<String> nestedCdtBoxLayouts,
      Map<String, Integer> productMetricsMap) {
    FieldRelationshipType nestedCdtType = getNestedCdtRelationshipType(field);

    CdtFormBuilderProductMetricsAggregator.incrementProductMetricsMapForFieldType(nestedCdtType,
        productMetricsMap);

    // Fields with maxOccurs unbounded are never rendered. Only the non-primitive ones are also
    // counted as unhandled arrays.
    if (isFieldArray(field)) {
      if (!isPrimitive(field)) {
        CdtFormBuilderProductMetricsAggregator.incrementUnhandledNonPrimitiveArrayFieldCount(
            productMetricsMap);
      }
      return;
    }

    if (FieldRelationshipType.NOT_NESTED_CDT == nestedCdtType) {
      String normalFieldComponent =
          sailExpressionForField(field, sanitizedCdtName);

      // A null component means the field's type has no matching input, so it is counted as
      // unhandled rather than rendered.
      if (normalFieldComponent != null) {
        normalComponents.add(normalFieldComponent);
      } else {
        CdtFormBuilderProductMetricsAggregator.incrementProductMetricsMapForFieldType(
            FieldRelationshipType.UNHANDLED_NON_PRIMITIVE, productMetricsMap);
      }
    } else if (CASCADE_ALL_RELATIONSHIPS.contains(nestedCdtType)) {
      // Cascade-all relationships are expanded from the related type's schema. Refresh,
      // no-cascade, unknown and flat relationships fall through and render nothing.
      String nestedCdtBoxLayout = createBoxLayoutForNestedCdt(sanitizedCdtName, field);
      nestedCdtBoxLayouts.add(nestedCdtBoxLayout);
    }
  }

  /**
   * Here "primitive" means the type maps to a component, so encrypted text qualifies while a
   * record type or any unmapped type does not.
   */
  private boolean isPrimitive(Record field) {
    return getComponentTypeForField(field) != null;
  }

  /**
   * The LinkedHashMap keeps the parameters in insertion order: primary, secondary, then showWhen.
   * showWhen is added only in the combined mode; an editable-only form always shows its buttons.
   */
  private String createDefaultButtonLayout(int interfaceType) {
    Map<ComponentParameter, String> buttonLayoutParams = new LinkedHashMap<>();
    buttonLayoutParams.put(
        ComponentParameter.PRIMARY_BUTTONS,
        FormBuilderSailFunctions.wrapInList(Arrays.asList(createSubmitButton())));

    buttonLayoutParams.put(
        ComponentParameter.SECONDARY_BUTTONS,
        FormBuilderSailFunctions.wrapInList(Arrays.asList(createCancelButton())));

    if (interfaceType == BOTH_READ_ONLY_AND_EDITABLE_INTERFACE_TYPE) {
      buttonLayoutParams.put(ComponentParameter.SHOW_WHEN, BUTTON_LAYOUT_SHOW_WHEN);
    }

    return FormBuilderSailFunctions.createSailComponent(
        ComponentType.BUTTON_LAYOUT, buttonLayoutParams);
  }

  /**
   * Only the exact string "unbounded" marks an array. A missing maxOccurs or a numeric one such as
   * "5" gives false.
   */
  private boolean isFieldArray(Record field) {
    Dictionary xmlAttributes =
        (Dictionary) Devariant.devariant(field.getValue(XML_ATTRIBUTES_KEY)).getValue();
    if (xmlAttributes.get(MAX_OCCURS_KEY) != null) {
      String maxOccurs = (String) xmlAttributes.get(MAX_OCCURS_KEY).getValue();
      return UNBOUNDED.equals(maxOccurs);
    }
    return false;
  }

  /**
   * The label is wrapped in double quotes to make it a string literal. The buttons parameter is
   * left out when buttonLayout is null.
   */
  private String createLayout(
      ComponentType layoutType, String label, String contents, String buttonLayout) {
    Map<ComponentParameter, String> formLayoutParams = new HashMap<>();
    formLayoutParams.put(ComponentParameter.LABEL, "\"" + label + "\"");
    formLayoutParams.put(ComponentParameter.CONTENTS, contents);
    if (buttonLayout != null) {
      formLayoutParams.put(ComponentParameter.BUTTONS, buttonLayout);
    }
    return FormBuilderSailFunctions.createSailComponent(layoutType, formLayoutParams);
  }

  /**
   * Checks the relationship annotations in a fixed order (ManyToOne, OneToOne, ManyToMany,
   * OneToMany), and the first one present wins. A field annotated with both OneToOne and OneToMany
   * is classified as OneToOne. Without any of them, the join-annotation check decides between flat
   * and not nested.
   */
  private FieldRelationshipType getNestedCdtRelationshipType(Record field) {
    Dictionary jpaAnnotations =
        (Dictionary) Devariant.devariant(field.getValue(JPA_ANNOTATIONS_KEY)).getValue();

    Dictionary manyToOne = (Dictionary) jpaAnnotations.getAtKey(MANY_TO_ONE_KEY);
    if (manyToOne != null) {
      String cascadeType = (String) manyToOne.getAtKey(CASCADE_ANNOTATION_KEY);
      return manyToOneWithCascadeType(cascadeType);
    }

    Dictionary oneToOne = (Dictionary) jpaAnnotations.getAtKey(ONE_TO_ONE_KEY);
    if (oneToOne != null) {
      String cascadeType = (String) oneToOne.getAtKey(CASCADE_ANNOTATION_KEY);
      return oneToOneWithCascadeType(cascadeType);
    }

    Dictionary manyToMany = (Dictionary) jpaAnnotations.getAtKey(MANY_TO_MANY_KEY);
    if (manyToMany != null) {
      String cascadeType = (String) manyToMany.getAtKey(CASCADE_ANNOTATION_KEY);
      return manyToManyWithCascadeType(cascadeType);
    }

    Dictionary oneToMany = (Dictionary) jpaAnnotations.getAtKey(ONE_TO_MANY_KEY);
    if (oneToMany != null) {
      String cascadeType = (String) oneToMany.getAtKey(CASCADE_ANNOTATION_KEY);
      return oneToManyWithCascadeType(cascadeType);
    }
    return isFlatNestedCDT(field)
        ? FieldRelationshipType.FLAT_NESTED_CDT
        : FieldRelationshipType.NOT_NESTED_CDT;
  }

  /**
   * The four helpers share one rule: a null cascade gives NESTED_NO_CASCADE_TYPE, an exact match
   * in the ALL set or the REFRESH set gives the matching kind, and anything else gives
   * NESTED_UNKNOWN_CASCADE_TYPE.
   */
  private FieldRelationshipType oneToManyWithCascadeType(String cascadeType) {
    if (cascadeType == null) {
      return FieldRelationshipType.NESTED_NO_CASCADE_TYPE;
    } else if (CASCADE_ALL_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.ONE_TO_MANY_CASCADE_ALL;
    } else if (CASCADE_REFRESH_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.ONE_TO_MANY_CASCADE_REFRESH;
    } else {
      return FieldRelationshipType.NESTED_UNKNOWN_CASCADE_TYPE;
    }
  }

  private FieldRelationshipType manyToOneWithCascadeType(String cascadeType) {
    if (cascadeType == null) {
      return FieldRelationshipType.NESTED_NO_CASCADE_TYPE;
    } else if (CASCADE_ALL_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.MANY_TO_ONE_CASCADE_ALL;
    } else if (CASCADE_REFRESH_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.MANY_TO_ONE_CASCADE_REFRESH;
    } else {
      return FieldRelationshipType.NESTED_UNKNOWN_CASCADE_TYPE;
    }
  }

  private FieldRelationshipType oneToOneWithCascadeType(String cascadeType) {
    if (cascadeType == null) {
      return FieldRelationshipType.NESTED_NO_CASCADE_TYPE;
    } else if (CASCADE_ALL_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.ONE_TO_ONE_CASCADE_ALL;
    } else if (CASCADE_REFRESH_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.ONE_TO_ONE_CASCADE_REFRESH;
    } else {
      return FieldRelationshipType.NESTED_UNKNOWN_CASCADE_TYPE;
    }
  }

  private FieldRelationshipType manyToManyWithCascadeType(String cascadeType) {
    if (cascadeType == null) {
      return FieldRelationshipType.NESTED_NO_CASCADE_TYPE;
    } else if (CASCADE_ALL_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.MANY_TO_MANY_CASCADE_ALL;
    } else if (CASCADE_REFRESH_KEYS.contains(cascadeType)) {
      return FieldRelationshipType.MANY_TO_MANY_CASCADE_REFRESH;
    } else {
      return FieldRelationshipType.NESTED_UNKNOWN_CASCADE_TYPE;
    }
  }

  /**
   * Accepts a top-level schema Record or an element from a loaded XSD schema, since the two store
   * annotations differently. A record type is never flat; a non-record type is flat only when it
   * carries JoinColumn or JoinTable. Any other object gives false.
   */
  private boolean isFlatNestedCDT(Object field) {
    if (field instanceof Record) {
      Record fieldAsRecord = (Record) field;

      boolean isComplex =
        extendedDataTypeProvider.getType(fieldAsRecord.getValue(APPIAN_TYPE_ID_KEY).longValue())
            .isRecordType();

      if (isComplex) return false;

      Dictionary jpaAnnotations =
          (Dictionary) Devariant.devariant(fieldAsRecord.getValue(JPA_ANNOTATIONS_KEY)).getValue();

      Dictionary joinColumnAnnotation = (Dictionary) jpaAnnotations.getAtKey(JOIN_COLUMN_ANNOTATION_KEY);
      Dictionary joinTableAnnotation = (Dictionary) jpaAnnotations.getAtKey(JOIN_TABLE_ANNOTATION_KEY);

      return joinColumnAnnotation != null || joinTableAnnotation != null;
    } else if (field instanceof DatatypeXsdElement) {
      DatatypeXsdElement nestedField = (DatatypeXsdElement) field;

      boolean isComplex =
          extendedDataTypeProvider.getType(nestedField.getAppianTypeId())
              .isRecordType();

      if (isComplex) return false;

      // XSD annotations are a map keyed by typed string values, so each lookup wraps its key with
      // tvString instead of using a plain String.
      LinkedHashMap jpaAnnotations = (LinkedHashMap) nestedField.getJpaAnnotations().getValue();

      Object joinColumnAnnotation = jpaAnnotations.get(TypedValues.tvString(JOIN_COLUMN_ANNOTATION_KEY));
      Object joinTableAnnotation = jpaAnnotations.get(TypedValues.tvString(JOIN_TABLE_ANNOTATION_KEY));

      return joinColumnAnnotation != null || joinTableAnnotation != null;
    }

    return false;
  }

  /**
   * For XSD elements: true when the element itself carries any relationship annotation or is flat
   * nested. It is used to leave double-nested fields out of a box layout.
   * Elements without JPA annotations give false.
   */
  private boolean hasNestedCdtRelationship(DatatypeXsdElement nestedCdtField) {
    if (nestedCdtField.getJpaAnnotations() != null) {
      LinkedHashMap jpaAnnotations = (LinkedHashMap) nestedCdtField.getJpaAnnotations().getValue();

      Object manyToManyRelationship = jpaAnnotations.get(TypedValues.tvString(MANY_TO_MANY_KEY));
      if (manyToManyRelationship != null) return true;

      Object oneToOneRelationship = jpaAnnotations.get(TypedValues.tvString(ONE_TO_ONE_KEY));
      if (oneToOneRelationship != null) return true;

      Object manyToOneRelationship = jpaAnnotations.get(TypedValues.tvString(MANY_TO_ONE_KEY));
      if (manyToOneRelationship != null) return true;

      Object oneToManyRelationship = jpaAnnotations.get(TypedValues.tvString(ONE_TO_MANY_KEY));
      if (oneToManyRelationship != null) return true;

      // Reached only when none of the four relationship annotations is present.
      if (isFlatNestedCDT(nestedCdtField)) return true;
    }
    return false;
  }

  /**
   * Resolves the related type's qualified name, loads its schema and renders each field that is
   * neither a key nor itself related. Fields of unmapped types are dropped silently and are not
   * counted in the metrics. A related type with no renderable fields still yields a labelled,
   * empty box layout.
   */
  private String createBoxLayoutForNestedCdt(String parentCdtName, Record nestedCdt) {
    String fieldName = getFieldName(nestedCdt);

    QName qName =
        extendedDataTypeProvider.getType(nestedCdt.getValue(APPIAN_TYPE_ID_KEY).longValue())
            .getQualifiedName();
    DatatypeXsdSchema datatypeXsdSchema = datatypeXsdSchemaRetriever.retrieveDatatypeXsdSchema(
        qName);
    List<DatatypeXsdElement> fields = datatypeXsdSchema.getElements();
    String label = "\"" + FormBuilderPrettyPrintUtil.prettyPrint(fieldName) + "\"";

    List<String> componentsForBoxLayout = new ArrayList<>();
    for (DatatypeXsdElement field : fields) {
      boolean isFieldPrimaryKey = isFieldPrimaryKey(field);
      boolean isDoubleNestedField = hasNestedCdtRelationship(field);

      // Each rendered field is bound through the parent path, as in ri!<parent>.<field
      // name>.<nested field>.
      if (!isFieldPrimaryKey && !isDoubleNestedField) {
        String sailExpressionForNestedCdtField =
            sailExpressionForNestedCdtField(field, parentCdtName, fieldName);

        if (sailExpressionForNestedCdtField != null) {
          componentsForBoxLayout.add(sailExpressionForNestedCdtField);
        }
      }
    }

    return generateBoxLayout(componentsForBoxLayout, label);
  }

  /**
   * Only the presence of an Id annotation matters, not its content. The Record branch expects
   * jpaAnnotations to exist, while the XSD branch treats missing annotations as not a key.
   */
  private boolean isFieldPrimaryKey(Object field) {
    if (field instanceof Record) {
      Record fieldAsRecord = (Record) field;

      return ((Dictionary)
          Devariant.devariant(fieldAsRecord.getValue(JPA_ANNOTATIONS_KEY)).getValue()).getAtKey(
          ID_ANNOTATION_KEY) != null;
    } else if (field instanceof DatatypeXsdElement) {
      DatatypeXsdElement nestedField = (DatatypeXsdElement) field;

      if (nestedField.getJpaAnnotations() != null) {
        LinkedHashMap jpaAnnotations = (LinkedHashMap) nestedField.getJpaAnnotations().getValue();

        Object idAnnotation = jpaAnnotations.get(TypedValues.tvString(ID_ANNOTATION_KEY));
        if (idAnnotation != null) return true;
      }
    }

    return false;
  }

  /**
   * The columns layout is wrapped in braces so the box contents are a list literal. Every box gets
   * a standard bottom margin.
   */
  private String generateBoxLayout(List<String> componentsForThisLayout, String label) {
    Map<ComponentParameter, String> boxLayoutParams = new HashMap<>();
    boxLayoutParams.put(ComponentParameter.LABEL, label);
    boxLayoutParams.put(ComponentParameter.MARGIN_BELOW, "\"STANDARD\"");

    String boxLayoutContents =
        FormBuilderUtils.generateColumnsLayout(componentsForThisLayout);
    boxLayoutParams.put(ComponentParameter.CONTENTS, "{" + boxLayoutContents + "}");

    return FormBuilderSailFunctions.createSailComponent(ComponentType.BOX_LAYOUT, boxLayoutParams);
  }

  /**
   * Returns null for unmapped types so the caller can count the field as unhandled; the path has a
   * single segment, the sanitized name.
   */
  private String sailExpressionForField(
      Record field,
      String cdtName) {
    ComponentType type = getComponentTypeForField(field);

    if (type == null) return null;

    return generateSailForComponent(type, field, cdtName);
  }

  /**
   * Uses a two-segment path, the parent name then the field name of the related object, so the
   * value binds one level deeper.
   */
  private String sailExpressionForNestedCdtField(
      DatatypeXsdElement field, String parentCdtName,
      String nestedCdtFieldName) {
    ComponentType type = getComponentTypeForField(field);
    if (type == null) return null;

    return generateSailForComponent(
        type,
        field,
        parentCdtName,
        nestedCdtFieldName);
  }

  /**
   * Maps a field's type to a component. Strings become text, or paragraph when their length is
   * greater than 500. The other six supported types map one to one. Unsupported types return null,
   * and an argument that is neither a Record nor an XSD element throws.
   */
  private ComponentType getComponentTypeForField(Object field) {
    ComponentType type;
    Type fieldType;

    if (field instanceof Record) {
      fieldType = Type.getType(((Record) field).getValue(APPIAN_TYPE_ID_KEY).longValue());
    } else if (field instanceof DatatypeXsdElement) {
      fieldType = Type.getType(((DatatypeXsdElement) field).getAppianTypeId());
    } else {
      throw new AppianRuntimeException(new AppianException("Unexpected field type found"));
    }

    if (fieldType == Type.STRING) {
      type = ComponentType.TEXT;
      // Only string fields consult the length here. For example, a VARCHAR(2000) column definition
      // makes the field a paragraph.
      int lengthForValidation = getLengthAnnotationForFieldIfPresent(field);
      if (lengthForValidation != NO_LENGTH_VALIDATION_CODE
          && lengthForValidation > MIN_LENGTH_FOR_PARAGRAPH_FIELD) {
        type = ComponentType.PARAGRAPH;
      }
    } else if (fieldType == Type.INTEGER) {
      type = ComponentType.INTEGER;
    } else if (fieldType == Type.DOUBLE) {
      type = ComponentType.FLOATING_POINT;
    } else if (fieldType == Type.DATE) {
      type = ComponentType.DATE;
    } else if (fieldType == Type.TIMESTAMP) {
      type = ComponentType.DATE_TIME;
    } else if (fieldType == Type.BOOLEAN) {
      type = ComponentType.CHECKBOX;
    } else if (fieldType == Type.ENCRYPTED_TEXT) {
      type = ComponentType.ENCRYPTED_TEXT;
    } else {
      return null;
    }

    return type;
  }

  /**
   * The first path segment is used as is, because it is already sanitized. Later segments pass
   * through the quoting check and are joined with periods. The varargs array is modified in place.
   */
  private String generateSailForComponent(
      ComponentType type,
      Object field,
      String... pathToField) {

    // With no path segments, an empty string is returned instead of a component.
    if (pathToField.length == 0) return "";

    StringBuilder pathBuilder = new StringBuilder().append(pathToField[0]);

    for (int i = 1; i < pathToField.length; i++) {
      pathToField[i] = FormBuilderUtils.checkAndWrapFieldInSingleQuotes(
          pathToField[i]);

      pathBuilder.append(PERIOD).append(pathToField[i]);
    }

    Map<ComponentParameter, String> params =
        populateParams(type, field, pathBuilder);

    return FormBuilderSailFunctions.createSailComponent(type, params);
  }

  /**
   * Builds one binding, ri!<path>.<checked field name>, and uses it for both value and saveInto.
   * The label is made from the raw field name, before the quoting check is applied.
   */
  private Map<ComponentParameter, String> populateParams(
      ComponentType type,
      Object field,
      StringBuilder pathBuilder) {

    String concatenatedPath = pathBuilder.toString();
    String fieldName = getFieldName(field);
    String fieldLabel = "\"" + FormBuilderPrettyPrintUtil.prettyPrint(fieldName) + "\"";
    fieldName =
        FormBuilderUtils.checkAndWrapFieldInSingleQuotes(fieldName);
    String saveIntoAndValue = RULE_INPUT_DOMAIN + concatenatedPath + PERIOD + fieldName;

    Map<ComponentParameter, String> params =
        new LinkedHashMap<>();

    // A checkbox has a single true choice whose label comes from the checked field name. Its value
    // is if(binding, true, null), so it appears checked only when the field is true.
    if (ComponentType.CHECKBOX.equals(type)) {

      params.put(ComponentParameter.CHOICE_VALUES, "{true}");
      String processedFieldLabel = "\"" + FormBuilderUtils.processChoiceLabelForCheckBox(fieldName)
          + "\"";

      params.put(ComponentParameter.CHOICE_LABELS, "{" + processedFieldLabel + "}");
      params.put(
          ComponentParameter.VALUE,
          FormBuilderSailFunctions.ifStatement(saveIntoAndValue, "true", "null"));

      if (interfaceType == BOTH_READ_ONLY_AND_EDITABLE_INTERFACE_TYPE) {
        params.put(ComponentParameter.LABEL_POSITION, CHECKBOX_LABEL_POSITION_LOGIC);
        params.put(ComponentParameter.DISABLED, READ_ONLY_RULE_INPUT);
        params.put(ComponentParameter.SAVE_INTO, checkboxSaveInto(saveIntoAndValue));
      } else if (interfaceType == READ_ONLY_INTERFACE_TYPE) {
        params.put(ComponentParameter.LABEL_POSITION, "\"ADJACENT\"");
        params.put(ComponentParameter.DISABLED, "true");
      } else if (interfaceType == EDITABLE_ONLY_INTERFACE_TYPE) {
        params.put(ComponentParameter.LABEL_POSITION, "\"COLLAPSED\"");
        params.put(ComponentParameter.SAVE_INTO, checkboxSaveInto(saveIntoAndValue));
      }
    } else {
      params.put(ComponentParameter.LABEL, fieldLabel);
      params.put(ComponentParameter.VALUE, saveIntoAndValue);

      // Read for every non-checkbox component, but applied only in modes that save, since
      // read-only components get neither saveInto nor a limit.
      int lengthForValidation = getLengthAnnotationForFieldIfPresent(field);

      if (interfaceType == BOTH_READ_ONLY_AND_EDITABLE_INTERFACE_TYPE) {
        params.put(ComponentParameter.LABEL_POSITION, LABEL_POSITION_LOGIC);
        params.put(ComponentParameter.READ_ONLY, READ_ONLY_RULE_INPUT);
        setSaveIntoAndLengthValidation(params, type, saveIntoAndValue, lengthForValidation);
      } else if (interfaceType == READ_ONLY_INTERFACE_TYPE) {
        params.put(ComponentParameter.LABEL_POSITION, "\"ADJACENT\"");
        params.put(ComponentParameter.READ_ONLY, "true");
      } else if (interfaceType == EDITABLE_ONLY_INTERFACE_TYPE) {
        params.put(ComponentParameter.LABEL_POSITION, ABOVE);
        setSaveIntoAndLengthValidation(params, type, saveIntoAndValue, lengthForValidation);
      }
    }

    return params;
  }

  /**
   * saveInto is always set. Then, if a length is known, text and paragraph get a characterLimit
   * and other non-encrypted types get a validation expression. For example, TEXT with length 255
   * gets characterLimit "255", and INTEGER with length 10 gets a validation built with the current
   * locale.
   */
  private void setSaveIntoAndLengthValidation(
      Map<ComponentParameter, String> params,
      ComponentType type,
      String saveInto,
      int lengthForValidation) {

    params.put(ComponentParameter.SAVE_INTO, saveInto);

    if (lengthForValidation == NO_LENGTH_VALIDATION_CODE) return;

    if (type == ComponentType.TEXT || type == ComponentType.PARAGRAPH) {
      params.put(ComponentParameter.CHARACTER_LIMIT, Integer.toString(lengthForValidation));
    } else if (type == ComponentType.ENCRYPTED_TEXT) {
      // Encrypted text fields get no length limit or validation.
    } else {
      params.put(
          ComponentParameter.VALIDATIONS,
          FormBuilderSailFunctions.lengthValidation(saveInto, lengthForValidation, locale));
    }
  }

  /**
   * For a Record, Column.length takes precedence; otherwise a columnDefinition such as
   * "VARCHAR(2000)" gives 2000, while "VARCHAR(MAX)" fails to parse and leaves -1. A lower-case
   * "varchar(100)" does not match the prefix and also gives -1. For an XSD element only
   * Column.length is read, never columnDefinition.
   */
  private int getLengthAnnotationForFieldIfPresent(Object field) {
    if (field instanceof Record) {
      Record fieldAsRecord = (Record) field;

      Dictionary jpaAnnotations =
          (Dictionary) Devariant.devariant(fieldAsRecord.getValue(JPA_ANNOTATIONS_KEY)).getValue();

      Dictionary columnAnnotation = (Dictionary) jpaAnnotations.getAtKey(COLUMN_ANNOTATION_KEY);
      int length = NO_LENGTH_VALIDATION_CODE;

      if (columnAnnotation != null) {
        if (columnAnnotation.getAtKey(LENGTH_ANNOTATION_KEY) != null) {
          length = Integer.parseInt((String) columnAnnotation.getAtKey(LENGTH_ANNOTATION_KEY));
        } else if (columnAnnotation.getAtKey("columnDefinition") != null) {
          String columnDefinition =
              columnAnnotation.getAtKey("columnDefinition").toString().replace("\"", "");
          if (StringUtils.startsWith(columnDefinition, VARCHAR_SIGNATURE)) {
            int closeParenthesisIndex = columnDefinition.indexOf(")");
            try {
              length =
                  Integer.parseInt(
                      columnDefinition.substring(
                          VARCHAR_SIGNATURE.length(), closeParenthesisIndex));
            } catch (NumberFormatException e) {
              // Non-numeric VARCHAR length: no length validation.
            }
          }
        }
      }

      return length;
    } else if (field instanceof DatatypeXsdElement) {
      DatatypeXsdElement xsdElement = (DatatypeXsdElement) field;

      if (xsdElement.getJpaAnnotations() == null) return NO_LENGTH_VALIDATION_CODE;

      LinkedHashMap jpaAnnotations = (LinkedHashMap) xsdElement.getJpaAnnotations().getValue();
      int length = NO_LENGTH_VALIDATION_CODE;
      Object columnAnnotation = jpaAnnotations.get(TypedValues.tvString(COLUMN_ANNOTATION_KEY));

      if (columnAnnotation != null) {
        // The Column entry is itself a typed value wrapping another map keyed by typed strings, so
        // it is unwrapped before length is looked up.
        columnAnnotation = ((TypedValue) columnAnnotation).getValue();

        Object lengthAnnotation =
            ((LinkedHashMap) columnAnnotation).get(TypedValues.tvString(LENGTH_ANNOTATION_KEY));

        if (lengthAnnotation != null) {
          length = Integer.parseInt(((TypedValue) lengthAnnotation).getValue().toString());
        }
      }
      return length;
    } else {
      return NO_LENGTH_VALIDATION_CODE;
    }
  }

  /**
   * Chosen by the compiler when the static type is Record, as in createBoxLayoutForNestedCdt. It
   * expects xmlAttributes to carry a name.
   */
  private String getFieldName(Record field) {
    return ((Dictionary) Devariant.devariant(field.getValue(XML_ATTRIBUTES_KEY)).getValue())
        .getValue(NAME_KEY)
        .toString();
  }

  /**
   * Used where the field is typed as Object. It reads the name from either representation and
   * returns an empty string for anything else.
   */
  private String getFieldName(Object field) {
    if (field instanceof Record) {
      return ((Dictionary) Devariant.devariant(((Record) field).getValue(XML_ATTRIBUTES_KEY))
          .getValue())
          .getValue(NAME_KEY)
          .toString();
    } else if (field instanceof DatatypeXsdElement) {
      DatatypeXsdElement xsdElement = (DatatypeXsdElement) field;
      return ((TypedValue)
          ((LinkedHashMap) xsdElement.getXmlAttributes().getValue())
              .get(TypedValues.tvString(NAME_KEY)))
          .getValue()
          .toString();
    }

    return "";
  }

  /**
   * An unchecked box saves false rather than null, and a checked one saves true. For example, it
   * builds a!save(ri!Order.active,if(isnull(save!value),false,true)).
   */
  private String checkboxSaveInto(String saveIntoVariable) {
    StringBuilder checkboxSaveIntoBuilder = new StringBuilder();
    checkboxSaveIntoBuilder.append("a!save(");
    checkboxSaveIntoBuilder.append(saveIntoVariable);
    checkboxSaveIntoBuilder.append(",if(isnull(save!value),false,true))");
    return checkboxSaveIntoBuilder.toString();
  }

  /**
   * The label is looked up in the design-view bundle for the locale of the current eval call. The
   * button is solid and submits the form.
   */
  private String createSubmitButton() {
    String submitLabel =
        ResourceFromBundleAppianInternal.getInternationalizedValue(
            FormBuilderSailFunctions.DESIGN_VIEW_BUNDLE, SUBMIT_BUTTON_LABEL_KEY,
            this.locale);

    String label = "\"" + submitLabel + "\"";
    Map<ComponentParameter, String> params = new HashMap<ComponentParameter, String>();

    params.put(ComponentParameter.LABEL, label);
    params.put(ComponentParameter.STYLE, SOLID_BUTTON_STYLE);
    params.put(ComponentParameter.SUBMIT, "true");

    return FormBuilderSailFunctions.createSailComponent(ComponentType.BUTTON, params);
  }

  /**
   * The outline cancel button submits without validation and saves true into ri!cancel.
   */
  private String createCancelButton() {
    String cancelLabel =
        "\""
            + ResourceFromBundleAppianInternal.getInternationalizedValue(
                FormBuilderSailFunctions.DESIGN_VIEW_BUNDLE, CANCEL_BUTTON_LABEL_KEY,
                this.locale)
            + "\"";

    Map<ComponentParameter, String> params = new HashMap<ComponentParameter, String>();

    params.put(ComponentParameter.LABEL, cancelLabel);
    params.put(ComponentParameter.STYLE, OUTLINE_BUTTON_STYLE);
    params.put(ComponentParameter.SUBMIT, "true");
    params.put(ComponentParameter.VALUE, "true");
    params.put(ComponentParameter.SAVE_INTO, CANCEL_RULE_INPUT);
    params.put(ComponentParameter.VALIDATE, FALSE);

    return FormBuilderSailFunctions.createSailComponent(ComponentType.BUTTON, params);
  }

  /**
   * Seeded with nestedCDTFields at 0, so that key is present even when no field increments it. The
   * other counters are added by the aggregator calls.
   */
  private Map<String, Integer> createProductMetricsMap() {
    Map<String, Integer> productMetricsMap = new HashMap<>();
    productMetricsMap.put("nestedCDTFields", 0);
    return productMetricsMap;
  }

  /**
   * Copies each counter into a dictionary as an integer value for the result.
   */
  private FluentDictionary convertMapToFluentDictionary(Map<String, Integer> productMetricsMap) {
    FluentDictionary fluentDictionary = FluentDictionary.create();
    for (Map.Entry<String, Integer> entry : productMetricsMap.entrySet()) {
      fluentDictionary.put(entry.getKey(), Type.INTEGER.valueOf(entry.getValue()));
    }
    return fluentDictionary;
  }
}
