// Stand-in for the Eve framework's AsciiCodec: one byte a character (ISO-8859-1).
package eve.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AsciiCodec {
  public final Charset charset = StandardCharsets.ISO_8859_1;

  public AsciiCodec(int options) { }
}
