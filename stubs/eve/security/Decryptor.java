// Stand-in for the Eve framework's Decryptor: reads what the Encryptor stand-in writes and throws
// StreamCorruptedException for a wrong key or damaged data.
package eve.security;

import eve.util.ByteArray;

import java.io.StreamCorruptedException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;

public class Decryptor extends Encryptor {
  public Decryptor(byte[] key) { super(key); }

  public ByteArray decrypt(Object unused, byte[] data, int offset, int length, ByteArray dest) throws StreamCorruptedException {
    try {
      if (length < 8) throw new StreamCorruptedException("data too short");
      byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(data, offset, offset + 8))
          .doFinal(data, offset + 8, length - 8);
      if (plain.length < 20) throw new StreamCorruptedException("data too short");
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      md.update(plain, 20, plain.length - 20);
      if (!Arrays.equals(md.digest(), Arrays.copyOf(plain, 20))) throw new StreamCorruptedException("check failed");
      return new ByteArray().append(Arrays.copyOfRange(plain, 20, plain.length));
    } catch (GeneralSecurityException e) {
      throw new StreamCorruptedException(e.getMessage());
    }
  }
}
