/*
 * Represents one key as two byte arrays plus a key type and an integer ID, which can be filled
 * with random bytes, loaded from the KeyItem table or saved to it. Loading happens in the
 * constructor that takes only an ID, and save replaces any row with the same ID. Both arrays are
 * stored as lowercase hex strings, converted by the private toHex and fromHex pair. The static
 * demo methods and main run these paths and print the results to standard output.
 */
package unnamed;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
* CryptoKey contains the byte data and spec data for a single key.
* The CryptoKey knows its type (KeyType) and can save and retrieve
* itself from the database.
*/
public class CryptoKey
{
  private KeyType keyType;
  private int keyId;

  private byte[] keyByteData;
  private byte[] keySpecData;

  /**
   * Needs keyType to be set, because the lengths of both arrays come from it; each call replaces
   * both arrays with new random bytes.
   */
  public void generateKeyData()
  {
     setKeyByteData (randomBytes(keyType.getKeyByteLength()));
     setKeySpecData (randomBytes(keyType.getKeySpecLength()));
  }

  private byte[] randomBytes(int length)
  {
    byte[] raw = new byte[length];
    new SecureRandom().nextBytes(raw);
    return raw;
  }

  /**
   * Builds a key without data: both arrays stay null until generateKeyData or the setters fill
   * them.
   */
  public CryptoKey(int keyId, KeyType keyType)
  {
    this.keyId = keyId;
    this.keyType = keyType;
  }

  /**
   * Takes a fresh ID from IdGenerator and fills both arrays with random bytes; nothing reaches the
   * database until save is called.
   */
  public CryptoKey(KeyType keyType) throws Exception
  {
    this.keyType = keyType;
    this.keyId = IdGenerator.nextId();
    generateKeyData();
  }


  /**
   * The connection is released in finally even when the query throws, and the missing-row
   * exception is raised only after that release, so the caller never gets it while a connection is
   * held.
   */
  public CryptoKey(int keyid) throws Exception
  {
    this.keyId = keyid;
    boolean recordFound = true;

    Connection conn = null;

    try {

      conn = ConnectionManager2.getConnection();
      PreparedStatement pstmt = conn.prepareStatement("Select KeyByteData,KeySpecData,KeyTypeID from KeyItem where KeyID=?");
      pstmt.setInt(1, keyid);
      ResultSet rs = pstmt.executeQuery();

      if (rs.next()) {
        String keyByteDataHex = rs.getString(1);
        String keySpecDataHex = rs.getString(2);

        keyByteData = fromHex(keyByteDataHex);
        keySpecData = fromHex(keySpecDataHex);

        int keyTypeId = rs.getInt(3);
        keyType = new KeyType(keyTypeId);
      }
      else
      {
        recordFound = false;
      }

      rs.close();
      pstmt.close();

    }
    finally
      {
        ConnectionManager2.releaseConnection(conn);
      }

    if (!recordFound) throw new Exception("Could not find key with specified ID");

  }

  /**
   * Replaces the row by a delete and then an insert on one connection, and commits only after
   * both; if either statement throws, the commit is skipped and the connection is still released.
   */
  public void save() throws Exception{

    Connection conn = null;

    try{
    conn = ConnectionManager2.getConnection();

    //first delete the key if it exists
    PreparedStatement pstmt = conn.prepareStatement("Delete from KeyItem where KeyID=?");
    pstmt.setInt(1, keyId);
    pstmt.execute();
    pstmt.close();

    //now re-insert it
    pstmt = conn.prepareStatement("insert into KeyItem (keyID, KeyTypeID, KeyByteData, KeySpecData) values(?, ?, ?, ?)");

    pstmt.setInt(1, keyId);
    pstmt.setInt(2, keyType.getKeyTypeId());
    pstmt.setString(3, toHex(keyByteData));
    pstmt.setString(4, toHex(keySpecData));

    pstmt.execute();
    pstmt.close();

    conn.commit();
    }
    finally
    {
      ConnectionManager2.releaseConnection(conn);
    }

  }

  public void setKeyByteData(byte[] bytes)
  {
    keyByteData = bytes;
  }

  public  void setKeySpecData(byte[] bytes)
  {
    keySpecData = bytes;
  }

  public int getKeyId()
  {
    return keyId;
  }

  public KeyType getKeyType()
  {
    return keyType;
  }

  public byte[] getKeyByteData()
  {
    return keyByteData;
  }

  public byte[] getKeySpecData()
  {
    return keySpecData;
  }


  /**
    * demonstrates that the hexadecimal conversion works properly
  */
  public static void demoHexConversion()
  {
    // Mixes negative, zero and positive values so the printout shows that signs survive the round
    // trip.
    byte[] original = new byte[] {2, -127, -13, 7, 0, 0, 5};
    String hex = toHex(original);
    byte[] recreated = fromHex(hex);

    printBytes("Original array", original);
    System.out.println("String version" + hex);
    printBytes("Reformed array", recreated);

  }

  public static void printBytes(String message, byte[] d)
  {
    System.out.print(message + ": ");
    for(int i=0; i<d.length; i++)
    {
      System.out.print(" " + d[i]);
    }
    System.out.println("");
  }


    /**
     * Writes two hex digits per byte, so the string is twice the array length. Example: byte -13
     * becomes 243 and prints as f3, while byte 5 prints as 5 and is padded to 05.
     */
    private static String toHex(byte[] bytes)
  {
      int bytesCount = bytes.length;

      StringBuffer sb = new StringBuffer(bytesCount * 2 + 2);
      for (int i = 0; i < bytesCount; ++i) {
           // map negative byte values to 128..255
           int b = bytes[i];
           if (b < 0) {
              b += 256;
          }
          String hDigit = Integer.toHexString(b);
         if (hDigit.length() < 2) {
             hDigit = "0" + hDigit;
           }
          sb.append(hDigit);
       }

      return sb.toString();
  }


  /**
   * Reads two characters at a time; each pair parses to 0..255 and the cast back to byte restores
   * negatives, so f3 gives 243 and then -13.
   */
  private static byte[] fromHex(String hex)
  {
  int NO_OF_CHARS = hex.length();
  byte[] bytes = new byte[ NO_OF_CHARS / 2 ];
  for ( int i = 0; i < NO_OF_CHARS; i += 2 )
    bytes[ i / 2 ] = (byte) Integer.parseInt( hex.substring( i, i+2 ), 16 );
  return bytes;
  }

  public static void demoCreateKey()
  {

    try
    {
      CryptoKey keyObj = null;


      KeyType keyType = new KeyType(1);

      System.out.println("Getting key");

      // Each pass builds a new key with a new ID, and only the key from the last pass is saved.
      for(int i=0; i<100; i++)
      {
       keyObj = new CryptoKey(keyType );

      }

      keyObj.save();
      System.out.println("Got new key with ID: " + keyObj.getKeyId());

    }
    catch(Exception readFailed)
    {
      System.out.println("Couldn't create key");
    }


  }

  public static void demoSetKeyData()
  {

    try
    {
      KeyType keyType = KeyType.createSampleKeyType();
      CryptoKey keyObj = new CryptoKey(keyType);

      byte[] keyByteData = new byte[] {1,2,3,4};
      byte[] keySpecData = new byte[] {-1,-2,-3,-4,-5};

      // The setters replace the random data the constructor generated, so save writes these fixed
      // arrays.
      keyObj.setKeyByteData(keyByteData);
      keyObj.setKeySpecData(keySpecData);

      keyObj.save();

    }
    catch(Exception readFailed)
    {
      System.out.println("Exception in demo");
    }


  }


  public static void demoLoadKey()
  {

    try
    {
      CryptoKey keyObj = new CryptoKey(26);

      byte[] keyByteData = keyObj.getKeyByteData();
      byte[] keySpecData = keyObj.getKeySpecData();

      String algorithm = keyObj.getKeyType().getCipherAlgorithm();
      System.out.println("Algorithm: " + algorithm);

      printBytes("ByteData", keyByteData);
      printBytes("SpecData", keySpecData);
    }
    catch(Exception readFailed)
    {
      System.out.println("Exception in demo" + readFailed.getLocalizedMessage() );
    }


  }

  public static void demoLoadKeyById()
  {

    try
    {
      CryptoKey keyObj = new CryptoKey(1391);
      KeyType keyType = keyObj.getKeyType();
      System.out.println("Got key: " + keyType);

    }
    catch(Exception readFailed)
    {
      System.out.println("Got Exception" + readFailed);
    }


  }

  public static void main(String[] args)
  {
    demoLoadKeyById();

  }
}
