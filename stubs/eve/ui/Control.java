// Stand-in for the Eve framework's Control: wraps a Swing component.
package eve.ui;

import eve.fx.Insets;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.function.Consumer;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class Control {
  public final JComponent component;

  public Control(JComponent component) { this.component = component; }

  public void setToolTip(String text) { component.setToolTipText(text); }

  /** Modifier 2 is Ctrl: Ctrl+key clicks this button anywhere in its window. */
  public void setHotKey(int modifiers, char key) {
    KeyStroke stroke = KeyStroke.getKeyStroke(Character.toUpperCase(key), modifiers == 2 ? InputEvent.CTRL_DOWN_MASK : 0);
    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "hotKey");
    component.getActionMap().put("hotKey", new AbstractAction() {
      public void actionPerformed(ActionEvent e) { ((AbstractButton) component).doClick(); }
    });
  }

  public void setPreferredSize(int width, int height) { component.setPreferredSize(new Dimension(width, height)); }

  /** A cell hint: the control keeps its preferred size instead of stretching. */
  public Control setCell(int flags) {
    return constrain(c -> { c.fill = GridBagConstraints.NONE; c.weightx = c.weighty = 0; });
  }

  /** Tag 4 holds the insets around the control. */
  public Control setTag(int tag, Object value) {
    return tag == 4 ? constrain(c -> c.insets = (Insets) value) : this;
  }

  private Control constrain(Consumer<GridBagConstraints> change) {
    if (component.getParent() != null && component.getParent().getLayout() instanceof GridBagLayout) {
      GridBagLayout layout = (GridBagLayout) component.getParent().getLayout();
      GridBagConstraints c = layout.getConstraints(component);
      change.accept(c);
      layout.setConstraints(component, c);
    }
    return this;
  }
}
