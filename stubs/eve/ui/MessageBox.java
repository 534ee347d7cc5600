// Stand-in for the Eve framework's MessageBox: a modal JOptionPane dialog.
package eve.ui;

import eve.ui.data.Editor;

import java.awt.Toolkit;
import java.util.Arrays;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MessageBox {
  protected final String title;
  protected final String text;
  protected final int flags;

  public MessageBox(String title, String text, int flags) {
    this.title = title;
    this.text = text;
    this.flags = flags;
  }

  /** Flags with bit 1 or 2 ask Yes or No, others show OK. */
  protected String[] buttons() { return (flags & 3) != 0 ? new String[] {"Yes", "No"} : new String[] {"OK"}; }

  /** 1 for OK or Yes, 2 for No or a closed box. */
  public int execute(Editor frame, int unused) { return show(frame, title, text, buttons()) == 0 ? 1 : 2; }

  public int execute() { return execute(null, 1); }

  protected static JOptionPane pane(Object message, String[] buttons) {
    if (GuiStyle.popupBeep != 0) Toolkit.getDefaultToolkit().beep();
    return new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
  }

  /** Shows the message with the buttons in a modal dialog; the index of the button pressed, or -1. */
  public static int show(Editor owner, String title, Object message, String... buttons) {
    JOptionPane p = pane(message, buttons);
    JDialog d = p.createDialog(owner == null ? null : owner.getWindow(), title);
    d.setResizable(true);
    d.setVisible(true);
    d.dispose();
    return Arrays.asList(buttons).indexOf(p.getValue());
  }
}
