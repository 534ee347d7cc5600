// Stand-in for the Eve framework's TextEncoder: named values on one line (name=value&..., URL-encoded).
package eve.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TextEncoder {
  private final StringBuilder text = new StringBuilder();

  public void addValue(String name, String value) {
    text.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
        .append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8)).append('&');
  }

  public String toString() { return text.toString(); }
}
