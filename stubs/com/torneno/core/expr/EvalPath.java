// Stand-in for the platform expression engine's evaluation path; it carries nothing here.
package com.torneno.core.expr;

public class EvalPath {
}
