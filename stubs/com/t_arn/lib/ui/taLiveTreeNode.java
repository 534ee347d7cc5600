// Stand-in for com.t_arn.lib's taLiveTreeNode: a LiveTreeNode that encodes its named public fields as
// one line of text, and its subtree as one line a node ("<depth> <fields>").
package com.t_arn.lib.ui;

import eve.ui.data.Editor;
import eve.ui.data.LiveTreeNode;
import eve.util.TextDecoder;
import eve.util.TextEncoder;

import java.util.ArrayList;
import java.util.List;

public class taLiveTreeNode extends LiveTreeNode {
  private boolean modified;

  public static String getVersion() { return "1.0"; }

  public boolean isModified() { return modified; }

  public void setModified(boolean modified) { this.modified = modified; }

  /** The hook that adds this node's values; the base adds none. */
  protected TextEncoder encode(TextEncoder e) { return e; }

  /** The hook that reads this node's values; the base reads none. */
  protected TextDecoder decode(TextDecoder d) { return d; }

  protected void encodeFields(String list, TextEncoder e, String name) {
    for (String field : list.split(",")) e.addValue(name + "." + field, String.valueOf(Editor.getField(this, field)));
  }

  protected void decodeFields(String list, TextDecoder d, String name) {
    for (String field : list.split(",")) {
      String value = d.getValue(name + "." + field);
      if (value != null) Editor.setField(this, field, value);
    }
  }

  public String textEncode() { return encode(new TextEncoder()).toString(); }

  public void textDecode(String s) { decode(new TextDecoder(s)); }

  public String textEncodeTree() {
    StringBuilder text = new StringBuilder();
    encodeTree(text, 0);
    return text.toString();
  }

  private void encodeTree(StringBuilder text, int depth) {
    text.append(depth).append(' ').append(textEncode()).append('\n');
    for (int i = 0; i < getChildCount(); i++) ((taLiveTreeNode) getChild(i)).encodeTree(text, depth + 1);
  }

  /** Replaces this node and its subtree with the decoded ones; children are new nodes of this class. */
  public void textDecodeTree(String s) throws ReflectiveOperationException {
    children.clear();
    List<taLiveTreeNode> parents = new ArrayList<>();
    for (String line : s.split("\n")) {
      int space = line.indexOf(' ');
      if (space < 0) continue;
      int depth = Integer.parseInt(line.substring(0, space));
      taLiveTreeNode n = depth == 0 ? this : getClass().getDeclaredConstructor().newInstance();
      n.textDecode(line.substring(space + 1));
      parents.subList(depth, parents.size()).clear();
      if (depth > 0) parents.get(depth - 1).addChild(n);
      parents.add(n);
    }
  }

  /** True on OK, marking the node modified when a field changed; false leaves it unchanged. */
  public boolean input(String title, int flags, Editor frame) {
    int r = Editor.input(this, title, frame);
    if (r > 0) setModified(true);
    return r >= 0;
  }

  /** The node's child indices below root as text, such as "/0/2"; "/" for root itself. */
  public static String getNodePath(LiveTreeNode root, LiveTreeNode node) {
    StringBuilder path = new StringBuilder();
    for (int i : root.addressOfChild(node)) path.append('/').append(i);
    return path.length() == 0 ? "/" : path.toString();
  }

  /** The child indices of a path made by getNodePath, or null when it is not such a path. */
  public static int[] getNodeAddress(String path) {
    if (!path.startsWith("/")) return null;
    String[] parts = path.substring(1).split("/");
    int[] address = new int[path.length() == 1 ? 0 : parts.length];
    try {
      for (int i = 0; i < address.length; i++) address[i] = Integer.parseInt(parts[i]);
    } catch (NumberFormatException e) {
      return null;
    }
    return address;
  }
}
