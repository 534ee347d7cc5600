// Stand-in for com.t_arn.lib's taConfirmation: terms to accept once, remembered in the registry.
package com.t_arn.lib.util;

import com.t_arn.lib.sys.taRegistry;

import eve.ui.Application;
import eve.ui.MessageBox;
import eve.ui.data.Editor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class taConfirmation {
  private final String company;
  private final String key;
  private final String textResource;

  public static String getVersion() { return "1.0"; }

  public taConfirmation(String company, String key, String textResource) {
    this.company = company;
    this.key = key;
    this.textResource = textResource;
  }

  public boolean isConfirmed() { return taRegistry.getProgramValue(company, "taConfirmation", key).equals("accepted"); }

  /** Shows the text with Accept and Decline: Accept stores the confirmation, Decline ends the VM with code. */
  public void confirmOrExit(Editor frame, int code) throws IOException {
    try (InputStream in = taConfirmation.class.getClassLoader().getResourceAsStream(textResource)) {
      JTextArea text = new JTextArea(new String(in.readAllBytes(), StandardCharsets.UTF_8), 15, 60);
      text.setEditable(false);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      if (MessageBox.show(frame, key, new JScrollPane(text), "Accept", "Decline") != 0) Application.exit(code);
    }
    taRegistry.setProgramValue(company, "taConfirmation", key, "accepted");
  }
}
