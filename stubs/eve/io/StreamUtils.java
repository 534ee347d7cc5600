// Stand-in for the Eve framework's StreamUtils.
package eve.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
  public static void readFully(InputStream in, byte[] buffer) throws IOException {
    new DataInputStream(in).readFully(buffer);
  }
}
