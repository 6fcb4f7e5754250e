/*
 * Drives the record field picker creator through Example.pickerPanel, which runs a dispatcher
 * holding only that creator and returns the built panel dictionary, or null when the creator
 * declines the node. The helper methods build small bar chart trees whose nodes keep parent links,
 * so a selected child can still reach the chart and its data through its ancestors. The tests
 * check which nodes get a panel, which keys differ between primary, secondary and measure
 * positions, and what an unregistered record type yields.
 */
package com.torneno.designview.viewmodelcreator.variablepicker;

import static com.torneno.example.Example.pickerPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.example.Example;
import com.torneno.exprdesigner.ParseModel;

import org.junit.Test;

public class RecordFieldViewModelCreatorTest {
  /**
   * Example.dispatcher registers a record type under this uuid with the fields id, orderDate,
   * status and total.
   */
  private static final String ORDER = "recordType!{" + Example.ORDER_UUID + "}Order";

  /** A record chart whose config holds the grouping or measure under elementName. */
  private static ParseModel chart(String data, String elementName, ParseModel groupingOrMeasure) {
    // The config always carries showIntervalsWithNoData, so only the element name decides whether
    // the panel points at that flag.
    ParseModel config = ParseModel.systemRule("barChartConfig")
        .addChild(elementName, groupingOrMeasure)
        .addChild("showIntervalsWithNoData", ParseModel.literal(Type.BOOLEAN.valueOf(true)));
    // The chart root is kept by nothing but the parent links that addChild sets, and those are
    // what the navigator's ancestor walk follows.
    ParseModel.systemRule("barChartField").addChild("data", ParseModel.id(data))
        .addChild("config", config);
    // Returning the inner node lets a caller select one of its children, such as field or
    // interval.
    return groupingOrMeasure;
  }

  private static ParseModel grouping(ParseModel field) {
    return ParseModel.systemRule("grouping").addChild("field", field)
        .addChild("interval", ParseModel.literal(Type.STRING.valueOf("YEAR")));
  }

  private static ParseModel generatedField() {
    // The field is an expression with generated set to true that reads the status field of ORDER.
    return ParseModel.expression(ORDER + ".fields.status", true);
  }

  @Test
  public void buildsThePanelOfAGroupingField() throws Exception {
    // Example.barChart groups by orderDate with interval MONTH_SHORT_TEXT and alias month, and
    // sorts on "count".
    ParseModel field = Example.barChart().getChild("config").getChild("primaryGrouping").getChild("field");
    Dictionary panel = pickerPanel(field);

    assertEquals("designer_designView_recordFieldView", panel.getAtKey("uiRule"));
    // The path runs from the barChartField root: config, then primaryGrouping, then field.
    assertEquals("[config, primaryGrouping, field]", panel.get("path").toString());
    assertEquals(Example.ORDER_UUID, panel.getAtKey("recordTypeUuid"));
    // Example registers orderDate with Type.DATE, and the panel is expected to list it as "date".
    assertEquals("date", ((Dictionary) panel.getAtKey("fieldDictionaries")).getAtKey("orderDate"));
    assertEquals("orderDate", panel.getAtKey("selectedField"));
    assertEquals("[config, primaryGrouping, interval]", panel.get("intervalPath").toString());
    assertEquals("[config, primaryGrouping, alias]", panel.get("aliasPath").toString());
    assertEquals("MONTH_SHORT_TEXT", panel.getAtKey("intervalOrFunction"));
    assertEquals("barChartField", panel.getAtKey("componentType"));
    // The sort list's first item has field "count", so that alias maps to the item's path, which
    // ends in the 1-based index 1.
    assertEquals("[config, sort, 1]",
        ((Dictionary) panel.getAtKey("sortAliasPathMap")).get("count").toString());
    assertEquals(false, panel.getAtKey("isResettable"));
  }

  @Test
  public void handlesOnlyTheFieldOfAGroupingOrMeasureUnderARecordChart() throws Exception {
    // The data is a local variable rather than a record type reference, so no panel is built.
    assertNull(pickerPanel(chart("local!orders", "primaryGrouping", grouping(generatedField()))
        .getChild("field")));
    // Selecting the grouping's interval instead of its field gives no panel.
    assertNull(pickerPanel(chart(ORDER, "primaryGrouping", grouping(generatedField()))
        .getChild("interval")));
    // A user-written expression with generated set to false gives no panel.
    assertNull(pickerPanel(chart(ORDER, "primaryGrouping",
        grouping(ParseModel.expression("concat(\"a\")", false))).getChild("field")));
    // A field given as an id reference gives no panel.
    assertNull(pickerPanel(chart(ORDER, "primaryGrouping", grouping(ParseModel.id("local!field")))
        .getChild("field")));
    // A field under a colorScheme rule at "color", rather than under a grouping or measure, gives
    // no panel.
    assertNull(pickerPanel(chart(ORDER, "color", ParseModel.systemRule("colorScheme")
        .addChild("field", generatedField())).getChild("field")));

    assertNotNull(pickerPanel(chart(ORDER, "primaryGrouping", grouping(generatedField()))
        .getChild("field")));
    Dictionary emptyField = pickerPanel(chart(ORDER, "primaryGrouping",
        grouping(ParseModel.expression(null, false))).getChild("field"));
    assertNull(emptyField.getAtKey("selectedField"));
  }

  @Test
  public void setsGroupingAndMeasureEntries() throws Exception {
    Dictionary primary = pickerPanel(
        chart(ORDER, "primaryGrouping", grouping(generatedField())).getChild("field"));
    assertEquals(true, primary.getAtKey("isGrouping"));
    // The suffix is "_" followed by the element name the grouping sits under.
    assertEquals("_primaryGrouping", primary.getAtKey("aliasSuffix"));
    // The interval here comes from the grouping built in grouping(), which is "YEAR", not from the
    // example chart.
    assertEquals("YEAR", primary.getAtKey("intervalOrFunction"));
    // The flag path points at a sibling of the grouping inside the config.
    assertEquals("[config, showIntervalsWithNoData]",
        primary.get("showIntervalsWithNoDataPath").toString());

    Dictionary secondary = pickerPanel(
        chart(ORDER, "secondaryGrouping", grouping(generatedField())).getChild("field"));
    assertEquals("_secondaryGrouping", secondary.getAtKey("aliasSuffix"));
    // The config still holds showIntervalsWithNoData, but only the primary grouping is expected to
    // point at it.
    assertNull(secondary.getAtKey("showIntervalsWithNoDataPath"));

    Dictionary measure = pickerPanel(chart(ORDER, "measures",
        ParseModel.systemRule("measure").addChild("field", generatedField())).getChild("field"));
    assertEquals(false, measure.getAtKey("isGrouping"));
    // The measure is a named child here, not a list item, and still gets the suffix ending in 1.
    assertEquals("_measure1", measure.getAtKey("aliasSuffix"));
    // This measure has no function or interval child, so the value is null.
    assertNull(measure.getAtKey("intervalOrFunction"));
    assertNull(measure.getAtKey("showIntervalsWithNoDataPath"));
    ParseModel secondMeasure = Example.barChart().getChild("config").getChild("measures");
    // A null name makes the measure the list's next item, with index 2 (children.size() + 1) and
    // the list's name "measures", so its suffix becomes "_measure2".
    secondMeasure.addChild(null, ParseModel.systemRule("measure").addChild("field", generatedField()));
    assertEquals("_measure2",
        pickerPanel(secondMeasure.getChildren().get(1).getChild("field")).getAtKey("aliasSuffix"));
  }

  @Test
  public void offersNoFieldsForAnUnknownRecordType() throws Exception {
    // This uuid is not registered with Example's record type service.
    Dictionary panel = pickerPanel(chart("recordType!{0000}Gone", "primaryGrouping",
        grouping(generatedField())).getChild("field"));

    // The uuid is still taken from the text between the braces of the data reference.
    assertEquals("0000", panel.getAtKey("recordTypeUuid"));
    // An unknown record type yields an empty field map rather than null or an error.
    assertEquals("{}", panel.get("fieldDictionaries").toString());
  }
}
