// Stand-in for the Eve framework's Application.
package eve.ui;

public class Application {
  public static String[] arguments = new String[0];

  public static void startApplication(String[] args) { arguments = args; }

  /** Ends the VM with the code. */
  public static void exit(int code) { System.exit(code); }
}
