// Stand-in for com.t_arn.lib's taUtil: debug log, text windows, strings, clipboard, files, window place.
package com.t_arn.lib.util;

import com.t_arn.lib.sys.taRegistry;

import eve.io.File;
import eve.sys.Vm;
import eve.ui.Application;
import eve.ui.MessageBox;
import eve.ui.data.Editor;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class taUtil {
  private static final StringBuffer log = new StringBuffer();

  public static String getVersion() { return "1.0"; }

  public static void debug(String s) { log.append(s); }

  /** Appends s to the log and shows the log when show is true. */
  public static void debug(String title, String s, boolean show, Editor frame) {
    debug(s);
    if (show) messageForm(title, log.toString(), frame);
  }

  public static void resetDebug() { log.setLength(0); }

  public static void messageForm(String title, String text, Editor frame) { messageForm(title, text, frame, 12, 60); }

  /** Shows the text, read-only, in a modal window. */
  public static void messageForm(String title, String text, Editor frame, int rows, int columns) {
    JTextArea area = new JTextArea(text, rows, columns);
    area.setEditable(false);
    MessageBox.show(frame, title, new JScrollPane(area), "OK");
  }

  public static String stringReplace(String s, String from, String to) { return s.replace(from, to); }

  /** Splits at each sep, keeping empty fields, trailing ones too. */
  public static String[] stringSplit(String s, String sep) { return s.split(Pattern.quote(sep), -1); }

  /** Puts the text on the system clipboard; null empties it. */
  public static void setClipboardText(String s) {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s == null ? "" : s), null);
  }

  public static boolean fileCopy(File from, File to) {
    try {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static void saveWindowRect(String company, String program, Editor frame) {
    Window w = frame.getWindow();
    if (w != null) taRegistry.setProgramValue(company, program, "WindowRect", w.getX() + "," + w.getY() + "," + w.getWidth() + "," + w.getHeight());
  }

  public static void restoreWindowRect(String company, String program, Editor frame) {
    String[] r = taRegistry.getProgramValue(company, program, "WindowRect").split(",");
    if (r.length == 4) frame.getWindow().setBounds(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2]), Integer.parseInt(r[3]));
  }

  /** Shows the HTML page found at path on the class path in a window of its own. */
  public static void displayHtmlFile(String path, int options) throws IOException {
    JEditorPane page = new JEditorPane(taUtil.class.getClassLoader().getResource(path));
    page.setEditable(false);
    JFrame f = new JFrame(path);
    f.add(new JScrollPane(page));
    f.setSize(600, 500);
    f.setVisible(true);
  }

  /** True when the VM is version (such as "1.41") or newer; else says so, and ends the VM when exit is set. */
  public static boolean isVmSufficient(String version, boolean exit) {
    int needed = Integer.parseInt(version.replace(".", ""));
    if (Vm.getVersion() >= needed) return true;
    messageForm("VM", "This program needs VM version " + version + " or newer.", null);
    if (exit) Application.exit(1);
    return false;
  }
}
