// Stand-in for the expression designer's kinds of parse model node.
package com.torneno.exprdesigner;

public enum ParseModelNodeType {
  LITERAL,
  ID,
  EXPRESSION,
  SYSTEM_RULE,
  LIST
}
