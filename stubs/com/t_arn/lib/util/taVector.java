// Stand-in for com.t_arn.lib's taVector: a java.util.Vector.
package com.t_arn.lib.util;

import java.util.Vector;

public class taVector extends Vector<Object> {
  public static String getVersion() { return "1.0"; }
}
