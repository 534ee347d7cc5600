// Stand-in for the Eve framework's Input: a one-line text field.
package eve.ui;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class Input extends Control {
  public Input() { this(new JTextField()); }

  protected Input(JTextComponent text) { super(text); }

  public String getText() { return ((JTextComponent) component).getText(); }

  public void setText(String text) { ((JTextComponent) component).setText(text); }
}
