// Stand-in for the Eve framework's AppForm: an Editor shown as the application's main frame.
package eve.ui.data;

import java.awt.Window;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class AppForm extends Editor {
  public AppForm() { exitSystemOnClose = true; }

  protected Window makeWindow() {
    JFrame f = new JFrame(title);
    f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    return f;
  }
}
