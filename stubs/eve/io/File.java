// Stand-in for the Eve framework's File: a java.io.File with Eve's names.
package eve.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

public class File extends java.io.File {
  public File(String path) { super(path); }

  public File getNew(String name) { return new File(name); }

  public File getNew(File directory, String name) { return new File(new java.io.File(directory, name).getPath()); }

  /** Writable when the system allows it and, on POSIX systems, the owner's write bit is set. */
  public boolean canWrite() {
    try {
      return super.canWrite() && Files.getPosixFilePermissions(toPath()).contains(PosixFilePermission.OWNER_WRITE);
    } catch (UnsupportedOperationException | IOException e) {
      return super.canWrite();
    }
  }

  public File getParentFile() {
    String p = getParent();
    return p == null ? null : new File(p);
  }

  public String getFullPath() { return getAbsolutePath(); }

  public long getLength() { return length(); }

  public InputStream toReadableStream() throws IOException { return new FileInputStream(this); }

  public OutputStream toWritableStream(boolean append) throws IOException { return new FileOutputStream(this, append); }

  public static String getProgramDirectory() { return System.getProperty("user.dir"); }

  public static String toSystemDependantPath(String path) { return path.replace('/', separatorChar); }

  /** The last name of the path: "a/b/c.tss" gives "c.tss". */
  public static String getFileExt(String path) { return new java.io.File(path).getName(); }

  /** The folder part of the path. */
  public static String getDrivePath(String path) {
    String p = new java.io.File(path).getParent();
    return p == null ? "" : p;
  }
}
