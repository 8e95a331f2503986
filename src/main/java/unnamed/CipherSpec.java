/*
 * Carries the settings one cipher needs (algorithm, mode, padding, digest algorithm, and the key,
 * IV and digest lengths) as public fields with plain getters and setters. EncryptionHelper reads
 * the strings and the digest length, and CryptoContext reads the key and IV lengths.
 */
package unnamed;

/*
  A cipher specification
 */
public class CipherSpec {

  public static final  int DEFAULT_VERSION = 1;

  /**
   * Has a getter but no setter, so it stays -1 unless the public field is assigned directly.
   */
  public int typeId = -1;
  public String algorithm = "";
  public String digestAlgorithm = "";
  public String padding = "";
  public String mode = "";

  /**
   * Lengths count bytes, and -1 means unset; an unset key or IV length makes key generation fail.
   */
  public int digestLength = -1;
  public int keyLength = -1;
  public int ivLength = -1;


  public int getTypeId() {
    return typeId;
  }

  public int getDigestLength() {
    return digestLength;
  }

  public int getKeyLength() {
    return keyLength;
  }

  public int getIvLength() {
    return ivLength;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public String getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public String getPadding() {
    return padding;
  }

  public String getMode() {
    return mode;
  }

  public void setDigestLength(int digestLength) {
    this.digestLength = digestLength;
  }

  public void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }

  public void setIvLength(int ivLength) {
    this.ivLength = ivLength;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public void setDigestAlgorithm(String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }

  public void setPadding(String padding) {
    this.padding = padding;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public void save() throws Exception {
  }
}
