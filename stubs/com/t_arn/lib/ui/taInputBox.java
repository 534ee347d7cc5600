// Stand-in for com.t_arn.lib's taInputBox: asks for one line of text.
package com.t_arn.lib.ui;

import eve.ui.MessageBox;
import eve.ui.data.Editor;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class taInputBox {
  private final String title;
  private final String prompt;

  public static String getVersion() { return "1.0"; }

  public taInputBox(String title, String prompt) {
    this.title = title;
    this.prompt = prompt;
  }

  /** The text on OK, null on Cancel. */
  public String input(Editor frame, String text, int width, boolean password) {
    JTextField field = password ? new JPasswordField(text, width) : new JTextField(text, width);
    field.addHierarchyListener(e -> SwingUtilities.invokeLater(field::requestFocusInWindow));
    return MessageBox.show(frame, title, new Object[] {prompt, field}, "OK", "Cancel") == 0 ? field.getText() : null;
  }
}
