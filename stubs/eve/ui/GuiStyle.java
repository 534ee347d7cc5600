// Stand-in for the Eve framework's GuiStyle.
package eve.ui;

public class GuiStyle {
  /** Not 0: message boxes beep when they open. */
  public static int popupBeep = 1;
}
