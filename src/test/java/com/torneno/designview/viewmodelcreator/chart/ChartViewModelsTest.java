/*
 * Builds the chart color scheme and measure filters panels with their fluent setters, then reads
 * back the built dictionary value key by key. Plain values are read with getAtKey. Paths and
 * bindings are read with get, whose Value prints an Object[] list as its items, so the expected
 * strings look like "[a, b]".
 */
package com.torneno.designview.viewmodelcreator.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.example.Example;
import com.torneno.exprdesigner.ParseModel;

import org.junit.Test;

public class ChartViewModelsTest {
  /**
   * Both panels are built for this same string literal node; no assertion depends on its content.
   */
  private static final ParseModel NODE = ParseModel.literal(Type.STRING.valueOf("x"));

  @Test
  public void buildsTheColorSchemePanel() {
    Dictionary panel = (Dictionary) new ChartColorSchemeViewModel(NODE)
        .setConfig(ChartColorSchemeViewModel.ColorSchemeConfig.CUSTOM)
        .setCustomColorStringExpression("{\"#FF0000\"}")
        .setReadOnly(true)
        .setPath(Type.LIST_OF_VARIANT.valueOf(null))
        .build().getValue();

    assertEquals("designer_designView_chart_colorSchemeView", panel.getAtKey("uiRule"));
    assertEquals("CUSTOM", panel.getAtKey("colorSchemeConfig"));
    assertEquals("{\"#FF0000\"}", panel.getAtKey("customColorSchemeExpression"));
    // Even with the CUSTOM config and an expression set, the built panel is expected to hold no
    // nested color scheme view model.
    assertNull(panel.getAtKey("customColorSchemeViewModel"));
    assertEquals(true, panel.getAtKey("readOnly"));
  }

  @Test
  public void buildsTheMeasureFiltersPanel() {
    Dictionary panel = (Dictionary) new ChartFieldMeasureFiltersViewModel(NODE)
        .setMeasurePath(new Object[] {"config", "measures", 2})
        .setDataPath(new Object[] {"data"})
        .setDoesMeasureHaveFilters(true)
        .setVariableBindings(Example.dictionary("local!x", "1"))
        .setMeasureAlias("count")
        .build().getValue();

    // The measure path holds the 1-based list index 2 as a number next to the parameter names.
    assertEquals("[config, measures, 2]", panel.get("path").toString());
    assertEquals("[data]", panel.get("dataPath").toString());
    assertEquals(true, panel.getAtKey("doesMeasureHaveFilters"));
    // No setter is called for this key, so false is the value the panel gives when it is left
    // unset.
    assertEquals(false, panel.getAtKey("doesMeasureHaveField"));
    // Example.dictionary turns "1" into a text value, and the dictionary prints in insertion order
    // as {key=value}.
    assertEquals("{local!x=1}", panel.get("variableBindings").toString());
    assertEquals("count", panel.getAtKey("measureAlias"));
    // No setter is called for this key, yet the panel is expected to report true.
    assertEquals(true, panel.getAtKey("isFilterOnMeasure"));
  }
}
