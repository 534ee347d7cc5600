// Stand-in for the Eve framework's Editor and Form: a window whose controls are bound to the public
// fields of the edited object; a Button calls that object's action(name, editor).
package eve.ui.data;

import eve.ui.Application;
import eve.ui.Button;
import eve.ui.CellPanel;
import eve.ui.Control;
import eve.ui.Menu;
import eve.ui.MenuItem;
import eve.ui.SoftKeyBar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

public class Editor {
  public String title = "";
  public boolean exitSystemOnClose;
  /** Bit 2 keeps the window hidden at exec(). */
  public int windowFlagsToClear;
  public final Menu menus = new Menu(new String[0], "");
  public final CellPanel tools = new CellPanel();
  public final CellPanel data = new CellPanel();

  protected Window window;
  private Editor owner;
  private SoftKeyBar softKeys;
  private final Object target;
  private final Map<String, Control> fields = new LinkedHashMap<>();
  private final Map<String, Object> before = new HashMap<>();
  private boolean closed;
  private int exitCode;

  public Editor() { target = this; }

  private Editor(Object target) { this.target = target; }

  /** Edits target's fields in a modal dialog built by its addToPanel, with OK and Cancel. Returns -1
   * when cancelled (target unchanged), 0 on OK without a change, 1 on OK with a change. */
  public static int input(Object target, String title, Editor owner) {
    Editor ed = new Editor(target);
    ed.title = title;
    ed.owner = owner;
    ed.call("addToPanel", ed.data, ed, 0);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
    ok.addActionListener(e -> { ed.toObject(); ed.close(1); });
    cancel.addActionListener(e -> ed.close(0));
    buttons.add(ok);
    buttons.add(cancel);
    ed.data.addLast(new Control(buttons)).setCell(0);
    ed.exec();
    if (ed.exitCode != 1) {
      ed.before.forEach((name, value) -> setField(target, name, value));
      return -1;
    }
    for (String name : ed.before.keySet()) if (!Objects.equals(ed.before.get(name), getField(target, name))) return 1;
    return 0;
  }

  /** A Button becomes an action; any other control shows and edits the public field name. */
  public Control addField(Control c, String name) {
    if (c instanceof Button) {
      ((AbstractButton) c.component).addActionListener(e -> { toObject(); action(name, this); });
      return c;
    }
    Object value = getField(target, name);
    before.put(name, value);
    fields.put(name, c);
    if (c.component instanceof JToggleButton) ((JToggleButton) c.component).setSelected((Boolean) value);
    else ((JTextComponent) c.component).setText(String.valueOf(value));
    return c;
  }

  private void toObject() {
    fields.forEach((name, c) -> setField(target, name, c.component instanceof JToggleButton
        ? ((JToggleButton) c.component).isSelected() : ((JTextComponent) c.component).getText()));
  }

  public static Object getField(Object o, String name) {
    try {
      return o.getClass().getField(name).get(o);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(name, e);
    }
  }

  /** Sets a String, int or boolean field from the value's text. */
  public static void setField(Object o, String name, Object value) {
    try {
      Field f = o.getClass().getField(name);
      String s = String.valueOf(value);
      if (f.getType() == int.class) f.setInt(o, Integer.parseInt(s.trim()));
      else if (f.getType() == boolean.class) f.setBoolean(o, Boolean.parseBoolean(s));
      else f.set(o, s);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(name, e);
    }
  }

  private Object call(String method, Object... args) {
    for (Method m : target.getClass().getMethods()) {
      if (!m.getName().equals(method) || m.getParameterCount() != args.length) continue;
      try {
        return m.invoke(target, args);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return null;
  }

  /** The action callback: hands the action on to the edited object. */
  public void action(String name, Editor ed) {
    if (target != this) call("action", name, ed);
  }

  /** Adds the menu's items to a menu bar, menu or popup; an item calls action(item.action, this). */
  public void fill(Container to, Menu menu) {
    for (MenuItem m : menu.items) {
      if (m.label.equals("-")) {
        to.add(new JPopupMenu.Separator());
      } else if (m instanceof Menu) {
        JMenu sub = new JMenu(m.label);
        fill(sub, (Menu) m);
        to.add(sub);
      } else {
        JMenuItem item = new JMenuItem(m.label);
        item.addActionListener(e -> action(m.action, this));
        to.add(item);
      }
    }
  }

  public SoftKeyBar makeSoftKeys() { return new SoftKeyBar(this); }

  /** Shows the bar as the bottom row of the window. */
  public void addSoftKeysAsActions(SoftKeyBar bar) { softKeys = bar; }

  protected Window makeWindow() {
    JDialog d = new JDialog(owner == null ? null : owner.window, title, Dialog.ModalityType.APPLICATION_MODAL);
    d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    return d;
  }

  /** Builds and shows the window; a modal editor returns when it is closed. */
  public void exec() {
    window = makeWindow();
    RootPaneContainer root = (RootPaneContainer) window;
    if (!menus.items.isEmpty()) {
      JMenuBar bar = new JMenuBar();
      fill(bar, menus);
      root.getRootPane().setJMenuBar(bar);
    }
    Container c = root.getContentPane();
    c.add(tools.component, BorderLayout.NORTH);
    c.add(data.component, BorderLayout.CENTER);
    if (softKeys != null) c.add(softKeys.component, BorderLayout.SOUTH);
    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { exit(0); }
    });
    window.pack();
    window.setLocationRelativeTo(window.getOwner());
    if ((windowFlagsToClear & 2) == 0) window.setVisible(true);
  }

  public void waitUntilShown(int millis) throws InterruptedException {
    for (long end = System.currentTimeMillis() + millis; (window == null || !window.isDisplayable())
        && System.currentTimeMillis() < end; ) Thread.sleep(20);
  }

  public synchronized int waitUntilClosed() throws InterruptedException {
    while (!closed) wait();
    return exitCode;
  }

  protected boolean canExit(int code) { return true; }

  /** Closes when canExit(code) agrees. */
  public void exit(int code) {
    if (canExit(code)) close(code);
  }

  /** Closes without asking; formClosing() runs once. */
  public void close(int code) {
    synchronized (this) {
      if (closed) return;
      closed = true;
      exitCode = code;
    }
    formClosing();
    if (window != null) window.dispose();
    synchronized (this) {
      notifyAll();
    }
  }

  public void formClosing() {
    if (exitSystemOnClose) Application.exit(exitCode);
  }

  public Editor getFrame() { return this; }

  public Window getWindow() { return window; }
}
