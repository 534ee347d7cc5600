// Stand-in for the Eve framework's TextPad: a text area of several lines.
package eve.ui;

import javax.swing.JTextArea;

public class TextPad extends Input {
  /** Long lines wrap at the border when true; applied when the pad is shown. */
  public boolean wrapToScreenSize = true;

  public TextPad(int rows, int columns) {
    super(new JTextArea(rows, columns));
    component.addHierarchyListener(e -> ((JTextArea) component).setLineWrap(wrapToScreenSize));
  }

  /** Setting flag 1 makes the pad read-only. */
  public void modifyFlags(int set, int clear) {
    if ((set & 1) != 0) ((JTextArea) component).setEditable(false);
  }
}
