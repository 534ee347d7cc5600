// Stand-in for the Eve framework's SmartphoneTextPad: picks the text pad for the device.
package eve.ui;

public class SmartphoneTextPad {
  public static TextPad getBestTextPad(int rows, int columns) { return new TextPad(rows, columns); }
}
