/*
 * Tests tree editing through the real windows: adding, editing, the password generator, cut and
 * paste, delete, find and clipboard copy. setUp resets the program and builds root, then group
 * web, then secret shop, and expands the tree so rows exist for paths and mouse clicks. titles
 * renders the tree as nested brackets to compare structure in one string. refused runs an action
 * on a path and expects a message dialog.
 */
package ch.quaretia.taSecretSafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import org.junit.Before;
import org.junit.Test;

/** Add, edit, password generator, cut and paste, delete, find, copy to the clipboard. */
public class TreeTest {
  private Node group;
  private Node secret;

  @Before
  public void setUp() throws Exception {
    Ui.open();
    group = FileTest.add(G.root, false, "web");
    secret = FileTest.add(group, true, "shop");
    // Expands far enough that shop's row exists for paths and getRowBounds.
    G.ttm.expandToLevel(3);
  }

  /**
   * Example: root with web holding shop gives "My secrets[web[shop[]]]".
   */
  private static String titles(Node n) {
    String s = n.title + "[";
    for (int i = 0; i < n.getChildCount(); i++) s += titles((Node) n.getChild(i));
    return s + "]";
  }

  private static void refused(String path, String action, String message) throws Exception {
    // A null path clears the selection on the event thread, testing the no-selection case.
    if (path == null) SwingUtilities.invokeAndWait(() -> ((JTree) G.tc.component).clearSelection());
    else Ui.select(path);
    Ui.act(action);
    Ui.press(message, "OK");
    Ui.done();
  }

  @Test
  public void addPutsGroupsAndSecretsInPlaceAndCancelAddsNothing() throws Exception {
    Ui.select("/");
    Ui.act("actAddGroupChild");
    String editor = Ui.text(Ui.await(" - Add group"));
    // The group editor has title, notes and dates, but no user name.
    assertTrue(editor.contains("Title:") && editor.contains("Notes:") && editor.contains("Created:") && !editor.contains("User name:"));
    Ui.press(" - Add group", "OK", "first");
    Ui.done();
    Ui.select("/0");
    // "first" went in as the root's first child; "second" goes right after it, so web moves to /2.
    Ui.act("actAddGroupSibling");
    Ui.press(" - Add group", "OK", "second");
    Ui.select("/2");
    Ui.act("actAddLeaf");
    assertTrue(Ui.text(Ui.await(" - Add secret")).contains("Generate"));
    // Values fill the editable fields in order: title, user name, password, URL, notes. On the
    // group web, the secret becomes its first child, "top".
    Ui.press(" - Add secret", "OK", "top", "u", "p", "url", "notes");
    Ui.select("/2/1");
    Ui.act("actAddLeaf");
    // On the secret shop at /2/1, the new secret goes right after it.
    Ui.press(" - Add secret", "OK", "below");
    Ui.act("actAddLeaf");
    Ui.press(" - Add secret", "Cancel", "cancelled");
    Ui.done();
    assertEquals("My secrets[first[]second[]web[top[]shop[]below[]]]", titles(G.root));
    Node top = (Node) group.getChild(0);
    assertEquals("u p url notes", top.username + " " + top.password + " " + top.url + " " + top.notes);
    assertTrue(G.bModified);
  }

  @Test
  public void addRefusesWithoutSelectionUnderASecretAndBesideTheRoot() throws Exception {
    refused(null, "actAddLeaf", "No node selected.");
    refused("/0/0", "actAddGroupChild", "The selected node is not a group.");
    refused("/", "actAddGroupSibling", "The root can have no sibling.");
    assertEquals("My secrets[web[shop[]]]", titles(G.root));
  }

  @Test
  public void editByMenuToolbarAndDoubleClickUpdatesTheNodeAndCancelKeepsIt() throws Exception {
    // An old timestamp makes the edit's new modifiedAt detectable.
    secret.modifiedAt = "2000-01-01 00:00:00";
    Ui.select("/0/0");
    Ui.act("actEditNode");
    Ui.press(" - editNode", "Cancel", "never");
    Ui.done();
    assertEquals("shop", secret.title);
    assertFalse(G.bModified);
    Ui.act("actEditNode");
    Ui.press(" - editNode", "OK", "menu");
    Ui.done();
    assertEquals("menu", secret.title);
    assertNotEquals("2000-01-01 00:00:00", secret.modifiedAt);
    assertTrue(G.bModified && secret.isModified());
    for (Component c : Ui.components(G.oMain.tools.component)) {
      // The toolbar button is found by its tooltip and clicked on the event thread.
      if (c instanceof AbstractButton && "Edit node".equals(((AbstractButton) c).getToolTipText())) SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
    }
    Ui.press(" - editNode", "OK", "toolbar");
    JTree tree = (JTree) G.tc.component;
    // Row 0 is the root, 1 is web and 2 is shop.
    Rectangle r = tree.getRowBounds(2);
    // A press with click count 2 on shop's row opens the editor as a double click does.
    SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 2, false)));
    Ui.press(" - editNode", "OK", "double click");
    Ui.done();
    assertEquals("double click", secret.title);
  }

  @Test
  public void thePasswordGeneratorFillsThePasswordAndKeepsItsSettings() throws Exception {
    // Deleting the saved settings makes the dialog show its defaults.
    new java.io.File("_config/taSecretSafe.PassGen.cfg").delete();
    Ui.select("/0/0");
    Ui.act("actEditNode");
    Ui.press(" - editNode", "Generate");
    assertEquals(List.of("33", "126", "8", "l|I0O", ""), Ui.fields(Ui.await(" - passGen")));
    Ui.press(" - passGen", "Generate", "65", "70", "12", "B");
    String pw = Ui.fields(Ui.await(" - passGen")).get(4);
    // With 65 to 70, length 12 and B excluded, the password must be 12 characters from A, C, D, E,
    // F.
    assertTrue(pw, pw.matches("[ACDEF]{12}"));
    Ui.press(" - passGen", "OK");
    Ui.press(" - editNode", "Generate");
    // The last settings are kept for the next use.
    assertEquals(List.of("65", "70", "12", "B", ""), Ui.fields(Ui.await(" - passGen")));
    // A reversed range fails with IllegalArgumentException and leaves the generated password in
    // place.
    Ui.press(" - passGen", "Generate", "70", "65");
    Ui.press("IllegalArgumentException", "OK");
    Ui.press(" - passGen", "OK");
    Ui.press(" - editNode", "OK");
    Ui.done();
    assertEquals(pw, secret.password);
  }

  @Test
  public void pasteMovesTheCutNodeBeforeTheSelectedOne() throws Exception {
    Node other = FileTest.add(G.root, false, "other");
    FileTest.add(other, true, "inside");
    G.ttm.expandToLevel(3);
    Ui.select("/0");
    Ui.act("actCutNode");
    // /1 is other; pasting on inside puts web before it.
    Ui.select("/1/0");
    Ui.act("actPasteNode");
    Ui.done();
    assertEquals("My secrets[other[web[shop[]]inside[]]]", titles(G.root));
    assertTrue(G.bModified);
  }

  @Test
  public void cutAndPasteRefuseTheRootPasteBeforeCutAndTheOwnSubtree() throws Exception {
    refused("/", "actCutNode", "The root cannot be cut.");
    refused("/0", "actPasteNode", "Cut a node first.");
    // /0, web, is still selected from the refusal before.
    Ui.act("actCutNode");
    refused("/", "actPasteNode", "Nothing can be pasted at the root.");
    refused("/0/0", "actPasteNode", "cannot be pasted into its own subtree");
    assertEquals("My secrets[web[shop[]]]", titles(G.root));
  }

  @Test
  public void deleteAsksAndAsksAgainForAGroupThatHoldsNodes() throws Exception {
    refused("/", "actDeleteNode", "The root cannot be deleted.");
    Ui.select("/0");
    // Deleting the cut node also clears the cut, as the last check shows.
    Ui.act("actCutNode");
    Ui.act("actDeleteNode");
    Ui.press("Delete this node?\nweb", "Yes");
    // Answering No to the branch question deletes nothing.
    Ui.press("The group still holds nodes. Delete the whole branch?", "No");
    Ui.done();
    assertEquals(1, G.root.getChildCount());
    Ui.act("actDeleteNode");
    Ui.press("Delete this node?", "No");
    Ui.done();
    Ui.act("actDeleteNode");
    Ui.press("Delete this node?", "Yes");
    Ui.press("Delete the whole branch?", "Yes");
    Ui.done();
    assertEquals(0, G.root.getChildCount());
    refused("/", "actPasteNode", "Cut a node first.");
  }

  @Test
  public void findAndFindNextStepThroughEveryFieldIgnoringCase() throws Exception {
    Node notes = FileTest.add(G.root, true, "other");
    notes.notes = "has the SHOP word";
    Ui.act("actFind");
    // Matching ignores case, so "sHoP" finds shop's title first.
    Ui.press("Search for:", "OK", "sHoP");
    Ui.done();
    assertEquals(secret, TreeOp.fnGetSelectedNode());
    // The next match is the notes of other.
    Ui.act("actFindNext");
    Ui.done();
    assertEquals(notes, TreeOp.fnGetSelectedNode());
    Ui.act("actFindNext");
    Ui.press("Not found.", "OK");
    Ui.act("actFind");
    // other's password, other-pw, is matched case-insensitively.
    Ui.press("Search for:", "OK", "other-PW");
    Ui.done();
    assertEquals(notes, TreeOp.fnGetSelectedNode());
  }

  @Test
  public void copyPutsTheFieldOnTheClipboardAndClearsThePasswordAfter15Seconds() throws Exception {
    refused("/0", "actCopyPassword", "Not possible for groups.");
    Ui.select("/0/0");
    Ui.act("actCopyUrl");
    Ui.done();
    assertEquals("https://shop", clipboard());
    Ui.act("actCopyUsername");
    Ui.done();
    assertEquals("shop-user", clipboard());
    Ui.act("actCopyPassword");
    Ui.done();
    assertEquals("shop-pw", clipboard());
    // The password is still there after 14 s and gone after 16 s, bounding the 15-second clear.
    Thread.sleep(14000);
    assertEquals("shop-pw", clipboard());
    Thread.sleep(2000);
    assertEquals("", clipboard());
  }

  private static String clipboard() throws Exception {
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }
}
