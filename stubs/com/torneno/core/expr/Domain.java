// Stand-in for the platform expression engine's function domains.
package com.torneno.core.expr;

public enum Domain {
  SYS
}
