// Stand-in for the Eve framework's ScrollBarPanel: a ScrollablePanel with scroll bars.
package eve.ui;

public class ScrollBarPanel extends ScrollablePanel {
  public ScrollBarPanel(Control view) { super(view); }
}
