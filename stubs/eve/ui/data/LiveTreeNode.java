// Stand-in for the Eve framework's LiveTreeNode: a tree node that a JTree can show.
package eve.ui.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import javax.swing.tree.TreeNode;

public class LiveTreeNode implements TreeNode {
  private LiveTreeNode parent;
  protected final List<LiveTreeNode> children = new ArrayList<>();

  public LiveTreeNode getParent() { return parent; }

  public int getChildCount() { return children.size(); }

  public LiveTreeNode getChild(int index) { return children.get(index); }

  public TreeNode getChildAt(int index) { return getChild(index); }

  public int indexOfChild(LiveTreeNode child) { return children.indexOf(child); }

  public int getIndex(TreeNode child) { return children.indexOf(child); }

  public void insertChild(LiveTreeNode child, int index) {
    child.parent = this;
    children.add(index, child);
  }

  public void addChild(LiveTreeNode child) { insertChild(child, children.size()); }

  public void removeChild(LiveTreeNode child) {
    if (children.remove(child)) child.parent = null;
  }

  /** The node at the child indices, from here; an empty address is this node. */
  public LiveTreeNode getChildAt(int[] address) {
    LiveTreeNode n = this;
    for (int i : address) n = n.getChild(i);
    return n;
  }

  /** The child indices from here to the node: empty for this node, null when it is not below. */
  public int[] addressOfChild(LiveTreeNode node) {
    LinkedList<Integer> address = new LinkedList<>();
    for (LiveTreeNode n = node; n != this; n = n.parent) {
      if (n.parent == null) return null;
      address.addFirst(n.parent.indexOfChild(n));
    }
    return address.stream().mapToInt(Integer::intValue).toArray();
  }

  public boolean getAllowsChildren() { return !isLeaf(); }

  public boolean isLeaf() { return children.isEmpty(); }

  public Enumeration<? extends TreeNode> children() { return Collections.enumeration(children); }

  public String getName() { return getClass().getSimpleName(); }

  public String toString() { return getName(); }
}
