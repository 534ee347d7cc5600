// Stand-in for the Eve framework's Vm, running on the Java VM.
package eve.sys;

import eve.io.File;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Vm {
  /** No flags: never an applet. */
  public static int getVmFlags() { return 0; }

  /** This stand-in's version, as major*100+minor. */
  public static int getVersion() { return 150; }

  public static String getStackTrace(Throwable t) {
    StringWriter s = new StringWriter();
    t.printStackTrace(new PrintWriter(s));
    return s.toString();
  }

  public static File newFileObject() { return new File(""); }
}
