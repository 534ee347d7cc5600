// Stand-in for com.t_arn.lib's taThread: a Thread with a stopped flag.
package com.t_arn.lib.sys;

public class taThread extends Thread {
  private volatile boolean stopped;

  public static String getVersion() { return "1.0"; }

  public void setStopped(boolean stopped) { this.stopped = stopped; }

  public boolean getStopped() { return stopped; }
}
