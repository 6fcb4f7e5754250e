// Stand-in for the expression designer's navigator: the selected node and its ancestors.
package com.torneno.exprdesigner;

import java.util.ArrayList;
import java.util.List;

public class ParseModelNavigator {
  private final ParseModel current;

  public ParseModelNavigator(ParseModel current) {
    this.current = current;
  }

  public ParseModel getCurrent() {
    return current;
  }

  /** The ancestors of the selected node, nearest first. */
  public List<ParseModel> getAncestors() {
    List<ParseModel> ancestors = new ArrayList<>();
    for (ParseModel node = current.parent; node != null; node = node.parent) {
      ancestors.add(node);
    }
    return ancestors;
  }
}
