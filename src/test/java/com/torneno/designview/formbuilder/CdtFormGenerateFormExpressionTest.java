/*
 * Checks generateForm, which turns a CDT schema built with the Example helpers into an interface
 * expression and a product metrics map. Each test builds a schema, generates in mode 1, 2 or 3 and
 * checks fragments of interfaceExpression or counts in productMetricsMap. In the shown results,
 * mode 1 is editable with Cancel, mode 2 is read-only, and mode 3 switches on ri!readOnly. The
 * fragments depend on createSailComponent writing parameters in ComponentParameter order, so
 * reordering that enum breaks these assertions.
 */
package com.torneno.designview.formbuilder;

import static com.torneno.example.Example.dictionary;
import static com.torneno.example.Example.field;
import static com.torneno.example.Example.generateForm;
import static com.torneno.example.Example.schema;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.example.Example;

import org.junit.Test;

public class CdtFormGenerateFormExpressionTest {

  private static String expression(Record schema, int mode) {
    return (String) generateForm(schema, mode).getAtKey("interfaceExpression");
  }

  /**
   * Always generates in mode 3, so every count read through this helper is a mode 3 count.
   */
  private static Object metric(Record schema, String key) {
    return ((Dictionary) generateForm(schema, 3).getAtKey("productMetricsMap")).getAtKey(key);
  }

  @Test
  public void generatesTheFormOfTheSchema() {
    Dictionary result = generateForm(Example.employeeSchema(), 3);
    String expression = (String) result.getAtKey("interfaceExpression");

    assertEquals(true, result.getAtKey("success"));
    // The title is the schema name with its capitalised application prefix dropped by
    // prettyPrint(name, true), so HR_Employee gives "Employee", while ri! paths below keep the
    // full name.
    assertTrue(expression.startsWith("a!formLayout(label: \"Employee\", contents: {a!columnsLayout("));
    assertTrue(expression.contains("a!textField(label: \"First Name\""));
    assertTrue(expression.contains("a!paragraphField(label: \"Biography\""));
    assertTrue(expression.contains("a!integerField(label: \"Age\""));
    // A boolean field becomes a checkbox whose one choice label is its field name as words.
    assertTrue(expression.contains("choiceLabels: {\"Is Active\"}"));
    assertTrue(expression.contains("a!dateField(label: \"Start Date\""));
    assertTrue(expression.contains("a!boxLayout(label: \"Home Address\""));
    assertTrue(expression.contains("value: ri!HR_Employee.homeAddress.street"));
    assertTrue(expression.contains("primaryButtons: {a!buttonWidget(label: \"Submit\""));
    Dictionary metrics = (Dictionary) result.getAtKey("productMetricsMap");
    // The single nested CDT also counts under nestedCDTFields, which
    // incrementProductMetricsMapForFieldType adds for every nested relationship kind.
    assertEquals(7, metrics.getAtKey("numberOfFieldsInCDT"));
    assertEquals(6, metrics.getAtKey("numberOfFieldsOnInterface"));
    assertEquals(1, metrics.getAtKey("nestedCDTFields"));
  }

  @Test
  public void eachModeSetsButtonsAndEditing() {
    Record schema = schema("Task", field("title", Type.STRING, null), field("done", Type.BOOLEAN, null));

    String editable = expression(schema, 1);
    assertTrue(editable.contains("saveInto: ri!Task.title"));
    // Booleans save through a!save rather than a plain path, unlike text fields.
    assertTrue(editable.contains("saveInto: a!save(ri!Task.done,"));
    assertTrue(editable.contains("secondaryButtons: {a!buttonWidget(label: \"Cancel\""));
    assertFalse(editable.contains("showWhen"));
    assertFalse(editable.contains("readOnly"));

    String readOnly = expression(schema, 2);
    // Read-only mode gives the bare list of columns, with no form layout around it and no buttons.
    assertTrue(readOnly.startsWith("{a!columnsLayout("));
    assertTrue(readOnly.contains("readOnly: true"));
    assertTrue(readOnly.contains("disabled: true"));
    assertFalse(readOnly.contains("saveInto"));
    assertFalse(readOnly.contains("a!buttonLayout"));

    String both = expression(schema, 3);
    assertTrue(both.contains("readOnly: ri!readOnly"));
    assertTrue(both.contains("disabled: ri!readOnly"));
    assertTrue(both.contains("saveInto: ri!Task.title"));
    // The buttons hide once ri!readOnly is true; isnull makes a missing input count as editable.
    assertTrue(both.contains("showWhen: or(isnull(ri!readOnly),not(ri!readOnly))"));
  }

  @Test
  public void leavesOutKeysAndArraysButCountsThem() {
    Record schema = schema("Task",
        field("id", Type.INTEGER, null, "Id", dictionary()),
        field("title", Type.STRING, null),
        field("tags", Type.STRING, "unbounded"),
        field("addresses", Example.ADDRESS, "unbounded"));
    String expression = expression(schema, 3);

    // The Id key and both array fields stay off the form, yet the array of a non-primitive type is
    // still counted under unhandledNonPrimitiveArrayFields.
    assertFalse(expression.contains("ri!Task.id"));
    assertFalse(expression.contains("ri!Task.tags"));
    assertFalse(expression.contains("ri!Task.addresses"));
    assertEquals(3, metric(schema, "numberOfFieldsInCDT"));
    assertEquals(1, metric(schema, "numberOfFieldsOnInterface"));
    assertEquals(1, metric(schema, "unhandledNonPrimitiveArrayFields"));
  }

  @Test
  public void showsACascadeAllNestedCdtAndOnlyCountsACascadeRefreshOne() {
    Record all = schema("Person",
        field("home", Example.ADDRESS, null, "ManyToOne", dictionary("cascade", "CascadeType.ALL")));
    // A CascadeType.ALL relationship is drawn as a box of the nested CDT's fields, leaving out
    // that CDT's id.
    String expression = expression(all, 3);
    assertTrue(expression.contains("a!boxLayout(label: \"Home\""));
    assertTrue(expression.contains("value: ri!Person.home.city"));
    assertFalse(expression.contains("ri!Person.home.id"));
    assertEquals(1, metric(all, "MANY_TO_ONE_CASCADE_ALL"));

    Record refresh = schema("Person", field("name", Type.STRING, null),
        field("home", Example.ADDRESS, null, "OneToOne", dictionary("cascade", "REFRESH")));
    // A REFRESH cascade is not drawn, but its relationship type and nestedCDTFields are still
    // counted.
    assertFalse(expression(refresh, 3).contains("a!boxLayout"));
    assertEquals(1, metric(refresh, "ONE_TO_ONE_CASCADE_REFRESH"));
    assertEquals(1, metric(refresh, "nestedCDTFields"));
  }

  @Test
  public void limitsLengthByComponent() {
    // A text length of 500 keeps a text field and 501 switches to a paragraph, both carrying
    // characterLimit. The integer instead gets lengthValidation's if(len(...)>4, message, null),
    // and the encrypted field gets no limit at all.
    String expression = expression(schema("Note",
        field("short", Type.STRING, null, "Column", dictionary("length", "500")),
        field("long", Type.STRING, null, "Column", dictionary("length", "501")),
        field("count", Type.INTEGER, null, "Column", dictionary("length", "4")),
        field("secret", Type.ENCRYPTED_TEXT, null, "Column", dictionary("length", "20"))), 1);

    assertTrue(expression.contains("a!textField(label: \"Short\""));
    assertTrue(expression.contains("characterLimit: 500"));
    assertTrue(expression.contains("a!paragraphField(label: \"Long\""));
    assertTrue(expression.contains("characterLimit: 501"));
    assertTrue(expression.contains(
        "validations: if(len(ri!Note.count)>4,\"Enter no more than 4 characters\",null)"));
    assertTrue(expression.contains(
        "a!encryptedTextField(label: \"Secret\", labelPosition: \"ABOVE\", value: ri!Note.secret,"
            + " saveInto: ri!Note.secret)"));
  }

  @Test
  public void makesNamesUsableInPaths() {
    // A schema named readOnly clashes with the form's own ri!readOnly in mode 3, so
    // sanitizeCDTName appends Input. In mode 2 the name is left as it is. The hyphenated field is
    // no plain identifier, so it is quoted in the path.
    String expression = expression(schema("readOnly", field("first-name", Type.STRING, null)), 3);

    assertTrue(expression.contains("value: ri!readOnlyInput.'first-name'"));
    assertTrue(expression(schema("readOnly", field("a", Type.STRING, null)), 2)
        .contains("ri!readOnly.a"));
  }

  @Test
  public void givesZeroFieldsValidationWhenNothingCanBeShown() {
    // When no field can be shown, the result carries zeroFieldsValidation and holds neither
    // success nor an expression.
    Dictionary result = generateForm(schema("Key", field("id", Type.INTEGER, null, "Id", dictionary())), 3);

    assertEquals(true, result.getAtKey("zeroFieldsValidation"));
    assertNull(result.get("success"));
    assertNull(result.get("interfaceExpression"));
  }
}
