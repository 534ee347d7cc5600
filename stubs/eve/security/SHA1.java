// Stand-in for the Eve framework's SHA1: java.security.MessageDigest.
package eve.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
  private final MessageDigest md;
  private byte[] last;

  public SHA1() {
    try {
      md = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public void update(byte[] data, int offset, int length) { md.update(data, offset, length); }

  /** Finishes the digest and starts afresh. */
  public byte[] digest() { return last = md.digest(); }

  public byte[] getDigest() { return last; }
}
