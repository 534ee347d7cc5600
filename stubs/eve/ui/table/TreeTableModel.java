// Stand-in for the Eve framework's TreeTableModel: the JTree's model over LiveTreeNodes.
package eve.ui.table;

import eve.ui.data.LiveTreeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeTableModel extends DefaultTreeModel {
  private final JTree tree;

  public TreeTableModel(JTree tree) {
    super(null);
    this.tree = tree;
  }

  public void setRootObject(Object root) { setRoot((TreeNode) root); }

  /** The node shown at the line, or null. */
  public Object getTreeNodeAt(int line) {
    TreePath p = line < 0 ? null : tree.getPathForRow(line);
    return p == null ? null : p.getLastPathComponent();
  }

  public void inserted(Object parent, Object child, boolean show) {
    update();
    if (show) tree.makeVisible(pathTo(child));
  }

  public void deleted(Object parent, int index) { update(); }

  /** Redraws names and structure, keeping what is open and selected. */
  public void update() {
    List<Object> open = new ArrayList<>();
    for (int r = 0; r < tree.getRowCount(); r++) if (tree.isExpanded(r)) open.add(tree.getPathForRow(r).getLastPathComponent());
    Object selected = tree.getLastSelectedPathComponent();
    reload();
    for (Object o : open) if (pathTo(o) != null) tree.expandPath(pathTo(o));
    if (selected != null) tree.setSelectionPath(pathTo(selected));
  }

  /** Opens every node above the level (the root is level 1). */
  public void expandToLevel(int level) {
    for (int r = 0; r < tree.getRowCount(); r++) if (tree.getPathForRow(r).getPathCount() < level + 1) tree.expandRow(r);
  }

  /** Opens the way to the node at the address and selects it. */
  public void expandTo(int[] address, boolean select) {
    TreePath p = pathTo(((LiveTreeNode) getRoot()).getChildAt(address));
    tree.makeVisible(p);
    if (select) tree.setSelectionPath(p);
    tree.scrollPathToVisible(p);
  }

  private TreePath pathTo(Object node) {
    LinkedList<Object> path = new LinkedList<>();
    for (LiveTreeNode n = (LiveTreeNode) node; n != null; n = n.getParent()) path.addFirst(n);
    return path.getFirst() == getRoot() ? new TreePath(path.toArray()) : null;
  }
}
