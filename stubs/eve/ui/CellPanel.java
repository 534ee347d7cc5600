// Stand-in for the Eve framework's CellPanel: controls in rows (GridBagLayout).
package eve.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JPanel;

public class CellPanel extends Control {
  public CellPanel() { super(new JPanel(new GridBagLayout())); }

  /** Adds the control to the current row. */
  public Control addNext(Control c) { return add(c, 1); }

  /** Adds the control and ends the row. */
  public Control addLast(Control c) { return add(c, GridBagConstraints.REMAINDER); }

  private Control add(Control c, int width) {
    GridBagConstraints g = new GridBagConstraints();
    g.gridwidth = width;
    g.fill = GridBagConstraints.BOTH;
    g.weightx = g.weighty = 1;
    g.anchor = GridBagConstraints.WEST;
    component.add(c.component, g);
    return c;
  }
}
