// Stand-in for the Eve framework's TextDecoder: reads what the TextEncoder stand-in writes.
package eve.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TextDecoder {
  private final Map<String, String> values = new HashMap<>();

  public TextDecoder(String text) {
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }

  /** The value stored under name, or null. */
  public String getValue(String name) { return values.get(name); }
}
