package ch.quaretia.taSecretSafe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the program's real windows as a user does: menu actions, dialogs, buttons, file choosers. */
public class Ui {
  private static volatile int busy;

  /** In a child VM: runs the script "Class#method" beside Main.main(the other arguments). */
  public static void main(String[] a) throws Exception {
    String[] script = a[0].split("#");
    Method m = Class.forName(script[0]).getMethod(script[1]);
    Thread t = new Thread(() -> {
      try {
        m.invoke(null);
      } catch (Throwable e) {
        e.printStackTrace();
        System.exit(3);
      }
    });
    t.setDaemon(true);
    t.start();
    Main.main(Arrays.copyOfRange(a, 1, a.length));
  }

  /** Runs the script in a child VM with its own settings folder; its exit code. */
  public static int child(String script, File prefs, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "-Djava.util.prefs.userRoot=" + prefs, "-cp", System.getProperty("java.class.path"), Ui.class.getName(), script));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
    return p.waitFor();
  }

  /** In a child VM: waits until main() has shown the main window and started the watchdog. */
  public static void mainWindow() throws Exception {
    for (int i = 0; G.oMain == null || G.oMain.getWindow() == null || !G.oMain.getWindow().isShowing() || G.idleThread == null; i++) {
      if (i > 600) throw new AssertionError("no main window; showing: " + showing());
      Thread.sleep(25);
    }
  }

  /** Starts the program as main() builds it, without the licence terms and the final exit. */
  public static void open(String... args) throws Exception {
    if (G.oMain != null) G.oMain.close(0);
    G.bModified = false;
    G.stDataFile = "";
    G.readOnly = false;
    G.oMain = new Main(args);
    G.oMain.exec();
    G.idleThread = new IdleThread();
  }

  /** Runs a menu action on the event thread, as a click does; done() waits for its end. */
  public static void act(String action) {
    busy++;
    SwingUtilities.invokeLater(() -> {
      try {
        G.oMain.action(action, G.oMain);
      } finally {
        busy--;
      }
    });
  }

  public static void done() throws Exception {
    for (int i = 0; busy > 0; i++) {
      if (i > 400) throw new AssertionError("action still running; showing: " + showing());
      Thread.sleep(25);
    }
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** Waits for a showing dialog or window whose text holds s. */
  public static Window await(String s) throws Exception {
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && text(w).contains(s)) {
          Thread.sleep(100);
          SwingUtilities.invokeAndWait(() -> { });
          return w;
        }
      }
      Thread.sleep(25);
    }
    throw new AssertionError("no window with '" + s + "'; showing: " + showing());
  }

  /** Fills the editable text fields of the window with s in order, then presses the button. */
  public static void press(String s, String button, String... values) throws Exception {
    Window w = await(s);
    List<Component> all = components(w);
    int v = 0;
    for (Component c : all) {
      if (v < values.length && c instanceof JTextComponent && ((JTextComponent) c).isEditable()) {
        String value = values[v++];
        if (value != null) SwingUtilities.invokeAndWait(() -> ((JTextComponent) c).setText(value));
      }
    }
    for (Component c : all) {
      if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) {
        SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
        SwingUtilities.invokeAndWait(() -> { });
        return;
      }
    }
    throw new AssertionError("no button " + button + " in " + text(w));
  }

  /** Chooses the file in the showing file chooser. */
  public static void choose(File f) throws Exception {
    for (Component c : components(await("JFileChooser"))) {
      if (c instanceof JFileChooser) {
        SwingUtilities.invokeLater(() -> {
          ((JFileChooser) c).setSelectedFile(f);
          ((JFileChooser) c).approveSelection();
        });
        return;
      }
    }
  }

  /** The texts of the window's editable text fields, in order. */
  public static List<String> fields(Window w) {
    List<String> values = new ArrayList<>();
    for (Component c : components(w)) if (c instanceof JTextComponent && ((JTextComponent) c).isEditable()) values.add(((JTextComponent) c).getText());
    return values;
  }

  public static String text(Window w) {
    StringBuilder s = new StringBuilder().append(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "");
    for (Component c : components(w)) {
      if (c instanceof JLabel) s.append('\n').append(((JLabel) c).getText());
      if (c instanceof JTextComponent) s.append('\n').append(((JTextComponent) c).getText());
      if (c instanceof AbstractButton) s.append('\n').append(((AbstractButton) c).getText());
      if (c instanceof JFileChooser) s.append("\nJFileChooser");
    }
    return s.toString();
  }

  public static String showing() {
    StringBuilder s = new StringBuilder();
    for (Window w : Window.getWindows()) if (w.isShowing()) s.append("[").append(text(w)).append("] ");
    return s.toString();
  }

  public static List<Component> components(Container c) {
    List<Component> all = new ArrayList<>();
    for (Component child : c.getComponents()) {
      all.add(child);
      if (child instanceof Container) all.addAll(components((Container) child));
    }
    return all;
  }

  /** Selects the node at the tree path, such as "/0/1". */
  public static void select(String path) throws Exception {
    SwingUtilities.invokeAndWait(() -> G.ttm.expandTo(com.t_arn.lib.ui.taLiveTreeNode.getNodeAddress(path), true));
  }
}
