// Stand-in for com.t_arn.lib's taItemChooser: picks one item of a list.
package com.t_arn.lib.ui;

import eve.ui.MessageBox;
import eve.ui.data.Editor;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class taItemChooser {
  public static String getVersion() { return "1.0"; }

  /** The index of the chosen item, or -1 on Cancel. */
  public static int choose(Editor frame, String title, String prompt, String[] items) {
    JList<String> list = new JList<>(items);
    list.setSelectedIndex(0);
    int r = MessageBox.show(frame, title, new Object[] {prompt, new JScrollPane(list)}, "OK", "Cancel");
    return r == 0 ? list.getSelectedIndex() : -1;
  }
}
