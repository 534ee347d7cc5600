// Stand-in for the Eve framework's ByteArray: a growing byte buffer.
package eve.util;

import java.io.ByteArrayOutputStream;

public class ByteArray {
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  public ByteArray append(byte[] bytes) {
    if (bytes != null) data.writeBytes(bytes);
    return this;
  }

  public byte[] toBytes() { return data.toByteArray(); }
}
