// Stand-in for the Eve framework's InputStack: labelled controls, one a row.
package eve.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class InputStack extends CellPanel {
  public int inputLength = 20;
  /** Labels stand above their controls instead of beside them. */
  public boolean doubleLined;
  private int row;

  public void add(Control c, String label) {
    if (c.component instanceof JTextField) ((JTextField) c.component).setColumns(inputLength);
    if (label != null) put(new JLabel(label), 0, row, 0, 1);
    if (label != null && doubleLined) row++;
    put(c.component, label != null && !doubleLined ? 1 : 0, row++, 1, label == null ? 2 : 1);
  }

  /** Puts the control at the end of the last row. */
  public void addExtraControlToLastAdded(Control c) { put(c.component, 2, row - 1, 0, 1); }

  private void put(JComponent c, int x, int y, double weight, int width) {
    GridBagConstraints g = new GridBagConstraints();
    g.gridx = x;
    g.gridwidth = width;
    g.gridy = y;
    g.weightx = g.weighty = weight;
    g.fill = weight > 0 ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
    g.anchor = GridBagConstraints.NORTHWEST;
    g.insets = new Insets(2, 2, 2, 2);
    component.add(c, g);
  }
}
