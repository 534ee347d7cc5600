// Stand-in for the Eve framework's TextWriter: writes lines through a codec.
package eve.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class TextWriter extends PrintWriter {
  public TextWriter(OutputStream out, boolean autoFlush, AsciiCodec codec) {
    super(new OutputStreamWriter(out, codec.charset), autoFlush);
  }
}
