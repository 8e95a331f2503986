/*
 * Represents a character large object on a database server through its locator bytes, and
 * implements the JDBC Clob interface on top of them. Reads, writes, length and search go either
 * through the connection's protocol object or through anonymous PL/SQL blocks that call dbms_lob
 * routines with this object bound as the locator. The connection is supplied at construction or
 * created lazily by getConnection. The server length is cached in cachedLength after the first
 * lookup. Each write stores the locator the server returns back into this object, so later calls
 * use the updated locator.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class ClobLocator extends Datum implements Clob
{
  public static final boolean ENABLED_FLAG = false; 
  public static final int MAX_CHUNK_SIZE = 32512;
  /**
   * Default chunk size, and the upper bound that getChunkSize rounds down from.
   */
  public static final int CHUNK_SIZE = 32512;
  /**
   * Size of the char buffer that readFromServer decodes each server read into; each request asks
   * for this divided by the read multiplier.
   */
  public static final int BUFFER_SIZE = 32512;  
  public DbConnection connection;
  /**
   * Server length filled by getCachedLength; zero or below means not yet fetched, so the next call
   * fetches it again.
   */
  private int cachedLength;
  /**
   * Per-call char limit for single-byte writes, computed once by getMaxWriteChars; zero means not
   * yet computed.
   */
  private int maxWriteChars;  


   /**
    * Leaves connection null, so getConnection creates one on first use.
    */
   public ClobLocator()
   {
      super();
   }

   /**
    * Delegates with no locator bytes, then marks the length and the write limit as not yet known.
    */
   public ClobLocator(DbConnection connection) throws SQLException
   {
      this(connection, (byte[])null);
      this.cachedLength = -1;
      this.maxWriteChars = 0;
   }

   public ClobLocator(DbConnection connection, byte[] bytes) throws SQLException
   {
      // The locator bytes go to the superclass before the connection is checked; a null connection
      // is passed to DbError.raise with code 8.
      super(bytes);
      if(connection != null) {
         this.connection = connection;
      } else {
         DbError.raise(8, "Connection is null");
      }

   }

   /**
    * The binary and Unicode stream getters both return the same stream as getAsciiStream.
    */
   public InputStream getBinaryStream() throws SQLException
   {
      return this.getAsciiStream();
   }

   public InputStream getUnicodeStream() throws SQLException
   {
      return this.getAsciiStream();
   }

   public Reader getReader() throws SQLException
   {
      return this.getCharacterStream();
   }

   public OutputStream getAsciiOutputStream() throws SQLException
   {
      return new LobOutputStream(this, this.getChunkSize());
   }

   public InputStream getAsciiStream() throws SQLException
   {
      return new AsciiLobInputStream(this, this.getChunkSize());
   }

   /**
    * When the cached length is positive and below CHUNK_SIZE, rounds CHUNK_SIZE down to a multiple
    * of that length; e.g. length 10000 gives 32512 / 10000 = 3, times 10000 = 30000. Any other
    * length returns CHUNK_SIZE. The first call may contact the server through getCachedLength.
    */
   public int getChunkSize() throws SQLException
   {
      int length = this.getCachedLength();
      return length < CHUNK_SIZE && length > 0?CHUNK_SIZE / length * length:CHUNK_SIZE;
   }

   public Writer getCharacterWriter() throws SQLException
   {
      return new LobWriter(this, this.getChunkSize());
   }

   public Reader getCharacterStream(long pos, long length) throws SQLException
   {
      // Reads the whole range at once through getSubString and wraps it in an in-memory reader;
      // length is narrowed to int by the cast.
      return new java.io.StringReader(getSubString(pos, (int)length));
   }

   public void free() throws SQLException
   {
   }

   public InputStream asciiStreamValue() throws SQLException
   {
      return getAsciiStream();
   }

   public Reader characterStreamValue() throws SQLException
   {
      return getCharacterStream();
   }

   /** Writes from the 1-based position on. */
   public OutputStream setAsciiStream(long pos) throws SQLException
   {
      LobOutputStream out = new LobOutputStream(this, this.getChunkSize());
      out.offset = pos;
      return out;
   }

   public Writer setCharacterStream(long pos) throws SQLException
   {
      LobWriter out = new LobWriter(this, this.getChunkSize());
      out.offset = pos;
      return out;
   }

   public int setString(long pos, String str, int offset, int len) throws SQLException
   {
      // Takes the characters from offset up to offset + len before delegating, so out-of-range
      // bounds throw from String.substring.
      return setString(pos, str.substring(offset, offset + len));
   }

   public void truncate(long len) throws SQLException
   {
      // Runs dbms_lob.trim on the server with this locator and the new length; the finally block
      // closes the statement even if execution throws.
      LobCallableStatement statement = (LobCallableStatement)getConnection().prepareCall("begin dbms_lob.trim(?, ?); end;");
      try {
         statement.setLocator(1, this);
         statement.setLong(2, len);
         statement.execute();
      } finally {
         statement.close();
      }
   }

   public Reader getCharacterStream() throws SQLException
   {
      return new CharLobReader(this, this.getChunkSize());
   }

   /**
    * Checks that count is non-negative, pos is at least 1 and buffer is present. A zero count
    * returns 0 without a server call; otherwise the protocol fills buffer from the 1-based pos,
    * and the count read is narrowed to int.
    */
   public int getCharsInto(long pos, int count, char[] buffer) throws SQLException
   {
      if(count < 0 || pos < 1L || buffer == null) {
         DbError.raise(68, "getChars()");
      }

      if(count == 0) {
         return 0;
      } else {
         long read = this.getConnection().protocol.getCharsRemote(this, pos, count, buffer);
         return (int)read;
      }
   }

   public int getCachedLength() throws SQLException
   {
      // Asks the protocol only while the cached value is zero or negative, so an empty CLOB is
      // asked for again on each call.
      if(this.cachedLength <= 0) {
         this.cachedLength = (int)this.getConnection().protocol.clobLength(this);
      }

      return this.cachedLength;
   }

   public DbConnection getConnection() throws SQLException
   {
      // Creates a connection through ConnectionFactory when none was supplied and keeps it in the
      // public field for later calls.
      if(this.connection == null) {
         this.connection = (DbConnection)(new ConnectionFactory()).create();
      }

      return this.connection;
   }

   public byte[] toBytes()
   {
      return this.getRawBytes();
   }

   public String getSubString(long pos, int length) throws SQLException
   {
      if(length < 0 || pos < 1L) {
         DbError.raise(68, "getSubString");
      }

      if(length == 0) {
         return new String();
      } else {
         // The buffer is filled through getCharsInto and only the chars actually read are kept, so
         // a range past the end yields a shorter string. A read count of zero or less gives an
         // empty string.
         char[] chars = new char[length];
         int read = this.getCharsInto(pos, length, chars);
         return read > 0?new String(chars, 0, read):new String();
      }
   }
   
  /**
   * For multi-byte character sets, divides 32512 by the protocol's char width times the
   * conversion's char size; e.g. width 2 and size 3 give 32512 / 6 = 5418 chars. Single-byte sets
   * get 32512. Reads the connection field directly, so a connection must already be set.
   */
  private int computeChunkSize()
    throws SQLException
  {
    DBConversion dbconversion = connection.conversion;
    boolean multiByte = DBConversion.isMultiByteCharSet(dbconversion.getEffectiveCharSet());
    int charSize = dbconversion.getCharSize();
    if(multiByte)
      return 32512 / (connection.protocol.getCharWidth() * charSize);
    return 32512; 
  }
  
  /**
   * Computed once and cached: 4000 divided by the char width when the version is at least 8100,
   * otherwise 2000 divided by it; e.g. width 2 at the higher version gives 2000. The version is
   * narrowed to short before the comparison.
   */
  private int getMaxWriteChars()
    throws SQLException
  { 
    if(maxWriteChars == 0)
    {
      short serverVersion = (short) connection.protocol.getVersion();
      int charWidth = connection.protocol.getCharWidth();
      if(serverVersion >= 8100)
        maxWriteChars = 4000 / charWidth;        
      else
        maxWriteChars = 2000 / charWidth;
    }
    return maxWriteChars;
  }

  
  public boolean canConvertTo(Class type)
  {
    String s = type.getName();
    String s1 = "java.io.InputStream";
    String s2 = "java.io.Reader";
    // Only the exact names java.io.InputStream and java.io.Reader match, so subclasses of them are
    // refused.
    return s.compareTo(s1) == 0 || s.compareTo(s2) == 0;
  }
   
  public long length()
              throws SQLException
  {
    // Asks the protocol on every call; unlike getCachedLength, nothing is cached.
    return getConnection().protocol.clobSize(this);
  }  
  
  public Object newArray(int size) {
    return new ClobLocator[size];
  }
  
  public long fetchChunkSize() throws SQLException {
    long chunkSize = 0L;
    LobCallableStatement statement = null;
    try
    {
      // Runs dbms_lob.getchunksize on the server. Error code 6550 falls back to CHUNK_SIZE; any
      // other SQLException propagates after the finally block closes the statement.
      statement = (LobCallableStatement) getConnection().prepareCall("begin ? := dbms_lob.getchunksize(?); end;");
      statement.registerOutParameter(1, 2);
      statement.setLocator(2, this);
      statement.execute();
      chunkSize = statement.getLong(1);
    }
    catch(SQLException sqlexception)
    {
      if(sqlexception.getErrorCode() == 6550) {
          chunkSize = CHUNK_SIZE;
      }
      else {
          throw sqlexception;
      }
    } finally {
      statement.close(); 
      statement = null;
    }
    return chunkSize;
  
  }
  
    /**
     * Returns the 1-based position of pattern at or after start, or 0 when no match is found. A
     * pattern that fits in computeChunkSize chars is found with one dbms_lob.instr call. A longer
     * one is split: its first chunk is found, then each later chunk must be found exactly where
     * the previous one ended.
     */
    public long findChars(char[] pattern, long start) throws SQLException {
       int patternPos = 0;
       long result;
       if(pattern != null && start > 0L) {
          long patternLength = (long)pattern.length;
          long lobLength = this.length();
          // Rejects cases with no room for a match before any search; e.g. lobLength 10 and start
          // 8 leave 3 chars, so a 4-char pattern returns 0.
          if(patternLength != 0L && patternLength <= lobLength - start + 1L && start <= lobLength) {
             if(patternLength <= (long)this.computeChunkSize()) {
                LobCallableStatement statement = null;

                long found;
                try {
                   statement = (LobCallableStatement)this.getConnection().prepareCall("begin ? := dbms_lob.instr(?, ?, ?); end;");
                   statement.registerOutParameter(1, 2);
                   statement.setLocator(2, this);
                   statement.setString(3, new String(pattern));
                   statement.setLong(4, start);
                   statement.execute();
                   found = statement.getLong(1);
                } finally {
                   statement.close();
                   statement = null;
                }

                return found;
             } else {
                // a pattern longer than one chunk is matched chunk by chunk
                result = 0L;
                long searchPos = start;
                int done = 0;
                long match = 0L;

                while(done == 0) {
                   if(patternLength > lobLength - searchPos + 1L) {
                      result = 0L;
                      break;
                   }

                   patternPos = 0;
                   // patternPos is reset to 0 each round, so this is always the pattern's prefix,
                   // and the recursive call takes the single-call path.
                   char[] part = new char[(int)Math.min((long)this.computeChunkSize(), (long)pattern.length - (long)patternPos)];
                   System.arraycopy(pattern, patternPos, part, 0, part.length);
                   match = this.findChars(part, searchPos);
                   if(match == 0L) {
                      result = 0L;
                      break;
                   }

                   result = match;
                   patternPos += part.length;
                   // The next chunk must begin right after this match for the whole pattern to
                   // line up.
                   searchPos = match + (long)part.length;
                   boolean matching = true;

                   while(matching) {
                      part = new char[(int)Math.min((long)this.computeChunkSize(), (long)pattern.length - (long)patternPos)];
                      System.arraycopy(pattern, patternPos, part, 0, part.length);
                      long next = this.findChars(part, searchPos);
                      // Found exactly at searchPos means this chunk continues the match. Once
                      // patternPos reaches the pattern length, the first chunk's position stays as
                      // the result.
                      if(next == searchPos) {
                         patternPos += part.length;
                         searchPos += (long)part.length;
                         if(patternPos == pattern.length) {
                            matching = false;
                            done = 1;
                         }
                      } else if(next == 0L) {
                         result = 0L;
                         matching = false;
                         done = 1;
                      } else {
                         // Found later means the outer search restarts where the full pattern
                         // would have to begin for that chunk to line up; e.g. chunk 5, first
                         // chunk at 10, second found at 22 instead of 15, so the search resumes at
                         // 22 - 5 = 17.
                         searchPos = next - (long)patternPos;
                         matching = false;
                      }
                   }
                }

                return result;
             }
          }

          result = 0L;
       } else {
          result = 0L;
       }

       return result;
    }

 

  /**
   * Runs the same search as findChars, but the pattern is the other CLOB's text, read from it with
   * getCharsInto one chunk at a time. A pattern that fits in one chunk is read whole and handed to
   * findChars. A null clob or a pos of zero or below gives 0.
   */
  public long findLob(ClobLocator clob, long pos) throws SQLException{
    int patternPos = 0;
    long result;
    if(clob == null || pos <= 0) {
      result = 0L;
    } else {
      long patternLength = clob.length();
      long lobLength = this.length();
      if(patternLength != 0L && patternLength <= lobLength - pos + 1L && pos <= lobLength) {
         if(patternLength <= (long)this.computeChunkSize()) {
            char[] chars = new char[(int)patternLength];
            clob.getCharsInto(1L, (int)patternLength, chars);
            return this.findChars(chars, pos);
         } else {
            // a pattern longer than one chunk is matched chunk by chunk
            result = 0L;
            long searchPos = pos;
            boolean done = false;
            long match = 0L;

            while(done == false) {
               if(patternLength > lobLength - searchPos + 1L) {
                  result = 0L;
                  break;
               }

               patternPos = 0;
               char[] part = new char[(int)Math.min((long)this.computeChunkSize(), patternLength - (long)patternPos)];
               // The other CLOB is read 1-based, so offset patternPos maps to position patternPos + 1.
               clob.getCharsInto((long)patternPos + 1L, part.length, part);
               match = this.findChars(part, searchPos);
               if(match == 0L) {
                  result = 0L;
                  break;
               }

               result = match;
               patternPos += part.length;
               searchPos = match + (long)part.length;
               boolean matching = true;

               while(matching) {
                  part = new char[(int)Math.min((long)this.computeChunkSize(), patternLength - (long)patternPos)];
                  // Reads the other CLOB's next chunk, starting after the chars already matched.
                  clob.getCharsInto((long)patternPos + 1L, part.length, part);
                  long next = this.findChars(part, searchPos);
                  if(next == searchPos) {
                     patternPos += part.length;
                     searchPos += (long)part.length;
                     if((long)patternPos == patternLength) {
                        matching = false;
                        done = true;
                     }
                  } else if(next == 0L) {
                     result = 0L;
                     matching = false;
                     done = true;
                  } else {
                     // Restarts the search so the already matched chars line up before the later
                     // find, as in findChars.
                     searchPos = next - (long)patternPos;
                     matching = false;
                  }
               }
            }

            return result;
         }
      } else {
         result = 0L;
      }
   }

   return result;
  }

    public long fetchLength() throws SQLException {
       LobCallableStatement statement = null;

       try {
          // Queries dbms_lob.getLength on each call through a statement instead of the protocol
          // object, and leaves cachedLength untouched.
          statement = (LobCallableStatement)this.getConnection().prepareCall("begin ? := dbms_lob.getLength(?); end;");
          statement.registerOutParameter(1, 2);
          statement.setLocator(2, this);
          statement.execute();
          return statement.getLong(1);
       } finally {
          statement.close();
          statement = null;
       }
    }




  /**
   * Reads amount chars from the 1-based offset into buffer through repeated dbms_lob.read calls.
   * Parameter 2 carries the requested count in and the count actually read out. Parameter 4
   * returns the bytes, which are decoded into charBuffer and then copied to buffer at the running
   * count. Returns the number of chars copied.
   */
  public long readFromServer(long offset, long amount, char[] buffer) throws SQLException{

    boolean multiByte = false;
    LobCallableStatement readCall = null;
    int count = 0;
    int scaleFactor = 1;

    try {
      multiByte = DBConversion.isMultiByteCharSet(getConnection().conversion.getEffectiveCharSet());
      if(multiByte) {
        scaleFactor = connection.protocol.getReadMultiplier();
      }
      readCall = (LobCallableStatement) getConnection().prepareCall("begin dbms_lob.read(?, ?, ?, ?); end;");   
      int totalRead = 0;
      int bytesRead = 0;
      byte[] byteBuffer = null;
      char[] charBuffer = new char[BUFFER_SIZE];
      readCall.setLocator(1, this);
      readCall.registerOutParameter(2, 2);
      readCall.registerOutParameter(4, 12);
      for (; count < amount; ) {
        // Caps each request by the multiplier; e.g. a multiplier of 4 limits each call to 32512 /
        // 4 = 8128 chars.
        readCall.setInt(2, (int)Math.min(amount - count, (long)(BUFFER_SIZE / scaleFactor)));
        readCall.setInt(3, (int)offset + count);
        readCall.execute();
        totalRead = readCall.getInt(2);
        byteBuffer = readCall.getBytes(4);
        bytesRead = getConnection().conversion.charBytesToJavaChars(byteBuffer, byteBuffer.length, charBuffer);
        // Decoded chars must match the server's reported count; any mismatch is passed to
        // DbError.raise with code 37.
        if(bytesRead != totalRead)
        {
          DbError.raise(37, null);
        }
        System.arraycopy(charBuffer, 0, buffer, count, totalRead);
        count += totalRead;
        
      }
    } catch (SQLException sqlexception) {
     if(sqlexception.getErrorCode() == 1403) // error 1403 ends the read; the count so far is returned
      {} else
      {
        throw sqlexception;
      }
    } finally {
      readCall.close(); 
      readCall = null;
    }
    return count;
  }

  /**
   * Writes chars at the 1-based offset through dbms_lob.write and returns the count written;
   * totalBytes counts chars, not bytes. Parameter 1 is the locator both in and out, and the
   * returned locator is stored back with setBytes after every call.
   */
  public long writeChars(long offset, char[] chars)
                         throws SQLException
  {
    LobCallableStatement writeCall = null;
    int charLength = chars.length;
    int totalBytes = 0;
    int lobLength = 0;
    try {
      DBConversion conversion = getConnection().conversion;
      boolean multibyte = DBConversion.isMultiByteCharSet(conversion.getEffectiveCharSet());  

      writeCall = (LobCallableStatement) getConnection().prepareCall("begin dbms_lob.write (?, ?, ?, ?); end;");
      writeCall.registerOutParameter(1, 2005);
      if(!multibyte)
      {      
        String truncStr;
        for(; totalBytes < charLength; totalBytes += lobLength)
        {
          writeCall.setLocator(1, this);
          writeCall.setInt(3, (int)offset + totalBytes);
          // Each single-byte call sends at most 32512 chars and at most getMaxWriteChars chars;
          // e.g. a limit of 4000 splits 9000 chars into 4000, 4000 and 1000.
          lobLength = Math.min(charLength - totalBytes, 32512);
          lobLength = Math.min(lobLength, getMaxWriteChars());
          truncStr = new String(chars, totalBytes, lobLength);
          writeCall.setInt(2, lobLength);
          writeCall.setString(4, truncStr);
          writeCall.execute();
          setBytes(writeCall.getOutDatum(1).toBytes());
        }
      } else
      {
        // chars are converted to bytes and sent in batches of at most maxBytes bytes
        int maxBytes = BUFFER_SIZE / connection.protocol.getCharWidth();
        int charSize = conversion.getCharSize();
        // maxLen is how many chars fit in maxBytes at charSize bytes each, capped by the input
        // length. After the first piece of a batch, pieces are a third of maxLen.
        int maxLen = Math.min(maxBytes / charSize, charLength);
        int thirdMax = maxLen / 3;
        int firstLen = 100;
        byte[] bytes = new byte[maxLen * charSize];
        char[] chunkChars = new char[maxLen];
        int charsConsumed = 0;
        int totalChars = 0;
        int curLen = 0;
        int batchByteCount = 0;
        while(totalBytes < charLength)
        {
          writeCall.setLocator(1, this);
          writeCall.setInt(3, (int)offset + totalBytes);
          batchByteCount = 0;
          totalChars = 0;
          boolean batchDone = false;
          ByteArrayOutputStream batchBuffer = new ByteArrayOutputStream();
          boolean firstChunk = true;
          byte[] batchData;
          while(!batchDone) 
          {
            // Bytes converted in the last round that did not fit the previous batch start this
            // one, with their char count still in lobLength.
            if(curLen != 0)
            {
              firstChunk = false;
              batchBuffer.write(bytes, 0, curLen);
              batchByteCount += curLen;
              curLen = 0;
              totalChars += lobLength;
              lobLength = 0;
            }
            if(firstChunk)
            {
              lobLength = Math.min(maxLen, charLength - charsConsumed);
              firstChunk = false;
            } else
            {
              lobLength = Math.min(thirdMax, charLength - charsConsumed);
              // A third-size piece is kept if its worst-case bytes still fit the batch or it is at
              // most firstLen chars; otherwise it shrinks to firstLen chars.
              if(lobLength * charSize + batchByteCount <= maxBytes || lobLength <= firstLen)
              {
              } else
              {
                lobLength = firstLen;
              }
            }
            if(lobLength <= 0)
            {
              batchDone = true;
            } else
            {
              for(int i = 0; i < lobLength; i++)
                chunkChars[i] = chars[charsConsumed + i];

              charsConsumed += lobLength;
              curLen = conversion.javaCharsToCharBytes(chunkChars, lobLength, bytes);
              // A piece whose bytes would overflow the batch ends it and stays in bytes and
              // curLen, to be carried into the next batch.
              if(batchByteCount + curLen <= maxBytes)
              {
                batchBuffer.write(bytes, 0, curLen);
                totalChars += lobLength;
                batchByteCount += curLen;
                curLen = 0;
                lobLength = 0;
                if(batchByteCount == maxBytes)
                {
                  batchDone = true;
                }
              } else
              {
                batchDone = true;                
              }
            }
          }
          // A batch is written only when it gathered chars, and the offset then advances by chars.
          // A batch with no chars while input remains is passed to DbError.raiseNoProgress.
          if(totalChars > 0)
          {
            batchData = batchBuffer.toByteArray();
            writeCall.setInt(2, totalChars);
            writeCall.setBytesInBind(4, batchData, 1);
            writeCall.execute();
            totalBytes += totalChars;
            setBytes(writeCall.getOutDatum(1).toBytes());
          } else
          if(totalBytes < charLength)
            DbError.raiseNoProgress(1);
        }
      }
     
    }
    finally
    {
    
      if(writeCall != null)
      {
        writeCall.close(); 
        writeCall = null;
      }
    }
    return totalBytes; 
   }

  public long position(String pattern, long start) throws SQLException {
    // A start below 1 is passed to DbError.raise with code 68. A null or empty pattern, or a
    // protocol result of 0, returns -1; otherwise the 1-based position is returned.
    if(start < 1L) {
       DbError.raise(68, "position()");
    }

    if(pattern != null && pattern.length() != 0) {
       long found = this.getConnection().protocol.findCharsRemote(this, pattern.toCharArray(), start);
       return found == 0L?-1L:found;
    } else {
       return -1L;
    }
  }

  public long position(Clob clob, long pos) throws SQLException{
    if(pos < 1L) {
       DbError.raise(68, "position");
    }

    if(clob == null) {
       return -1L;
    } else {
       // The Clob argument is cast to ClobLocator, so another Clob implementation throws
       // ClassCastException; a result of 0 becomes -1.
       long found = this.getConnection().protocol.findLobRemote(this, (ClobLocator)clob, pos);
       return found == 0L?-1L:found;
    }
  }

  public int putChars2(long pos, char[] chars) throws SQLException{
    if(pos < 1L)
    {
      DbError.raise(68, "putChars()");
    }
    if(chars == null || chars.length < 0)
    {
      return 0;
    } else
    {
      // Writes through the protocol at the 1-based pos and narrows the written count to int.
      long count = getConnection().protocol.writeClobAt(this, pos, chars);
      return (int) count;
    } 
  }

  public int setString(long pos, String str) throws SQLException{
    if(pos < 1L)
    {
      DbError.raise(68, "putString()");
    }
    // A null or empty string returns 0 without a server call.
    if(str == null || str.length() == 0)
    {
      return 0;
    } else
    {
      return putChars2(pos, str.toCharArray());
    }
  }

  /**
   * Replaces the held locator bytes; writeChars uses this to keep the locator the server returned.
   */
  public void setBytes(byte[] bytes) {
      this.setRawBytes(bytes);
   }
    public Object getLocator() throws SQLException {
        return this;
    }
}
