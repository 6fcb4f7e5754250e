// The host's part, standing in for the designer that loads these pieces: it builds the input as
// the platform would hand it, runs both jobs and prints what they give.
// Usage: Example [interface mode 1, 2 or 3; default 3]
package com.torneno.example;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designview.formbuilder.CdtFormGenerateFormExpression;
import com.torneno.designview.viewmodelcreator.BaseViewModelDispatcher;
import com.torneno.designview.viewmodelcreator.ViewModelCreatorParameters;
import com.torneno.designview.viewmodelcreator.configpanel.ConfigPanelViewModelCreator;
import com.torneno.designview.viewmodelcreator.configpanel.viewmodel.BaseConfigPanelViewModel;
import com.torneno.designview.viewmodelcreator.variablepicker.RecordFieldViewModelCreator;
import com.torneno.exprdesigner.ParseModel;
import com.torneno.exprdesigner.ParseModelNavigator;
import com.torneno.record.domain.RecordType;
import com.torneno.record.service.RecordTypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.DatatypeXsdElement;
import com.torneno.type.cdt.DatatypeXsdSchema;
import com.torneno.type.config.xsd.DatatypeXsdSchemaRetriever;
import com.torneno.type.util.TypedValues;
import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

public final class Example {
  public static final AppianScriptContext CONTEXT = new AppianScriptContext(Locale.ENGLISH);
  public static final String ORDER_UUID = "6f1c2a9e-0b7d-4c55-9a3e-2d8f40b1c7aa";

  /** A nested CDT, registered with the type registry, and its XSD schema. */
  public static final Type<Record> ADDRESS =
      new Type<>(5001, new QName("urn:com:example:types", "Address"), true);
  public static final DatatypeXsdSchemaRetriever SCHEMAS = new DatatypeXsdSchemaRetriever(Map.of(
      ADDRESS.getQualifiedName(), new DatatypeXsdSchema(List.of(
          xsdElement("id", Type.INTEGER, tvMap("Id", tvMap())),
          xsdElement("street", Type.STRING, tvMap("Column", tvMap("length", "100"))),
          xsdElement("city", Type.STRING, null)))));

  private Example() {
  }

  public static void main(String[] args) throws Exception {
    int mode = args.length > 0 ? Integer.parseInt(args[0]) : 3;
    System.out.println("== CDT form, interface mode " + mode + " ==");
    System.out.println(generateForm(employeeSchema(), mode));

    ParseModel chart = barChart();
    ParseModel config = chart.getChild("config");
    System.out.println("== Record field panel: primary grouping's field ==");
    System.out.println(pickerPanel(config.getChild("primaryGrouping").getChild("field")));
    System.out.println("== Record field panel: measure's field ==");
    System.out.println(pickerPanel(config.getChild("measures").getChildren().get(0).getChild("field")));
    System.out.println("== Record field panel: primary grouping's alias (not handled) ==");
    System.out.println(pickerPanel(config.getChild("primaryGrouping").getChild("alias")));
  }

  // ---- CDT form ----

  public static Dictionary generateForm(Record schema, int mode) {
    Value result = new CdtFormGenerateFormExpression(SCHEMAS, new ExtendedDataTypeProvider())
        .eval(new EvalPath(),
            new Value[] {dictionary("value", Type.RECORD.valueOf(schema)), Type.INTEGER.valueOf(mode)},
            CONTEXT);
    return (Dictionary) result.getValue();
  }

  /** A CDT's schema as the platform hands it: its name and its elements. */
  public static Record schema(String name, Record... elements) {
    return new Record(Map.of(
        "name", Type.STRING.valueOf(name), "elements", Type.LIST_OF_RECORD.valueOf(elements)));
  }

  /** An element of a schema; maxOccurs may be null; annotations are name, dictionary pairs. */
  public static Record field(String name, Type<?> type, String maxOccurs, Object... annotations) {
    Value xmlAttributes = maxOccurs == null ? dictionary("name", Type.STRING.valueOf(name))
        : dictionary("name", Type.STRING.valueOf(name), "maxOccurs", Type.STRING.valueOf(maxOccurs));
    return new Record(Map.of(
        "appianTypeId", Type.INTEGER.valueOf((int) type.getId()),
        "xmlAttributes", Type.VARIANT.valueOf(new Variant(xmlAttributes)),
        "jpaAnnotations", Type.VARIANT.valueOf(new Variant(dictionary(annotations)))));
  }

  /** A dictionary value from key, value pairs; a String value becomes a text value. */
  public static Value<Dictionary> dictionary(Object... keysAndValues) {
    Map<String, Value> entries = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object value = keysAndValues[i + 1];
      entries.put((String) keysAndValues[i],
          value instanceof String ? Type.STRING.valueOf((String) value) : (Value) value);
    }
    return Type.DICTIONARY.valueOf(new Dictionary(entries));
  }

  public static Record employeeSchema() {
    return schema("HR_Employee",
        field("id", Type.INTEGER, null, "Id", dictionary()),
        field("firstName", Type.STRING, null, "Column", dictionary("length", "50")),
        field("biography", Type.STRING, null, "Column", dictionary("length", "4000")),
        field("age", Type.INTEGER, null, "Column", dictionary("length", "3")),
        field("isActive", Type.BOOLEAN, null),
        field("startDate", Type.DATE, null),
        field("nicknames", Type.STRING, "unbounded"),
        field("homeAddress", ADDRESS, null, "OneToOne", dictionary("cascade", "ALL")));
  }

  private static DatatypeXsdElement xsdElement(String name, Type<?> type, TypedValue annotations) {
    return new DatatypeXsdElement(type.getId(), tvMap("name", name), annotations);
  }

  /** A TypedValue holding a LinkedHashMap from key, value pairs; strings become TypedValues. */
  private static TypedValue tvMap(Object... keysAndValues) {
    LinkedHashMap<TypedValue, TypedValue> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object value = keysAndValues[i + 1];
      map.put(TypedValues.tvString((String) keysAndValues[i]),
          value instanceof String ? TypedValues.tvString((String) value) : (TypedValue) value);
    }
    return new TypedValue(map);
  }

  // ---- Record field picker ----

  /** The designer's dispatcher, holding the record field creator. */
  public static BaseViewModelDispatcher<ConfigPanelViewModelCreator, BaseConfigPanelViewModel>
      dispatcher() {
    RecordTypeService recordTypes = new RecordTypeService(new RecordType(ORDER_UUID, ImmutableMap.of(
        "id", Type.INTEGER, "orderDate", Type.DATE, "status", Type.STRING, "total", Type.DOUBLE)));
    BaseViewModelDispatcher<ConfigPanelViewModelCreator, BaseConfigPanelViewModel> dispatcher =
        new BaseViewModelDispatcher<>();
    return dispatcher.addCreator(new RecordFieldViewModelCreator(dispatcher, recordTypes));
  }

  /** The panel's view model for the selected node, or null when no creator handles it. */
  public static Dictionary pickerPanel(ParseModel selected) throws Exception {
    BaseConfigPanelViewModel viewModel = dispatcher().createViewModel(
        new ViewModelCreatorParameters(new ParseModelNavigator(selected), new EvalPath(), CONTEXT));
    return viewModel == null ? null : (Dictionary) viewModel.build().getValue();
  }

  /**
   * a!barChartField(data: recordType!{uuid}Order, config: a!barChartConfig(primaryGrouping:
   * a!grouping(field: ...orderDate, interval: "MONTH_SHORT_TEXT", alias: "month"), measures:
   * {a!measure(function: "COUNT", field: ...id, alias: "count")}, sort: {a!sortInfo(field:
   * "count")}, showIntervalsWithNoData: true))
   */
  public static ParseModel barChart() {
    String order = "recordType!{" + ORDER_UUID + "}Order";
    return ParseModel.systemRule("barChartField")
        .addChild("data", ParseModel.id(order))
        .addChild("config", ParseModel.systemRule("barChartConfig")
            .addChild("primaryGrouping", ParseModel.systemRule("grouping")
                .addChild("field", ParseModel.expression(order + ".fields.orderDate", true))
                .addChild("interval", ParseModel.literal(Type.STRING.valueOf("MONTH_SHORT_TEXT")))
                .addChild("alias", ParseModel.literal(Type.STRING.valueOf("month"))))
            .addChild("measures", ParseModel.list()
                .addChild(null, ParseModel.systemRule("measure")
                    .addChild("function", ParseModel.literal(Type.STRING.valueOf("COUNT")))
                    .addChild("field", ParseModel.expression(order + ".fields.id", true))
                    .addChild("alias", ParseModel.literal(Type.STRING.valueOf("count")))))
            .addChild("sort", ParseModel.list()
                .addChild(null, ParseModel.systemRule("sortInfo")
                    .addChild("field", ParseModel.literal(Type.STRING.valueOf("count")))))
            .addChild("showIntervalsWithNoData", ParseModel.literal(Value.TRUE)));
  }
}
