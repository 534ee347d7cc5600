// Stand-in for com.t_arn.lib's taMessageBox: a message box that does not block its caller.
package com.t_arn.lib.ui;

import eve.sys.TimeOut;
import eve.ui.MessageBox;
import eve.ui.data.Editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;

public class taMessageBox extends MessageBox {
  private final CountDownLatch closed = new CountDownLatch(1);
  private JDialog dialog;

  public static String getVersion() { return "1.0"; }

  public taMessageBox(String title, String text, int flags) { super(title, text, flags); }

  /** Shows the box and returns at once; the result is the handle to wait on. */
  public taMessageBox exec(Editor frame, int unused, boolean noBlock) {
    dialog = pane(text, buttons()).createDialog(frame == null ? null : frame.getWindow(), title);
    dialog.setModal(false);
    dialog.addComponentListener(new ComponentAdapter() {
      public void componentHidden(ComponentEvent e) { closed.countDown(); }
    });
    dialog.setVisible(true);
    return this;
  }

  /** True when the box was closed within the time, false when the time ran out. */
  public boolean waitUntilStopped(TimeOut t) throws InterruptedException {
    return closed.await(t.millis, TimeUnit.MILLISECONDS);
  }

  public void exit(int code) {
    if (dialog != null) dialog.dispose();
    closed.countDown();
  }
}
