/*
 * Tests start-up, the licence terms, About, Help and Quit. The start and quit cases run in child
 * VMs through Ui.child, each with its own prefs folder, so the acceptance of the terms is stored
 * per folder and the exit code can be checked. Each static script runs in the child beside the
 * program's main(). About and Help run in this VM after Ui.open().
 */
package ch.quaretia.taSecretSafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import org.junit.Test;

/** Start, licence terms, About, Help and Quit. */
public class StartTest {
  /**
   * nanoTime makes each folder new; the path is absolute so the child VM finds the same folder.
   */
  private static File prefs(String name) { return new File("prefs-start-" + name + "-" + System.nanoTime()).getAbsoluteFile(); }

  @Test
  public void declineEndsTheProgramWith255() throws Exception {
    assertEquals(255, Ui.child(StartTest.class.getName() + "#decline", prefs("decline")));
  }

  public static void decline() throws Exception { Ui.press("Licence terms", "Decline"); }

  @Test
  public void acceptShowsTheMainWindowAndTheSecondStartAsksNothing() throws Exception {
    File p = prefs("accept");
    // Both runs share the folder p, so the second run must start without asking the terms.
    assertEquals(0, Ui.child(StartTest.class.getName() + "#accept", p));
    assertEquals(0, Ui.child(StartTest.class.getName() + "#again", p));
  }

  public static void accept() throws Exception {
    Ui.press("Licence terms", "Accept");
    Ui.mainWindow();
    JMenuBar bar = ((javax.swing.JFrame) G.oMain.getWindow()).getJMenuBar();
    JMenu main = bar.getMenu(0);
    String menus = "";
    // Only submenus are collected; plain items in the first menu are skipped.
    for (int i = 0; i < main.getItemCount(); i++) if (main.getItem(i) instanceof JMenu) menus += main.getItem(i).getText() + " ";
    assertEquals("File Edit Search Extras Help ", menus);
    int tools = 0;
    for (java.awt.Component c : Ui.components(G.oMain.tools.component)) if (c instanceof AbstractButton) tools++;
    assertEquals(8, tools);
    assertEquals("My secrets", ((JTree) G.tc.component).getModel().getRoot().toString());
    Ui.act("actQuit");
  }

  public static void again() throws Exception {
    // Waits for the window itself because any dialog shown meanwhile fails the run; Ui.child ends
    // a child that takes longer than 120 seconds.
    for (int i = 0; G.oMain == null || G.oMain.getWindow() == null || !G.oMain.getWindow().isShowing(); i++) {
      for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof java.awt.Dialog) throw new AssertionError("asked again: " + Ui.text(w));
      Thread.sleep(10);
    }
    // Also waits for the idle thread before quitting.
    Ui.mainWindow();
    Ui.act("actQuit");
  }

  @Test
  public void quitAsksAboutUnsavedChangesAndNoKeepsTheProgram() throws Exception {
    assertEquals(0, Ui.child(StartTest.class.getName() + "#quit", prefs("quit")));
  }

  public static void quit() throws Exception {
    Ui.press("Licence terms", "Accept");
    Ui.mainWindow();
    // Marks unsaved changes, so Quit must ask first.
    G.bModified = true;
    Ui.act("actQuit");
    Ui.press("Quit without saving?", "No");
    Ui.done();
    assertTrue(G.oMain.getWindow().isShowing());
    Ui.act("actQuit");
    // Yes ends the program with exit code 0.
    Ui.press("Quit without saving?", "Yes");
  }

  @Test
  public void aboutShowsRestrictedAndHelpTheEnglishPage() throws Exception {
    Ui.open();
    Ui.act("actAbout");
    String about = Ui.text(Ui.await(" - about"));
    // Without a licence file, About says RESTRICTED, lists the versions and shows no licensee.
    assertTrue(about, about.contains("taSecretSafe v1.6.1 RESTRICTED") && about.contains("Eve VM v1.50") && about.contains("taVector v"));
    assertFalse(about.contains("Licensee"));
    Ui.press(" - about", "OK");
    Ui.done();
    Ui.act("actHelp");
    Ui.done();
    Window help = Ui.await("taSecretSafe-en.html");
    assertTrue(Ui.text(help).contains("Find next: searches all fields"));
    // Disposed so it cannot match later awaits.
    help.dispose();
  }
}
