// Stand-in for the Eve framework's Encryptor: Blowfish (CBC) from javax.crypto. The output is the
// IV followed by the encrypted SHA-1 of the data and the data, so a Decryptor can tell a wrong key.
package eve.security;

import eve.util.ByteArray;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
  protected final SecretKeySpec key;

  public Encryptor(byte[] key) { this.key = new SecretKeySpec(key, "Blowfish"); }

  protected static Cipher cipher(int mode, SecretKeySpec key, byte[] iv) throws GeneralSecurityException {
    Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
    c.init(mode, key, new IvParameterSpec(iv));
    return c;
  }

  public ByteArray encrypt(Object unused, byte[] data, int offset, int length, int options, ByteArray dest) {
    try {
      byte[] iv = new byte[8];
      new SecureRandom().nextBytes(iv);
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      md.update(data, offset, length);
      Cipher c = cipher(Cipher.ENCRYPT_MODE, key, iv);
      byte[] head = c.update(md.digest());
      byte[] tail = c.doFinal(data, offset, length);
      ByteArray out = new ByteArray();
      out.append(iv).append(head).append(tail);
      return out;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
