// Stand-in for the Eve framework's Time: the current time, formatted with SimpleDateFormat.
package eve.sys;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {
  public String format = "yyyy-MM-dd HH:mm:ss";
  private final long millis = System.currentTimeMillis();

  public long getTime() { return millis; }

  public String toString() { return new SimpleDateFormat(format).format(new Date(millis)); }
}
