// Stand-in for com.t_arn.lib's taRegistry: program values in java.util.prefs.
package com.t_arn.lib.sys;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class taRegistry {
  public static String getVersion() { return "1.0"; }

  private static Preferences node(String company, String program) {
    return Preferences.userRoot().node(company).node(program);
  }

  /** The value, or "" when it is not set. */
  public static String getProgramValue(String company, String program, String key) {
    return node(company, program).get(key, "");
  }

  public static void setProgramValue(String company, String program, String key, String value) {
    Preferences p = node(company, program);
    p.put(key, value);
    try {
      p.flush();
    } catch (BackingStoreException e) {
      throw new IllegalStateException(e);
    }
  }
}
