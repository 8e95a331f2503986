package unnamed;

/*
* Validates key parameters and stores key information in the database through a DbKey,
* e.g MessageDigest,Algorithm,Padding,Mode
*/

public class KeyManager extends EncryptionHelper {

  // the key id is not used
  public KeyManager(int keyId) {
  }

  /**
   * Sizes are in bytes. Names are matched case-sensitively, and any other algorithm name is
   * rejected.
   */
  private boolean isValidKeySize(String algo,int keySize) {
    // [bytes]: minimum 5, maximum 56
    if (algo.equals("Blowfish") &&
        (keySize<=56 && keySize>=5 )){
      return true;
    }
    // [bytes]: minimum 5, maximum 16
    if (algo.equals("CAST5") &&
        (keySize<=16 && keySize>=5 )){
      return true;
    }
    // [bytes]: DES requires 8
    if (algo.equals("DES") && keySize == 8){
      return true;
    }
    // [bytes]: TripleDES requires 24
    if (algo.equals("TripleDES") && keySize == 24){
      return true;
    }
    if (algo.equals("DESede") && keySize == 24){
      return true;
    }
    // [bytes]: Rijndael allows 32,24,16
    if (algo.equals("Rijndael") &&
        (keySize == 32 || keySize == 24 || keySize == 16)){
      return true;
    }
    // [bytes]: SKIPJACK requires 10
    if (algo.equals("SKIPJACK") && keySize == 10){
      return true;
    }
    // [bytes]: Square requires 16
    if (algo.equals("Square") && keySize == 16){
      return true;
    }
    return false;
  }

  // digest length in bytes for a message digest algorithm
  private byte digestLengthOf(String msgDigest) {
    // Any name not listed below, including an unknown one, gets 20 bytes.
    int length = 20;  //  160 bits (20 bytes)
    if (msgDigest.equals("MD2") ||
        msgDigest.equals("MD4") ||
        msgDigest.equals("MD5") ||
        msgDigest.equals("RIPEMD128")){
      length = 16;  //  128 bits (16 bytes)
    }
    return (byte)length;
  }

  // default key size in bytes for an algorithm, 0 if unknown
  public int defaultKeySizeOf(String algorithm){
    // An unknown algorithm gets 0, which isValidKeySize rejects, so saveKey throws for it. Each
    // default lies within its algorithm's valid range.
    int length = 0;
    if (algorithm.equals("Blowfish")){
      length = 56;
    } else if (algorithm.equals("CAST5")){
      length = 16;
    }  else if (algorithm.equals("DES")){
      length = 8;
    } else if (algorithm.equals("TripleDES") ||
        algorithm.equals("DESede")){
      length = 24;
    } else if (algorithm.equals("Rijndael")){
      length = 32;
    } else if (algorithm.equals("SKIPJACK")){
      length = 10;
    } else if (algorithm.equals("Square")){
      length = 16;
    }
    return length;
  }
  // configures this helper with the stored key of the given id
  public void loadKey(int key_id) throws Exception{
    // Any failure is replaced by a generic exception, and the cause is dropped.
    try {
      DbKey key = new DbKey(key_id);
      configure(key);
    }
    catch (Exception e) {
      throw new Exception("LORLELIN: Cannot get Key Information from database");
    }
  }
  // saves a key with the default key size of the algorithm
  public void saveKey(int key_id, String algorithm, String msgDigest,
          String padding, String mode) throws Exception{
    saveKeyWithSize(key_id, algorithm, msgDigest, padding,
                    mode, defaultKeySizeOf(algorithm));
  }
  // same as saveKey but with key size
  // returns 1 on success, throws an exception otherwise
  public int saveKeyWithSize(int key_id, String algorithm, String msgDigest,
          String padding, String mode, int keySize) throws Exception{

    // The size is checked before the database is touched, so an invalid size changes nothing.
    if (!isValidKeySize(algorithm, keySize)){
      throw new Exception("LORLELIN: The key size " + keySize + " is not valid");
    }

    byte digestLength = digestLengthOf(msgDigest);
    try {
     DbKey key = new DbKey(key_id);
     configure(key);
     CipherSpec spec = key.getSpec();
     spec.setAlgorithm(algorithm);
     spec.setDigestAlgorithm(msgDigest);
     spec.setPadding(padding);
     spec.setMode(mode);
     spec.setDigestLength(digestLength);
     spec.setKeyLength(keySize);
     // padLength is the inherited field as it stands after configure(key).
     spec.setIvLength(padLength);
     // The spec is saved before keys are generated and the key is saved.
     spec.save();
     key.generateKeys();
     key.save();
    }
    catch (Exception e) {
      throw new Exception("LORLELIN: Cannot save Key Information");
    }
    System.out.println("save keyID= "+key_id);
    System.out.println("save algo = "+algorithm);
    System.out.println("save message Digest= "+msgDigest);
    System.out.println("save padding= "+padding);
    System.out.println("save mode= "+mode);
    // Always 1. Failure is signalled only by an exception.
    return 1;
  }

}
