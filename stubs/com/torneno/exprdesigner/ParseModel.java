// Stand-in for the expression designer's parse model: one node of a parsed expression, with its
// children keyed by parameter name (or, in a list, by 1-based index) and its path from the root.
package com.torneno.exprdesigner;

import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParseModel {
  private final ParseModelNodeType type;
  private final String name;
  private final Value value;
  private final boolean generated;
  private final List<ParseModel> children = new ArrayList<>();
  ParseModel parent;
  private String elementName;
  private Integer elementIndex;

  private ParseModel(ParseModelNodeType type, String name, Value value, boolean generated) {
    this.type = type;
    this.name = name;
    this.value = value;
    this.generated = generated;
  }

  /** A call of the system rule with this name, such as "grouping". */
  public static ParseModel systemRule(String name) {
    return new ParseModel(ParseModelNodeType.SYSTEM_RULE, name, null, false);
  }

  public static ParseModel literal(Value value) {
    return new ParseModel(ParseModelNodeType.LITERAL, null, value, false);
  }

  /** A reference, such as local!x or recordType!{uuid}Name. */
  public static ParseModel id(String name) {
    return new ParseModel(ParseModelNodeType.ID, name, null, false);
  }

  /** An expression with this text (null for an empty one), written by the user or generated. */
  public static ParseModel expression(String text, boolean generated) {
    return new ParseModel(ParseModelNodeType.EXPRESSION, text, null, generated);
  }

  public static ParseModel list() {
    return new ParseModel(ParseModelNodeType.LIST, null, null, false);
  }

  /** Adds a named child, or with a null name the next item of a list; returns this node. */
  public ParseModel addChild(String childName, ParseModel child) {
    child.parent = this;
    child.elementName = childName != null ? childName : elementName;
    child.elementIndex = childName != null ? null : children.size() + 1;
    children.add(child);
    return this;
  }

  public ParseModelNodeType getType() {
    return type;
  }

  public boolean isId() {
    return type == ParseModelNodeType.ID;
  }

  public boolean isExpression() {
    return type == ParseModelNodeType.EXPRESSION;
  }

  public boolean isSystemRule() {
    return type == ParseModelNodeType.SYSTEM_RULE;
  }

  /** True when the node holds nothing: an empty expression or a null literal. */
  public boolean isNull() {
    return type == ParseModelNodeType.EXPRESSION ? name == null
        : type == ParseModelNodeType.LITERAL && value.getValue() == null;
  }

  public boolean isGenerated() {
    return generated;
  }

  /** The rule's or id's name, or the expression's text. */
  public String getName() {
    return name;
  }

  /** A literal's value. */
  public Value getValue() {
    return value;
  }

  /** The parameter name under the parent; a list item has the list's name. */
  public String getElementName() {
    return elementName;
  }

  /** The 1-based index within a list, or null. */
  public Number getElementIndex() {
    return elementIndex;
  }

  public ParseModel getChild(String childName) {
    for (ParseModel child : children) {
      if (child.elementIndex == null && child.elementName.equals(childName)) {
        return child;
      }
    }
    return null;
  }

  public List<ParseModel> getChildren() {
    return children;
  }

  /** Parameter names and list indices from the root down to this node. */
  public Object[] getPath() {
    if (parent == null) {
      return new Object[0];
    }
    Object[] parentPath = parent.getPath();
    Object[] path = Arrays.copyOf(parentPath, parentPath.length + 1);
    path[parentPath.length] = elementIndex != null ? elementIndex : elementName;
    return path;
  }
}
