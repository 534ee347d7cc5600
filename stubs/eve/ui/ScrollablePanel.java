// Stand-in for the Eve framework's ScrollablePanel: a scrolling view.
package eve.ui;

import javax.swing.JScrollPane;

public class ScrollablePanel extends Control {
  public static final int NeverShowHorizontalScrollers = 1;

  public ScrollablePanel(Control view) { super(new JScrollPane(view.component)); }

  public void setOptions(int options) {
    if ((options & NeverShowHorizontalScrollers) != 0)
      ((JScrollPane) component).setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  }
}
