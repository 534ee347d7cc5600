// Stand-in for the Eve framework's TreeControl: a JTree over a TreeTableModel.
package eve.ui.table;

import eve.fx.Point;
import eve.ui.Control;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class TreeControl extends Control {
  private final JTree tree;
  private final TreeTableModel model;

  public TreeControl() {
    super(new JTree((TreeModel) null));
    tree = (JTree) component;
    model = new TreeTableModel(tree);
    tree.setModel(model);
    tree.setToggleClickCount(0);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        Point at = new Point(e.getX(), e.getY());
        penPressed(at);
        if (e.getClickCount() == 2) penDoubleClicked(at);
      }
    });
  }

  public TreeTableModel getTreeTableModel() { return model; }

  /** The selected visible line, or -1. */
  public int getSelectedLine() { return tree.getMinSelectionRow(); }

  /** Selects the line under the pen. */
  public void penPressed(Point at) {
    int row = tree.getRowForLocation(at.x, at.y);
    if (row >= 0) tree.setSelectionRow(row);
  }

  /** Opens or closes the group under the pen. */
  public void penDoubleClicked(Point at) {
    int row = tree.getRowForLocation(at.x, at.y);
    if (row >= 0 && tree.isExpanded(row)) tree.collapseRow(row);
    else if (row >= 0) tree.expandRow(row);
  }
}
