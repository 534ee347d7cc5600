// Stand-in for the Eve framework's TextReader: reads lines through a codec.
package eve.io;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextReader extends BufferedReader {
  public TextReader(InputStream in, AsciiCodec codec) { super(new InputStreamReader(in, codec.charset)); }
}
