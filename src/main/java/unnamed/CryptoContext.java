/*
 * Binds a CipherSpec to a session's key and IV; generateKeys fills both with fresh secure random
 * bytes sized by the spec, so setSpec must run before it.
 */
package unnamed;

import java.security.SecureRandom;

public class CryptoContext {

  public CipherSpec spec;

  public int sessionId;
  public byte[] key;
  public byte[] iv;


  public void generateKeys() {

    // A null spec throws NullPointerException, and a length left at -1 throws
    // NegativeArraySizeException.
    setKey( randomBytes(spec.getKeyLength()) );
    setIv( randomBytes(spec.getIvLength()) );
  }

  private byte[] randomBytes(int strength) {

    byte[] bytes = new byte[strength];

    SecureRandom sRand = new SecureRandom();
    sRand.nextBytes(bytes);

    return bytes;
  }

  public void setSpec(CipherSpec spec) {
    this.spec = spec;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  public void setIv(byte[] iv) {
    this.iv = iv;
  }

  public int getSessionId() {
    return sessionId;
  }

  public CipherSpec getSpec() {
    return spec;
  }

  public byte[] getKey() {
    return key;
  }

  public byte[] getIv() {
    return iv;
  }

  public void save() throws Exception {
  }
}
