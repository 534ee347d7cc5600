// Stand-in for the Eve framework's SoftKeyBar: a row of keys, each opening its menu.
package eve.ui;

import eve.ui.data.Editor;

import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class SoftKeyBar extends Control {
  private final Editor form;

  public SoftKeyBar(Editor form) {
    super(new JPanel(new GridLayout(1, 0)));
    this.form = form;
  }

  /** Key 1 stands left of key 2. */
  public SoftKeyBar setKey(int key, String label, Menu menu) {
    JButton b = new JButton(label);
    b.addActionListener(e -> {
      JPopupMenu popup = new JPopupMenu();
      form.fill(popup, menu);
      popup.show(b, 0, 0);
    });
    component.add(b, Math.min(key - 1, component.getComponentCount()));
    return this;
  }
}
