/*
 * Pairs a character with a millisecond time stamp and a flag, and serializes all three through
 * Externalizable behind an int version number.
 */
package unnamed;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Character with a time stamp.
 */

public class CharStamp implements Externalizable
{

// serialization format version

public static final int VERSION = 1;

public boolean flag = false;

public char symbol;
public long timestamp;

/**
 * Externalizable needs a public no-argument constructor to rebuild the object before readExternal
 * fills it.
 */
public CharStamp()
  {
  }

/**
 * Character stamped at the current time.
 */
public CharStamp (char symbol)
  {
   this.symbol = symbol;
   timestamp = System.currentTimeMillis();
  }

/**
 * Character stamped at a particular time.
 */

public CharStamp (char symbol, long timestamp)
  {
   this.symbol = symbol;
   this.timestamp = timestamp;
  }

public void touch()
  {
   timestamp = System.currentTimeMillis();
  }

public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
  {
   // For any other version only this int is read; the fields keep their current values and no
   // exception is thrown.
   int version = in.readInt();
   if (version == VERSION)
     {
      flag = in.readBoolean();
      symbol = in.readChar();
      timestamp = in.readLong();
     }
  }

public void writeExternal (ObjectOutput out) throws IOException
  {
   // The write order here must match the read order in readExternal: version, flag, symbol,
   // timestamp.
   out.writeInt (VERSION);
   out.writeBoolean (flag);
   out.writeChar (symbol);
   out.writeLong (timestamp);
  }

} // CharStamp
