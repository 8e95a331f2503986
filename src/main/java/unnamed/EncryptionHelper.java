/*
 * Encrypts a byte range after appending a digest of its plaintext. On decryption it recomputes
 * that digest over the recovered data and compares it with the trailing bytes. configure must run
 * before initKey, and both must run before any encrypt or decrypt call, since they set the
 * transformation, mode flag, digest length and key those calls use. Cipher and MessageDigest
 * objects come from static pools shared by every instance. Each pool serves only the first
 * transformation or digest algorithm requested through it in the process, and other names get a
 * new instance per call.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lorlelin.communication.security.fastMD5.MD5;

public class EncryptionHelper {

  /**
   * Passed to Cipher.getInstance, which throws NoSuchProviderException when no provider of this
   * name is registered.
   */
  public static final String PROVIDER_NAME    = "CryptixCrypto";
  
  //Cipher algorithms
  public static final String ALGORITHM_BLOWFISH   = "Blowfish";
  public static final String ALGORITHM_TRIPLE_DES = "TripleDES";
  public static final String ALGORITHM_DES        = "DES";
  public static final String ALGORITHM_CAST5      = "CAST5";
  public static final String ALGORITHM_DESEDE     = "DESede";
  public static final String ALGORITHM_RIJNDAEL   = "Rijndael";
  public static final String ALGORITHM_SKIPJACK   = "SKIPJACK";
  public static final String ALGORITHM_SQUARE     = "Square";
  
  //Digest algorithms
  public static final String ALGORITHM_MD5        = "MD5";
  
  //Padding
  public static final String PADDING_PKCS5        = "PKCS#5";
  
  //Modes
  public static final String MODE_ECB             =  "ECB";
  
  
  public byte padLength = 8;
  
  
  
  private CryptoContext context;
  private String transformation;
  /**
   * True when the spec's mode is exactly ECB; ciphers are then initialised without an IV.
   */
  private boolean ecbMode;
  /**
   * Byte count of the digest that trails decrypted data; decryption splits the output at the
   * decrypted length minus this value.
   */
  private int digestLength; 
  private SecretKey secretKey;
  
  /**
   * Unbounded despite the initial capacity of 20; guarded by synchronizing on the list itself, and
   * it holds only digests of digestAlgorithm.
   */
  private static ArrayList digestPool = new ArrayList(20);
  /**
   * Set by the first obtainDigest call in the process and never changed afterwards.
   */
  private static String digestAlgorithm = null;

  private static ArrayList cipherPool = new ArrayList(20);
  /**
   * Set by the first obtainCipher call; only ciphers for this transformation are pooled.
   */
  private static String cachedCipherName = null;


  public EncryptionHelper() {

  }

  public void configure(CryptoContext context) {
    this.context = context;
    
    // get encryption information
    CipherSpec spec = context.getSpec();
       
    String algo = spec.getAlgorithm();
    String mode = spec.getMode();
    String padding = spec.getPadding();
    
    // For example, Blowfish, ECB and PKCS#5 give Blowfish/ECB/PKCS#5.
    transformation = algo + "/" + mode + "/" + padding;
    
    ecbMode = mode.equals(MODE_ECB);
    
    digestLength = spec.getDigestLength();
  }
  
  public CryptoContext getContext() {
    return context;
  }
  
  public void initKey() {
    // Uses the context key bytes as they are at this call, so call it again after the context's
    // key is replaced.
    secretKey = new SecretKeySpec(context.getKey(), context.getSpec().getAlgorithm()); 
  }
  
  public int encryptTo (byte[] data, int offset, int length, byte[] encryptedPayload, int encryptedPayloadOffset)
    throws NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException, Exception {
    
    int result = 0;
    
    byte[] digest = computeDigest(data, offset, length);
    // The digest is computed first and encrypted after the data; for example, 100 data bytes with
    // a 16-byte MD5 digest make 116 bytes to encrypt, and the output needs at least 124 bytes
    // after its offset.
    int toEncryptDataLength = length + digest.length;
    
    // This is a safety check, if the output buffer
    // (i.e. encryptedPayload) is smaller than the
    // input buffer + some padding, then we will throw an exception
    if((encryptedPayload.length - encryptedPayloadOffset) < (toEncryptDataLength + 8)){
    	throw new Exception("LORLELIN : The output buffer size is too small.");
    }
        
    Cipher cipher;
    try {
      cipher = obtainCipher(transformation);
      
      if (ecbMode) {        
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      } else {
        // The IV is the first block-size bytes of the context IV, so that IV must be at least one
        // block long.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(context.getIv(), 0, cipher.getBlockSize()));        
      }
      
      byte[] toEncrypt = new byte[toEncryptDataLength];
      System.arraycopy(data, offset, toEncrypt, 0, length);
      System.arraycopy(digest, 0, toEncrypt, length, digest.length);
      // Returns the number of bytes written; a cipher whose init or doFinal throws skips the
      // release below and is not pooled again.
      result = cipher.doFinal(toEncrypt, 0, toEncrypt.length, encryptedPayload, encryptedPayloadOffset);
      
      // release this cipher object and return it to the cipher pool
      releaseCipher(transformation, cipher);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }
    
    // Stays 0 when one of the caught cipher exceptions was printed instead of thrown.
    return result;
  }

  public byte[] encryptRange (byte[] data, int offset, int length)
  throws NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException {
    
    byte[] encrypted = null;
    
    byte[] digest = computeDigest(data, offset, length);
    
    Cipher cipher;
    try {
      cipher = obtainCipher(transformation);
      if (ecbMode) {
        
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      } else {
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(context.getIv(), 0, cipher.getBlockSize()));        
      }
      byte[] toEncrypt = new byte[length + digest.length];
      System.arraycopy(data, offset, toEncrypt, 0, length);
      System.arraycopy(digest, 0, toEncrypt, length, digest.length);
      encrypted = cipher.doFinal(toEncrypt);
      
      // release this cipher object and return it to the cipher pool
      releaseCipher(transformation, cipher);
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }
    
    // Null if a caught cipher exception occurred.
    return encrypted;
  }
  
  public int decryptTo(byte[] payload, int payloadOffset, int payloadLength, byte[] decryptedPayload, int decryptedPayloadOffset) 
    throws NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException, Exception {
    int decrypted = 0;
    int dataLength = 0;
    
    // This is a safety check, if the output buffer
    // (i.e. decryptedPayload) is smaller than the
    // input buffer, then we will throw an exception
    if((decryptedPayload.length - decryptedPayloadOffset) < payloadLength){
    	// Thrown when the space after the output offset is smaller than the ciphertext length.
    	throw new Exception("LORLELIN : The output buffer size is too small.");
    }
    
    try {

      Cipher cipher;

      cipher = obtainCipher(transformation);

      if (ecbMode) {
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
      } else {
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(context.getIv(), 0, cipher.getBlockSize()));        
      }
      
      
      decrypted = cipher.doFinal(payload, payloadOffset, payloadLength, decryptedPayload, decryptedPayloadOffset);  
      // For example, 48 decrypted bytes with a 16-byte digest leave 32 data bytes, with the digest
      // at output offsets 32 to 47; a negative result means the output is too short to hold a
      // digest.
      dataLength = decrypted - digestLength;
      if (dataLength < 0) {
        throw new Exception("LORLELIN: message digest does not match.");
      }
      // release this cipher object and return it to the cipher pool
      releaseCipher(transformation, cipher);
      
      // Recomputed over the data part only, then compared byte by byte with the trailing digest in
      // the output buffer.
      byte[] digest = computeDigest(decryptedPayload, decryptedPayloadOffset, dataLength);
     
      if (digest.length != digestLength) {
        throw new Exception("LORLELIN: message digest does not match.");
      }
      for (int i=0; i<digestLength; i++) {
        if (digest[i] != decryptedPayload[decryptedPayloadOffset + dataLength + i]) {
          throw new Exception("LORLELIN: message digest does not match.");
        }
      } 
         
    
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      // Padding and block-size failures are reported as a plain Exception, while key and parameter
      // failures are only printed and the method returns 0.
      throw new Exception("LORLELIN: message could not be decrypted.");
    } catch (IllegalBlockSizeException e) {
      throw new Exception("LORLELIN: message could not be decrypted.");
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } 
    
    // The count excludes the digest, whose bytes still sit in the output buffer right after the
    // data.
    return dataLength;    
  }
  
  /**
   * dataLength is an out-parameter: element 0 receives the data length without the digest, so the
   * array needs at least one element; the returned array still ends with the digest.
   */
  public byte[] decryptRange(byte[] payload, int payloadOffset, int payloadLength,  int[] dataLength)
    throws NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException, Exception {

    
    byte[] data = null;
    int dl = 0;
    try {

      Cipher cipher;

      cipher = obtainCipher(transformation);

      if (ecbMode) {
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
      } else {
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(context.getIv(), 0, cipher.getBlockSize()));        
      }
      
      data = cipher.doFinal(payload, payloadOffset, payloadLength);  
      dl = data.length - digestLength;
      if (dl < 0) {
        throw new Exception("LORLELIN: message digest does not match.");
      }
      byte[] digest = computeDigest(data, 0, dl);

      // release this cipher object and return it to the cipher pool
      releaseCipher(transformation, cipher);
      
      // Every one of the digestLength trailing bytes must match, or the call throws.
      for (int i=0; i<digestLength; i++) {
        if (digest[i] != data[i+dl]) {
          throw new Exception("LORLELIN: message digest does not match.");
        }
      }      

    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      throw new Exception("LORLELIN: message could not be decrypted.");
    } catch (IllegalBlockSizeException e) {
      throw new Exception("LORLELIN: message could not be decrypted.");
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } 
    
    //report the data length without the trailing digest.
    dataLength[0] = dl;
    // Null, with length 0, when a caught key or parameter exception was printed.
    return data;
  }
  

  public byte[] encrypt (byte[] data)
    throws NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException {

    return encryptRange(data, 0, data.length);
  }


  public byte[] decrypt(byte[] data)
    throws NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException, Exception {
    
    // The data length out-value is discarded, so callers get the plaintext with the digest still
    // appended.
    return decryptRange(data, 0, data.length, new int[] { 0 });
  }

  public byte[] computeDigest(byte[] data, int offset, int length)
    throws NoSuchProviderException, NoSuchAlgorithmException {

    String algo = context.getSpec().getDigestAlgorithm();
    
    // The exact name MD5 goes to the bundled MD5 class, which is built anew on each call and never
    // pooled; every other name goes through the MessageDigest pool.
    if (algo.equals(ALGORITHM_MD5)) {
    	MD5 algorithmObj = new MD5();
    	algorithmObj.update(data, offset, length);
    	return algorithmObj.digest();
    } else {
    	
    	MessageDigest digest = obtainDigest(algo);
    	
    	digest.update(data, offset, length);
    
    	byte[] d = digest.digest();
    	// release this digest object and return it to the digest pool
    	releaseDigest(algo, digest);
    
    	return d;
    }
  }

  private static MessageDigest obtainDigest(String algo) throws NoSuchAlgorithmException {
    
    // The first caller fixes the pooled algorithm; a differing name gets a fresh instance each
    // time.
    if (digestAlgorithm == null) {
      digestAlgorithm = algo;
    }
    
    if (!digestAlgorithm.equals(algo)) {
      return MessageDigest.getInstance(algo);
    } else {
      synchronized (digestPool) {
        int size = digestPool.size();
        if (size != 0) {
          // Takes the most recently released digest; an empty pool falls through to a new
          // instance.
          return (MessageDigest) digestPool.remove(size - 1);
        }  
      }    
      return MessageDigest.getInstance(digestAlgorithm);
    }
   
  }

  private static void releaseDigest(String algo, MessageDigest digest) {
    
    // Digests of other algorithms are dropped, so they are never reused.
    if (!digestAlgorithm.equals(algo)) {
      return;
    }
    
    // Clears any leftover state before the digest goes back to the pool.
    digest.reset();
    
    synchronized (digestPool) {
      digestPool.add(digest);
    }
  }

  private static Cipher obtainCipher(String transform)
  throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    
    // The first transformation requested in the process becomes the only pooled one.
    if (cachedCipherName == null) {
      cachedCipherName = transform;
    }
        
    if (!cachedCipherName.equals(transform)) {
      // Every call with another transformation builds a new cipher from the named provider.
      return Cipher.getInstance(transform, PROVIDER_NAME);
    } else {
      synchronized (cipherPool) {
        int size = cipherPool.size();
        if (size != 0) {
          return (Cipher) cipherPool.remove(size - 1);
        }
      }
        
      return Cipher.getInstance(cachedCipherName, PROVIDER_NAME);
    }
  }

  private static void releaseCipher(String transform, Cipher cipher) {
    
    if (!cachedCipherName.equals(transform)) {
      return;
    }
    
    // Released ciphers are not reset here; each caller re-runs init after obtaining one, which
    // replaces the earlier state.
    synchronized (cipherPool) {
      cipherPool.add(cipher);
    }
  }

}
