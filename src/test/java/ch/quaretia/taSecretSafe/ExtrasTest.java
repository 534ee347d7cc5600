/*
 * End-to-end tests of the extra features, run by driving the program's real Swing windows through
 * the Ui helper. Each test resets program state with Ui.open(), or starts a separate VM with
 * Ui.child, and then triggers menu actions with Ui.act. It answers the dialogs that follow by
 * their text with Ui.press and Ui.choose, and uses Ui.done to wait for the action to end before
 * checking G.root or the written files. The saved language and the licence file outlive a test, so
 * finally blocks restore them. The idle test runs in a child VM, and only that VM's exit code is
 * checked.
 */
package ch.quaretia.taSecretSafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.t_arn.lib.io.taLocalResource;

import eve.ui.Gui;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** CSV export and import, language, debug log, idle close, licence state, phone layout. */
public class ExtrasTest {
  @Test
  public void exportWritesTheGroupsSecretsAndImportReadsThemBack() throws Exception {
    Ui.open();
    Node g = FileTest.add(G.root, false, "g");
    FileTest.add(g, true, "a");
    FileTest.add(g, true, "b");
    // The export target is an empty temporary file in the working folder, which is picked in the
    // file chooser and read back afterwards.
    File f = Files.createTempFile(new File("").getAbsoluteFile().toPath(), "export", ".txt").toFile();
    // "/0" is the group g, the root's first child; export works on the selected group.
    Ui.select("/0");
    Ui.act("actExportCSV");
    Ui.press("plain text. Continue?", "Yes");
    Ui.choose(f);
    // Two secrets, a and b, give "Lines exported: 2"; with the header line, the file then holds 3
    // lines.
    Ui.press("Lines exported: 2", "OK");
    Ui.done();
    List<String> lines = Files.readAllLines(f.toPath());
    assertEquals("Title\tUsername\tPassword\tURL\tNotes\tCreatedAt\tModifiedAt", lines.get(0));
    Node a = (Node) g.getChild(0);
    assertEquals("a\ta-user\ta-pw\thttps://a\tline 1^nline^t2\t" + a.createdAt + "\t" + a.modifiedAt, lines.get(1));
    assertEquals(3, lines.size());
    // The first line is valid but has empty timestamps; the second has only 2 fields.
    Files.write(f.toPath(), List.of("x\tu\tp\turl\tn^n2^t3\t\t", "bad\tline"));
    refusedOnASecret("actImportCSV");
    Ui.select("/0");
    Ui.act("actImportCSV");
    Ui.choose(f);
    Ui.press("Invalid line: 2\nImport aborted.", "OK");
    Ui.press("Lines imported: 1", "OK");
    Ui.done();
    // Imported records go into a new group that becomes g's first child, ahead of a and b.
    Node imported = (Node) g.getChild(0);
    assertEquals("Imported CSV records", imported.title);
    Node x = (Node) imported.getChild(0);
    // ^n and ^t are decoded back into a line break and a tab.
    assertEquals("x u p url n\n2\t3", x.title + " " + x.username + " " + x.password + " " + x.url + " " + x.notes);
    // The empty CreatedAt is filled with the current time; only the first 10 characters, the date,
    // are compared so that a passing second does not fail the check.
    assertEquals(G.getTimestamp().substring(0, 10), x.createdAt.substring(0, 10));
  }

  /**
   * Selects g's first secret and expects the action to be refused with "Select a group.".
   */
  private static void refusedOnASecret(String action) throws Exception {
    Ui.select("/0/0");
    Ui.act(action);
    Ui.press("Select a group.", "OK");
    Ui.done();
  }

  @Test
  public void aChosenLanguageIsSavedAndInForceAtTheNextStart() throws Exception {
    Ui.open();
    try {
      Ui.act("actLang");
      Window w = Ui.await("Choose a language:");
      // The list value is set through invokeAndWait, so it is in place before OK is pressed.
      for (Component c : Ui.components(w)) if (c instanceof JList) SwingUtilities.invokeAndWait(() -> ((JList<?>) c).setSelectedValue("Deutsch", false));
      Ui.press("Choose a language:", "OK");
      Ui.press("takes effect after a restart", "OK");
      Ui.done();
      // Ui.open() rebuilds the main window, so the saved language takes effect and the first menu
      // item reads "Datei".
      Ui.open();
      assertEquals("Datei", ((javax.swing.JFrame) G.oMain.getWindow()).getJMenuBar().getMenu(0).getItem(0).getText());
      Ui.act("actHelp");
      // Disposing the help window keeps it from matching later awaits.
      Ui.await("taSecretSafe-de.html").dispose();
    } finally {
      // The language choice is saved outside the test, so English is restored even when an
      // assertion fails.
      taLocalResource.saveLanguage("taSecretSafe.G", "en");
    }
  }

  @Test
  public void debugGathersTheProgramsLinesShowsAndClearsThem() throws Exception {
    Ui.open();
    Ui.act("actDebugToggle");
    Ui.await("Debugging: true");
    Ui.act("actFileInfo");
    Ui.press(" - info", "OK");
    Ui.act("actDebugShow");
    // While debugging is on, the file info action adds lines to the log, which then shows
    // "Scanning for: *".
    Ui.press("Scanning for: *", "OK");
    Ui.act("actDebugClear");
    Ui.act("actDebugToggle");
    Ui.await("Debugging: false");
    Ui.act("actDebugShow");
    // The log is cleared and debugging is turned off before this show, so the earlier lines must
    // be gone.
    assertFalse(Ui.text(Ui.await(" - debug")).contains("Scanning"));
    Ui.press(" - debug", "OK");
    Ui.done();
  }

  @Test
  public void idleClosesAfterAnUnansweredPromptAndSaysSo() throws Exception {
    // A fresh, uniquely named prefs folder makes the child VM ask the licence terms again; 99 is
    // the exit code expected after the idle close.
    assertEquals(99, Ui.child(ExtrasTest.class.getName() + "#idle", new File("prefs-idle-" + System.nanoTime()).getAbsoluteFile()));
  }

  public static void idle() throws Exception {
    Ui.press("Licence terms", "Accept");
    Ui.mainWindow();
    // Both private spans are set to 1500 ms by reflection, so the script waits seconds instead of
    // the configured spans.
    for (String span : new String[] {"lTimeOut", "lPromptTime"}) {
      Field f = IdleThread.class.getDeclaredField(span);
      f.setAccessible(true);
      f.setLong(G.idleThread, 1500);
    }
    // Restarts the countdown so the shortened spans apply at once.
    G.idleThread.fnResetIdleCountDown();
    Ui.press("No activity for a while", "OK");
    Thread.sleep(500);
    // Answering the first prompt with OK keeps the program running.
    assertTrue(G.oMain.getWindow().isShowing());
    // Marks unsaved changes, so the closing message must report that they were lost.
    G.bModified = true;
    Ui.select("/");
    Ui.act("actEditNode");
    // The edit dialog stays open and the next idle prompt goes unanswered until the closing
    // message appears.
    Ui.await(" - editNode");
    Ui.press("closed for inactivity.\nChanges were not saved.", "OK");
  }

  @Test
  public void aLicenceFileWithABadHashStaysRestricted() throws Exception {
    File lic = new File("_config/taSecretSafe.license");
    lic.getParentFile().mkdirs();
    // The keys are well formed but the hash is one the program rejects.
    Files.write(lic.toPath(), List.of("class=ch.quaretia.taSecretSafe.License", "hash=0", "version=1.6.1", "eval=false", "licensee=Someone"));
    try {
      Ui.open();
      // The state stays 1, and About shows RESTRICTED.
      assertEquals(1, G.oLic.state);
      Ui.act("actAbout");
      Ui.press("RESTRICTED", "OK");
    } finally {
      // Deleted even on failure, so later tests start without this licence file.
      lic.delete();
    }
  }

  @Test
  public void thePhoneLayoutHasSoftKeyMenusInsteadOfMenuBarAndToolbar() throws Exception {
    // The flags must be set before Ui.open() builds the window; they are reset right after, and
    // the later checks look at the window already built.
    Gui.hasSoftKeys = Gui.isSmartPhone = true;
    try {
      Ui.open();
    } finally {
      Gui.hasSoftKeys = Gui.isSmartPhone = false;
    }
    assertNull(((javax.swing.JFrame) G.oMain.getWindow()).getJMenuBar());
    assertEquals(0, G.oMain.tools.component.getComponentCount());
    // The "Actions" soft key opens its menu, which is searched for in every window below.
    Ui.press("Actions", "Actions");
    for (Window w : Window.getWindows()) {
      for (Component c : Ui.components(w)) {
        // The click is queued with invokeLater, so this thread is free to wait for the search
        // dialog it opens.
        if (c.isShowing() && c instanceof JMenuItem && "Find...".equals(((AbstractButton) c).getText())) SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
      }
    }
    Ui.press("Search for:", "Cancel");
    // The soft-key labels "Actions" and "Menu" appear in the main window in that order.
    assertTrue(Ui.text(G.oMain.getWindow()).contains("Actions\nMenu"));
  }
}
