// Stand-in for com.t_arn.lib's taSaveableObject: the public fields named in fieldsToSave, kept in a
// properties file that names classToSave, and edited in a modal editor built by addToPanel.
package com.t_arn.lib.ui;

import eve.io.File;
import eve.ui.data.Editor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

public class taSaveableObject {
  public String classToSave = "";
  public String fieldsToSave = "";
  public String hash = "";

  public static String getVersion() { return "1.0"; }

  /** Fills the fields from a file that trySaveObject wrote for the same class; true when loaded. */
  public boolean tryOpenObject(File f) {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(f)) {
      p.load(in);
      if (!classToSave.equals(p.getProperty("class"))) return false;
      for (String name : fieldsToSave.split(",")) {
        if (p.getProperty(name) != null) Editor.setField(this, name, p.getProperty(name));
      }
      return true;
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }

  /** Writes the fields, creating the folder; true when written. */
  public boolean trySaveObject(File f) {
    Properties p = new Properties();
    p.setProperty("class", classToSave);
    for (String name : fieldsToSave.split(",")) p.setProperty(name, String.valueOf(Editor.getField(this, name)));
    f.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(f)) {
      p.store(out, null);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** A hex SHA-1 over s and the values of the other saved fields. */
  public String getHash(String s) {
    StringBuilder text = new StringBuilder(s);
    for (String name : fieldsToSave.split(",")) if (!name.equals("hash")) text.append('\n').append(Editor.getField(this, name));
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** True on OK, with the edited values in the fields; false leaves the object unchanged. */
  public boolean input(String title, int flags, Editor frame) { return Editor.input(this, title, frame) >= 0; }
}
