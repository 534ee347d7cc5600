// Stand-in for the Eve framework's CheckBox.
package eve.ui;

import javax.swing.JCheckBox;

public class CheckBox extends Control {
  public CheckBox() { super(new JCheckBox()); }
}
