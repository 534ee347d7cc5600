// Stand-in for the Eve framework's Gui: device flags, flash messages, file chooser and cursor.
package eve.ui;

import eve.io.File;
import eve.ui.data.Editor;

import java.awt.Cursor;
import java.awt.Window;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Gui {
  /** All true when the VM runs with -Deve.smartphone=true (the phone layout), false on a desktop. */
  public static boolean isPDA = Boolean.getBoolean("eve.smartphone");
  public static boolean hasSoftKeys = isPDA;
  public static boolean isSmartPhone = isPDA;

  /** Shows the text without blocking; it closes itself after the time. */
  public static void flashMessage(String text, int millis, Editor frame, int options) {
    JDialog d = new JDialog(frame == null ? null : frame.getWindow());
    d.setUndecorated(true);
    d.setFocusableWindowState(false);
    JLabel label = new JLabel(text);
    label.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
    d.add(label);
    d.pack();
    d.setLocationRelativeTo(d.getOwner());
    d.setVisible(true);
    Timer t = new Timer(millis, e -> d.dispose());
    t.setRepeats(false);
    t.start();
  }

  /** A file chosen for the mask ("*.tss"), or null. */
  public static File chooseFile(boolean save, String title, String mask, String directory) {
    JFileChooser c = new JFileChooser(directory);
    c.setDialogTitle(title);
    c.setFileFilter(new FileNameExtensionFilter(mask, mask.substring(mask.lastIndexOf('.') + 1)));
    int r = save ? c.showSaveDialog(null) : c.showOpenDialog(null);
    return r == JFileChooser.APPROVE_OPTION ? new File(c.getSelectedFile().getPath()) : null;
  }

  /** 1 shows the wait cursor, 0 the normal one. */
  public static void setCursor(int cursor) {
    for (Window w : Window.getWindows())
      w.setCursor(Cursor.getPredefinedCursor(cursor == 1 ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }
}
