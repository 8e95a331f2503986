/*
 * Wraps a row identifier's raw bytes and exposes them as text, as hexadecimal or as itself as a
 * locator.
 */
package unnamed;

import java.sql.SQLException;

public class RowIdLocator extends Datum
{
  
  public  RowIdLocator()
  {
    super();
  }

  public RowIdLocator(byte[] bytea)
  {
    super(bytea);
  }



  public boolean canConvertTo(Class type)
  {
    String s = type.getName();
    String s1 = "java.lang.String";
    // Only the exact class name java.lang.String is accepted.
    return s.compareTo(s1) == 0;
  } 


  public Object newArray(int i)
  {
    return new byte[i][];
  }

  /** A ROWID's bytes are the characters of its text. */
  public String stringValue()
  {
    return new String(getRawBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  public String toHexString()
  {
    return HexDigits.bytesToHex(getRawBytes());
  }
    public Object getLocator() throws SQLException {
        return this;
    }
}
