// Stand-in for the Eve framework's MenuItem: a label ("-" is a separator) and the action it calls.
package eve.ui;

public class MenuItem {
  public final String label;
  public final String action;

  public MenuItem(String label, String action) {
    this.label = label;
    this.action = action;
  }
}
