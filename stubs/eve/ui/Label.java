// Stand-in for the Eve framework's Label.
package eve.ui;

import javax.swing.JLabel;

public class Label extends Control {
  public Label(String text) { super(new JLabel(text)); }
}
