/*
 * Tests saving and opening encrypted safe files, along with the files kept beside them: the .bak
 * backup, the .use marker and the .tsa fallback. The static helpers add, save and open are shared
 * with the other test classes; add builds nodes whose fields follow from their title. setUp gives
 * each test its own folder inside the working folder and resets the program with Ui.open(). The
 * reopen test runs three child VMs that share one prefs folder, so later starts see what earlier
 * ones stored.
 */
package ch.quaretia.taSecretSafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

/** Save, open, new master password, file info, import of another safe file, reopen at start. */
public class FileTest {
  /**
   * Per-test folder for the safe files; it is created inside the working folder.
   */
  private File dir;

  @Before
  public void setUp() throws Exception {
    dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "files").toFile();
    Ui.open();
  }

  static Node add(Node parent, boolean leaf, String title) {
    Node n = new Node(leaf);
    n.title = title;
    n.username = title + "-user";
    n.password = title + "-pw";
    n.url = "https://" + title;
    n.notes = "line 1\nline\t2";
    parent.addChild(n);
    // Runs after each change so the shown tree follows G.root before any selection by path.
    G.ttm.update();
    return n;
  }

  /**
   * Used for a file's first save: the new password is asked twice, then the file is chosen. A
   * later save of the same file goes straight to "Saved".
   */
  static void save(File f, String pw) throws Exception {
    Ui.act("actFileSave");
    Ui.press("Enter the new master password:", "OK", pw);
    Ui.press("Enter the new master password again:", "OK", pw);
    Ui.choose(f);
    Ui.await("Saved");
    Ui.done();
  }

  /**
   * The prompt names the file without ".tss", e.g. 'safe' for safe.tss. There is no Ui.done here,
   * so callers answer any dialog that follows.
   */
  static void open(File f, String pw) throws Exception {
    Ui.act("actFileOpen");
    Ui.choose(f);
    Ui.press("Enter the password of '" + f.getName().replace(".tss", "") + "'", "OK", pw);
  }

  @Test
  public void saveAsksThePasswordTwiceAndWritesEncryptedFileBackupAndUseFile() throws Exception {
    add(G.root, true, "mail");
    File f = new File(dir, "safe.tss");
    Ui.act("actFileSave");
    // An empty password is rejected.
    Ui.press("Enter the new master password:", "OK", "");
    Ui.press("Invalid password!", "OK");
    Ui.done();
    Ui.act("actFileSave");
    Ui.press("Enter the new master password:", "OK", "pw");
    Ui.press("Enter the new master password again:", "OK", "other");
    Ui.press("The passwords do not match.", "OK");
    Ui.done();
    // Neither failed attempt writes the file.
    assertFalse(f.exists());
    save(f, "pw");
    byte[] first = Files.readAllBytes(f.toPath());
    // ISO-8859-1 maps every byte to one character, so the plain title "mail" would be found if it
    // were stored unencrypted.
    assertFalse(new String(first, StandardCharsets.ISO_8859_1).contains("mail"));
    // The use file records the user name from the USERNAME variable and a line break stored as ^n.
    assertTrue(Files.readAllLines(new File(dir, "safe.use").toPath()).get(0).startsWith("In use by: " + System.getenv("USERNAME") + "^nSince: "));
    assertFalse(G.bModified);
    add(G.root, true, "bank");
    Ui.act("actFileSave");
    Ui.await("Saved");
    Ui.done();
    // The second save keeps the first save's bytes, unchanged, as safe.tss.bak.
    assertArrayEquals(first, Files.readAllBytes(new File(dir, "safe.tss.bak").toPath()));
    Ui.open();
    // Ui.open() closes the current main window first, and that close removes the use file.
    assertFalse("closing deletes the use file", new File(dir, "safe.use").exists());
  }

  @Test
  public void withoutLicenceSixSecretsAreRefusedAndFiveSaved() throws Exception {
    for (int i = 0; i < 6; i++) add(G.root, true, "s" + i);
    File f = new File(dir, "six.tss");
    Ui.act("actFileSave");
    Ui.press("Enter the new master password:", "OK", "pw");
    Ui.press("Enter the new master password again:", "OK", "pw");
    Ui.choose(f);
    // Without a licence file, six secrets are refused and no file is written.
    Ui.press("at most 5 secrets", "OK");
    Ui.done();
    assertFalse(f.exists());
    // Leaves five secrets. The password entered in the refused attempt is still held, so Save As
    // goes straight to the file chooser.
    G.root.removeChild(G.root.getChild(0));
    Ui.act("actFileSaveAs");
    Ui.choose(f);
    Ui.await("Saved");
    Ui.done();
    assertTrue(f.exists());
  }

  @Test
  public void openBringsBackEveryFieldAndAWrongPasswordLeavesTheTree() throws Exception {
    Node g = add(G.root, false, "web");
    add(g, true, "shop");
    // Snapshot of the whole tree, compared after reopening to prove every field survives.
    String tree = G.root.textEncodeTree();
    File f = new File(dir, "open.tss");
    save(f, "pw");
    Ui.open();
    open(f, "wrong");
    Ui.press("Invalid password!", "OK");
    Ui.done();
    // The wrong password leaves the empty tree that Ui.open() created.
    assertEquals(0, G.root.getChildCount());
    open(f, "pw");
    Ui.done();
    assertEquals(tree, G.root.textEncodeTree());
    assertFalse(G.readOnly);
    assertTrue(new File(dir, "open.use").exists());
    // A failed open while a file is open, followed by a save: reopening with "pw" proves the save
    // still used the open file's password.
    open(f, "wrong");
    Ui.press("Invalid password!", "OK");
    Ui.act("actFileSave");
    Ui.await("Saved");
    Ui.done();
    Ui.open();
    open(f, "pw");
    Ui.done();
    assertEquals("a failed open keeps the open file's password", tree, G.root.textEncodeTree());
  }

  @Test
  public void openFallsBackToTheTsaFileAndSaysWhenTheFileIsMissing() throws Exception {
    add(G.root, true, "kept");
    File f = new File(dir, "a.tss");
    save(f, "pw");
    // The real safe moves to a.tsa and a.tss becomes 64 bytes that are not a valid safe; opening
    // a.tss still recovers "kept".
    Files.move(f.toPath(), new File(dir, "a.tsa").toPath());
    Files.write(f.toPath(), new byte[64]);
    Ui.open();
    open(f, "pw");
    Ui.done();
    assertEquals("kept", ((Node) G.root.getChild(0)).title);
    Ui.act("actFileOpen");
    Ui.choose(new File(dir, "none.tss"));
    Ui.press("The data file does not exist.", "OK");
    Ui.done();
  }

  @Test
  public void aFileInUseOrNotWritableOpensReadOnlyAndRefusesChanges() throws Exception {
    add(G.root, true, "old");
    File f = new File(dir, "ro.tss");
    save(f, "pw");
    Ui.open();
    // A use file written by someone else makes the open read-only, and its text is shown.
    Files.write(new File(dir, "ro.use").toPath(), "In use by: someone".getBytes());
    open(f, "pw");
    Ui.press("In use by: someone", "OK");
    Ui.done();
    assertTrue(G.readOnly);
    Ui.select("/0");
    Ui.act("actEditNode");
    // The edit is refused with a read-only message, so the title and the modified flag stay
    // unchanged.
    Ui.press(" - editNode", "OK", "new title");
    Ui.await("read-only");
    Ui.done();
    assertEquals("old", ((Node) G.root.getChild(0)).title);
    assertFalse(G.bModified);
    // Ui.done() fails if an action keeps a modal dialog waiting, so each of these must return with
    // nothing to answer; the child count below shows nothing changed.
    for (String refused : new String[] {"actFileSave", "actAddLeaf", "actDeleteNode", "actCutNode", "actPasteNode", "actImportCSV", "actImportTSS"}) {
      Ui.act(refused);
      Ui.done();
    }
    assertEquals(1, G.root.getChildCount());
    Ui.open();
    // Closing removes only this program's own use file.
    assertTrue("the other user's use file stays", new File(dir, "ro.use").exists());
    Files.delete(new File(dir, "ro.use").toPath());
    // With no use file, an unwritable safe still opens read-only.
    f.setWritable(false);
    open(f, "pw");
    Ui.press("The file cannot be written.", "OK");
    Ui.done();
    assertTrue(G.readOnly);
  }

  @Test
  public void aNewMasterPasswordReplacesTheOldOne() throws Exception {
    add(G.root, true, "x");
    File f = new File(dir, "np.tss");
    save(f, "old");
    Ui.act("actNewPw");
    Ui.press("Enter the new master password:", "OK", "new");
    Ui.press("Enter the new master password again:", "OK", "new");
    Ui.done();
    Ui.act("actFileSave");
    Ui.await("Saved");
    Ui.done();
    Ui.open();
    // No Ui.done follows the failed open; the next open starts directly.
    open(f, "old");
    Ui.press("Invalid password!", "OK");
    open(f, "new");
    Ui.done();
    assertEquals(1, G.root.getChildCount());
  }

  @Test
  public void fileInfoShowsTheFileCountsAndTheSelectedNode() throws Exception {
    // A group g holding a secret s. Groups: 2 counts the root as well, and the selected node /0/0
    // is s.
    add(add(G.root, false, "g"), true, "s");
    File f = new File(dir, "info.tss");
    save(f, "pw");
    Ui.select("/0/0");
    Ui.act("actFileInfo");
    String info = Ui.text(Ui.await(" - info"));
    for (String s : new String[] {"File: info\n", "Folder: " + dir + "\n", "Size: " + f.length(), "Groups: 2", "Secrets: 1",
        "Read-only: false", "Modified: false", "Selected node: /0/0"}) assertTrue(info, info.contains(s));
    Ui.press(" - info", "OK");
  }

  @Test
  public void importTssAddsTheOtherSafeAsAGroupOfTheSelectedGroup() throws Exception {
    add(G.root, true, "imported");
    File f = new File(dir, "other.tss");
    save(f, "pw");
    Ui.open();
    add(G.root, true, "mine");
    // "/0" is the secret "mine", so the import is refused.
    Ui.select("/0");
    Ui.act("actImportTSS");
    Ui.press("Select a group.", "OK");
    Ui.done();
    Ui.select("/");
    Ui.act("actImportTSS");
    Ui.choose(f);
    Ui.press("Enter the password of 'other'", "OK", "wrong");
    Ui.press("Invalid password!", "OK");
    Ui.done();
    Ui.act("actImportTSS");
    Ui.choose(f);
    Ui.press("Enter the password of 'other'", "OK", "pw");
    Ui.done();
    // The other safe's root, "My secrets", becomes the selected root's first child, ahead of
    // "mine", and marks the tree modified.
    Node group = (Node) G.root.getChild(0);
    assertEquals("My secrets", group.title);
    assertEquals("imported", ((Node) group.getChild(0)).title);
    assertEquals("mine", ((Node) G.root.getChild(1)).title);
    assertTrue(G.bModified);
  }

  @Test
  public void theNextStartReopensTheLastFileOrTheOneNamedOnTheCommandLine() throws Exception {
    File prefs = new File(dir, "prefs");
    String name = FileTest.class.getName();
    // All three runs share prefs, so the terms are accepted once and the last file is remembered.
    assertEquals(0, Ui.child(name + "#saveLast", prefs));
    // named.tss is a copy, so the reopened tree holds "last" in both runs.
    Files.copy(new File("last.tss").toPath(), new File("named.tss").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    assertEquals(0, Ui.child(name + "#reopenLast", prefs));
    // A file named on the command line wins over the remembered last file, so the prompt names
    // 'named'.
    assertEquals(0, Ui.child(name + "#reopenNamed", prefs, "named.tss"));
  }

  /**
   * Child-VM script; the fresh prefs make it accept the terms, and after the save actQuit ends it
   * with exit code 0.
   */
  public static void saveLast() throws Exception {
    Ui.press("Licence terms", "Accept");
    Ui.mainWindow();
    add(G.root, true, "last");
    save(new File("last.tss").getAbsoluteFile(), "pw");
    Ui.act("actQuit");
  }

  public static void reopenLast() throws Exception { reopen("last"); }

  public static void reopenNamed() throws Exception { reopen("named"); }

  /**
   * The password is asked before the main window shows; name is the file as named in the prompt.
   */
  private static void reopen(String name) throws Exception {
    Ui.press("Enter the password of '" + name + "'", "OK", "pw");
    Ui.mainWindow();
    assertEquals("last", ((Node) G.root.getChild(0)).title);
    Ui.act("actQuit");
  }
}
