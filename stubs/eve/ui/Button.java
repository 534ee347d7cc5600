// Stand-in for the Eve framework's Button; the icon is read from the class path.
package eve.ui;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class Button extends Control {
  public Button(String text) { super(new JButton(text)); }

  public Button(String text, String icon) {
    this(text);
    ((JButton) component).setIcon(new ImageIcon(Button.class.getClassLoader().getResource(icon)));
  }
}
