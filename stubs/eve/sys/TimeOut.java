// Stand-in for the Eve framework's TimeOut: a span in milliseconds.
package eve.sys;

public class TimeOut {
  public final long millis;

  public TimeOut(long millis) { this.millis = millis; }
}
