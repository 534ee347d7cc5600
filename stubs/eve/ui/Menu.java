// Stand-in for the Eve framework's Menu: items and sub-menus.
package eve.ui;

import java.util.ArrayList;
import java.util.List;

public class Menu extends MenuItem {
  public final List<MenuItem> items = new ArrayList<>();

  public Menu(String[] items, String title) {
    super(title, null);
    for (String s : items) addItem(new MenuItem(s, s));
  }

  public void addItem(MenuItem item) { items.add(item); }

  /** Adds the menu's items as a sub-menu under the label. */
  public void addMenu(Menu menu, String label) {
    Menu shown = new Menu(new String[0], label);
    shown.items.addAll(menu.items);
    addItem(shown);
  }
}
