/*
 * Wraps the raw locator bytes of a server-side binary file and offers them as streams, byte
 * ranges, file metadata and searches. Reads, sizes and positions go through getConnection(), which
 * fills the connection field from the default connection when it is null. The PL/SQL-based methods
 * use the field directly instead. openFile and closeFile store the locator returned by the server
 * through setBytes, so later calls carry the updated state. indexOfBytes and indexOfLob split long
 * patterns into chunks of at most CHUNK_SIZE bytes, and each chunk is located with one
 * dbms_lob.instr call.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Locator for a BFILE value. Reads, length and position queries go through the connection's
 * the protocol. The file operations and the chunked searches run PL/SQL blocks on the connection
 * field directly, so that field must be set before they are called.
 */
public class BfileLocator extends Datum {

    /**
     * Largest pattern piece that indexOfBytes sends to dbms_lob.instr in one call; patterns up to
     * this size skip the chunk loop entirely.
     */
    public static final int CHUNK_SIZE = 32512;
    /**
     * Largest number of bytes requested per dbms_lob.read call in read(); a longer request is
     * split into several calls.
     */
    public static final int CHUNK_LIMIT = 32512;

    /**
     * Buffer size handed to each BfileInputStream created by openStream, kept equal to CHUNK_SIZE.
     */
    public final static int BUFFER_SIZE = CHUNK_SIZE;

    /**
     * Only getConnection() fills this in lazily; the PL/SQL-based methods read it as is.
     */
    public DbConnection connection;
    
  /**
   * Leaves connection null, so the protocol-based methods fall back to the default connection on
   * first use, while the PL/SQL-based methods need the field set first.
   */
  public BfileLocator() { }

    public BfileLocator(DbConnection dbConnection) throws SQLException {
	this(dbConnection, null);
    }

    /**
     * A null connection raises error 8 here instead of deferring to the default connection.
     */
    public BfileLocator(DbConnection dbConnection, byte[] bytes) throws SQLException {
	super(bytes);
	if(dbConnection != null)
	    connection = dbConnection;
	else
	    DbError.raiseError(8, "Connection is null");
	    
    }
    
    public InputStream getBinaryStream() throws SQLException {
	// Wraps the same stream that getStream returns with the connection's conversion, passing the
	// constant 2 through unchanged.
	return new ConvertingInputStream(getConnection().conversion, openStream(), 2);
    }

    /**
     * Returns the raw bytes without any conversion, unlike getBinaryStream and getCharacterStream.
     */
    public InputStream getStream() throws SQLException {
	return openStream();
    }
    
    public Reader getCharacterStream() throws SQLException {
	// Wraps the raw stream in a reader using the connection's conversion, passing the constant 8
	// through unchanged.
	return new CharBytesReader(getConnection().conversion, openStream(), 8);
    }
    
    		/*
    		 * Frees this locator through the connection's LOB accessor.
    		 */

    		public void free() throws SQLException
    		{
    		    getConnection().protocol.freeLob(this);
    		}

    		/*
    		 * A convenience method to check if this is a temporary lob  
    		 */

    		public boolean isTemporary() throws SQLException
    		{
    		    return getConnection().protocol.isLobTemporary(this);
    		}

    		/*
    		 * Create a stream over this BFILE, and return it 
    		 */

    		public  InputStream openStream() throws SQLException {
    		    return new BfileInputStream(this,
    				       BUFFER_SIZE);
    		}
    		
    		/**
    		 * x below 1 or a negative y raises error 68, and y of 0 returns an empty array without
    		 * a server call. When fewer bytes come back than asked, the result is a copy of
    		 * exactly that size. Example: asking for 100 bytes when readBytesInto reports 40
    		 * yields a 40-byte array.
    		 */
    		public byte[] getBytes2(long x, int y) throws SQLException
    		{
    		    if (x < 1 || y < 0)
    		      DbError.raiseError(68, null);
    		    
    		    if (y == 0)
    			return new byte[0];
    		    
    		    byte tempArray[] = new byte[y];
    		    
    		    // Read the Bytes into the Temporary array
    		    int valueBytes = readBytesInto(x, y, tempArray);
    		    
    		    // If something was read, return the bytes in correct sized array;
    		    // else return an empty array
    		    if(valueBytes > 0)
    		    {
    			// If exactly the amount of bytes required are read in , just return the same array
    			if(valueBytes == y)
    			    return tempArray;
    			else
    			{
    			    byte intermediaryArray[] = new byte[valueBytes];
    			    System.arraycopy(tempArray, 0, intermediaryArray, 0, valueBytes);
    			    return intermediaryArray;
    			}
    		    }
    		    // A count of zero or less from readBytesInto ends here as an empty array.
    		    return new byte[0];
    		}
    		
    		/**
    		 * Validates the arguments and then lets the protocol fill tempArray from the 1-based
    		 * offset. The count it returns is cast to int.
    		 */
    		public int readBytesInto( long bfile_offset , int filetoBufferLength, byte tempArray[])
    		throws SQLException
    {
	if (bfile_offset < 1 || filetoBufferLength < 0 || tempArray == null)
	    DbError.raiseError(68,"getBytes()");
	
	if(filetoBufferLength == 0)
	    return 0;
	
	return (int)getConnection().protocol.readBytes(this, bfile_offset, filetoBufferLength, tempArray);
    }
    		
    		/**
    		 * Binds lazily to the default connection from ConnectionFactory and caches it in the
    		 * field. From then on the PL/SQL-based methods can use the field as well.
    		 */
    		public DbConnection getConnection() throws SQLException
    {
	if(connection == null)
	    connection = (DbConnection) (new ConnectionFactory()).defaultConnection();

	return connection;
    }
    
    		/**
    		 * Asks the protocol for the LOB name; getFileInfo asks it for the directory.
    		 */
    		public String getLocatorInfo() throws SQLException {
    		    return (getConnection().protocol.getLobName(this));
    		}
    		
    		public byte[] toByteArray()
    		{
    		   return getRawBytes();
    		}
    		public String getFileInfo() throws SQLException {
    		    return (getConnection().protocol.getLobDirectory(this));
    		}
    		
    		
    		/**
    		 * Compares class names exactly, so subclasses of InputStream or Reader return false.
    		 */
    		public boolean isStreamType(Class class1)
    		{
    		   String s = class1.getName();
    		   return s.compareTo("java.io.InputStream") == 0 || s.compareTo("java.io.Reader") == 0;
    		}
    		
    		public boolean isValid() throws SQLException
    		{
    		   return getConnection().protocol.isValid(this);
    		}
    	
    		/*
    		 * returns the length of this object 
    		 */

    		public long length() throws SQLException
    		{
    		return getConnection().protocol.lobSize(this);
    		}
    		
    		public Object createArray(int i)
    		{
    		   // Builds a typed array of i elements, all null.
    		   return new BfileLocator[i];
    		}
    		
    		public void releaseLob() throws SQLException
    		{
    		   // Closes through the protocol, unlike closeFile, which runs dbms_lob.fileclose.
    		   getConnection().protocol.closeLob(this);
    		}
    		
    		public void closeFile() throws SQLException
    		{
    	   	    LobCallableStatement lobcallablestatement = null;
                    try {
        	       // Uses the connection field directly, so a locator built with the no-argument
        	       // constructor needs getConnection() or an assignment before this call.
        	       lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.fileclose (?); end;");
        	       lobcallablestatement.setBfile(1, this);
                       // The BFILE is both input and output here, so the locator changed by the
                       // server can be read back; openFile registers the same type code.
                       lobcallablestatement.registerOutParameter(1, -13);
                       lobcallablestatement.execute();
                       // Replaces the raw bytes, so this object carries the server's view of the
                       // file as closed.
                       setBytes(lobcallablestatement.getBfile(1).toByteArray());
        	    } finally {
        		lobcallablestatement.close();
        		lobcallablestatement = null;
        	    }	
    		}
    		
    		public boolean fileExists() throws SQLException
    		{
    		 LobCallableStatement lobcallablestatement = null;
    		 try
    		 {
    			 lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin ? := dbms_lob.fileExists(?); end; ");
    			 // Type code 2 is NUMERIC in java.sql.Types; the numeric result is then read back
    			 // as a boolean.
    			 lobcallablestatement.registerOutParameter(1, 2);
    			 lobcallablestatement.setBfile(2, this);
    			 lobcallablestatement.execute();
    			 return lobcallablestatement.getBoolean(1);
    		 }
    		 finally
    		 {
    			 lobcallablestatement.close();
    			 lobcallablestatement = null;
    		 }
    		}
    		
    		public String getFileDirectory() throws SQLException
    		{
    		   LobCallableStatement lobcallablestatement = null;
    		    try
    		    {
    		      lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.fileGetName(?, ?, ?); end; ");
    		      lobcallablestatement.setBfile(1, this);
    		      // Type 12 is VARCHAR. Parameter 2 receives the directory and parameter 3 the
    		      // file name, so getFileName differs only in which of the two it returns.
    		      lobcallablestatement.registerOutParameter(2, 12);
    		      lobcallablestatement.registerOutParameter(3, 12);
    		      lobcallablestatement.execute();
    		      return lobcallablestatement.getString(2);
    		    }
    		    finally
    		    {
    		      lobcallablestatement.close();
    		      lobcallablestatement = null;
    		    }
    		}
    		
    		public String getFileName() throws SQLException
    		{
    		   LobCallableStatement lobcallablestatement = null;
    		    try
    		    {
    		      lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.fileGetName(?, ?, ?); end; ");
    		      lobcallablestatement.setBfile(1, this);
    		      lobcallablestatement.registerOutParameter(2, 12);
    		      lobcallablestatement.registerOutParameter(3, 12);
    		      lobcallablestatement.execute();
    		      // Returns the file name from the third parameter of the same
    		      // dbms_lob.fileGetName call.
    		      return lobcallablestatement.getString(3);
    		    }
    		    finally
    		    {
    		      lobcallablestatement.close();
    		      lobcallablestatement = null;
    		    } 
    		}
    		
    		public boolean fileIsOpen() throws SQLException
    		{
    		  LobCallableStatement lobcallablestatement = null;
    		 try
    		 {
    			 lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin ? := dbms_lob.fileIsOpen(?); end; ");
    			 // Registers parameter 1 as NUMERIC, as in fileExists, and reads it back as a
    			 // boolean.
    			 lobcallablestatement.registerOutParameter(1, 2);
    			 lobcallablestatement.setBfile(2, this);
    			 lobcallablestatement.execute();
    			 return lobcallablestatement.getBoolean(1);
    		 }
    		 finally
    		 {
    			 lobcallablestatement.close();
    			 lobcallablestatement = null;
    		 }   
    		}
    		
    		public void openFile() throws SQLException
    		{
    		   LobCallableStatement lobcallablestatement = null;
    		    try
    		    {
    		      lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.fileopen (?, ?); end;");
    		      lobcallablestatement.setBfile(1, this);
    		      lobcallablestatement.setInt(2, 0);
    		      lobcallablestatement.registerOutParameter(1, -13);
    		      lobcallablestatement.execute();
    		      // Stores the locator returned by fileopen, so later reads through this object
    		      // use the opened state.
    		      setBytes(lobcallablestatement.getBfile(1).toByteArray());
    		    }
    		    finally
    		    {
    		      lobcallablestatement.close();
    		      lobcallablestatement = null;
    		    }
    		}
    		
    		/**
    		 * Returns the 1-based position of the first match at or after start, or 0. With a 10-byte
    		 * file and start = 8 only 3 bytes remain, so a 4-byte pattern returns 0 without a server
    		 * call.
    		 */
    		public long indexOfBytes(byte pattern[], long start)
    		throws SQLException
    		{
    		    // A null pattern or a start of 0 or less returns 0 rather than raising an error,
    		    // unlike position2.
    		    if(pattern == null || start <= 0)
    			return 0;
    		    long patternLength = pattern.length;
    		    long lobLength = length();
    		    if(patternLength == 0 || patternLength > (lobLength - start + 1) || start > lobLength)
    			return 0;
    		    // Patterns that fit in one chunk take this single dbms_lob.instr call, and every
    		    // recursive call from the chunk loop below lands here.
    		    if(patternLength <= CHUNK_SIZE)
    		{
    		    	    LobCallableStatement lobcallablestatement = null;
    		            try
    		            {
    		              lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin ? := dbms_lob.instr(?, ?, ?); end;");
    		              lobcallablestatement.registerOutParameter(1, 2);
    		              lobcallablestatement.setBfile(2, this);
    		              lobcallablestatement.setBytes(3, pattern);
    		              lobcallablestatement.setLong(4, start);
    		              lobcallablestatement.execute();
    		              return lobcallablestatement.getLong(1);
    		            }
    		            finally
    		            {
    		              lobcallablestatement.close();
    		              lobcallablestatement = null;
    		            }
    		 }
    		
    		    // Longer patterns are matched chunk by chunk; on a mismatch the search restarts with the first chunk
    		    int j = 0;
    		    // startOffset is where the whole pattern is assumed to begin; matchOffset keeps the
    		    // position of the first chunk, which is the answer once every chunk lines up. A
    		    // 70000-byte pattern splits into chunks of 32512, 32512 and 4976 bytes.
    		    long startOffset = start;
    		    boolean innerDone = false;
    		    boolean allMatched = false;
    		    long matchOffset = 0;
    		    do
    		    {
    		        if (allMatched)
    		            break;
    		        // Gives up once the file from startOffset onward is shorter than the whole
    		        // pattern.
    		        if (patternLength > lobLength - startOffset + 1)
    		            return 0;
    		        j = 0;
    		        byte firstChunk[] = new byte[(int)Math.min(CHUNK_SIZE, patternLength - j)];
    		        System.arraycopy(pattern, j, firstChunk, 0, firstChunk.length);
    		        // The first chunk may match anywhere at or after startOffset.
    		        long foundOffset = indexOfBytes(firstChunk, startOffset);
    		        if (foundOffset == 0)
    		            return 0;
    		        matchOffset = foundOffset;
    		        startOffset = foundOffset;
    		        int i = j + firstChunk.length;
    		        // startOffset now points just past the first chunk, which is where the second
    		        // chunk must begin.
    		        startOffset = startOffset + firstChunk.length;
    		        innerDone = false;
    		        do
    		        {
    		            if (innerDone)
    		                break;
    		            byte nextChunk[] = new byte[(int)Math.min(CHUNK_SIZE, patternLength - i)];
    		            System.arraycopy(pattern, i, nextChunk, 0, nextChunk.length);
    		            foundOffset = indexOfBytes(nextChunk, startOffset);
    		            // A later chunk counts only if it begins exactly where the previous one
    		            // ended.
    		            if (foundOffset == startOffset)
    		            {
    		                i += nextChunk.length;
    		                startOffset += nextChunk.length;
    		                if (i == patternLength)
    		                {
    		                    innerDone = true;
    		                    allMatched = true;
    		                }
    		                continue;
    		            }
    		            if (foundOffset == 0)
    		                return 0;
    		            // Steps back by the i bytes already matched, so the next pass tests a
    		            // whole-pattern start there. Because foundOffset lies past startOffset,
    		            // the new start also lies past the previous first-chunk match, and the
    		            // search keeps moving forward. Example: chunk two found at 40000 with i =
    		            // 32512 restarts the search at 7488.
    		            startOffset = foundOffset - i;
    		            innerDone = true;
    		        } while (true);
    		    } while (true);
    		    // matchOffset is the 1-based position of the first chunk of the complete match.
    		    return matchOffset;
    		}
    		
    		/**
    		 * Runs the same chunked search as indexOfBytes, but reads the pattern from another
    		 * BFILE with readBytesInto, one chunk at a time. A long pattern is therefore never
    		 * held in memory whole.
    		 */
    		public long indexOfLob(BfileLocator bfilelocator, long start)
    		throws SQLException
    		{
    		    if(bfilelocator == null || start <= 0)
    			return 0L;
    		    long patternLength = bfilelocator.length();
    		    long lobLength = length();
    		    if(patternLength == 0L || patternLength > (lobLength - start + 1) || start > lobLength)
    			return 0L;
    		    if(patternLength <= 32512)
    		    {
    			byte pattern[] = new byte[(int) patternLength];
    			// A short pattern is read whole and handed to indexOfBytes.
    			bfilelocator.readBytesInto(1, (int) patternLength, pattern);
    			return indexOfBytes(pattern, start);
    		    }
    		    int k = 0;
    		    long startOffset = start;
    		    boolean innerDone = false;
    		    boolean allMatched = false;
    		    long matchOffset = 0L;
    		    do
    		    {
    			if(allMatched)
    			    break;
    			if(patternLength > (lobLength - startOffset + 1))
    			{
    			    return 0L;
    			} else
    			{
    			    k = 0;
    			    byte firstChunk[] = new byte[(int) Math.min(32512, patternLength - k)];
    			    // Pattern offsets in the other file are 1-based, hence k + 1.
    			    bfilelocator.readBytesInto(k + 1, firstChunk.length, firstChunk);
    			    long foundOffset = indexOfBytes(firstChunk, startOffset);
    			    if(foundOffset == 0L)
    			    {
    				return 0L;
    			    }
    			    matchOffset = foundOffset;
    			    startOffset = foundOffset;
    			    int j = k + firstChunk.length;
    			    startOffset += firstChunk.length;
    			    innerDone = false;
    			    do
    			    {
    				if(innerDone)
    				    break;
    				byte nextChunk[] = new byte[(int) Math.min(32512, patternLength - j)];
    				bfilelocator.readBytesInto(j + 1, nextChunk.length, nextChunk);
    				foundOffset = indexOfBytes(nextChunk, startOffset);
    				if(foundOffset == startOffset)
    				{
    				    j += nextChunk.length;
    				    startOffset += nextChunk.length;
    				    if(j == patternLength)
    				    {
    					innerDone = true;
    					allMatched = true;
    				    }
    				} else
    				if(foundOffset == 0L)
    				{
    				    return 0L;
    				} else
    				{
    				    // Applies the same restart rule as indexOfBytes, stepping back by the j
    				    // bytes already matched.
    				    startOffset = foundOffset - j;
    				    innerDone = true;
    				}
    			    } while(true);
    			}
    		    } while(true);
    		    return matchOffset;
    		}
    		
    		/**
    		 * Asks the server through dbms_lob.getLength rather than through the protocol's lobSize().
    		 */
    		public long queryLength() throws SQLException
    		{
    		    LobCallableStatement lobcallablestatement = null;
    		            try
    		            {
    		              // Uses the connection field directly, like the other PL/SQL-based
    		              // methods.
    		              lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin ? := dbms_lob.getLength (?); end;");
    		              lobcallablestatement.registerOutParameter(1, 2);
    		              lobcallablestatement.setBfile(2, this);
    		              lobcallablestatement.execute();
    		              return lobcallablestatement.getLong(1);
    		            }
    		            finally
    		            {
    		              lobcallablestatement.close();
    		              lobcallablestatement = null;
    		            }
    		}
    		
    		/**
    		 * Copies length bytes from 1-based offset start into buffer, at most CHUNK_LIMIT per call, and
    		 * returns how many were copied; reaching the end of the file stops early with the
    		 * count so far.
    		 */
    		public long read(long start, long length, byte buffer[]) throws SQLException
    		{
    		    LobCallableStatement lobcallablestatement = null;
    		    int j = 0;
    		        try
    		        {
    		          lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.read (?, ?, ?, ?); end;");
    		          int n = 0;
    		          byte chunk[] = null;
    		          lobcallablestatement.setBfile(1, this);
    		          // Parameter 2 carries the requested amount in and the amount actually read
    		          // out. Parameter 4 receives the bytes as VARBINARY, type code -3.
    		          lobcallablestatement.registerOutParameter(2, 2);
    		          lobcallablestatement.registerOutParameter(4, -3);
    		          for(; j < length; j+=n)
    		            {
    		              // Each call asks for at most CHUNK_LIMIT of the remaining bytes.
    		              // Example: a length of 70000 asks for 32512, 32512 and then 4976 when
    		              // every call returns what it asked.
    		              lobcallablestatement.setInt(2, Math.min((int)length-j, CHUNK_LIMIT));
    		              // start + j is the 1-based file offset of this chunk.
    		              lobcallablestatement.setInt(3, (int)(start + j));
    		              lobcallablestatement.execute();
    		              n = lobcallablestatement.getInt(2);
    		              chunk = lobcallablestatement.getBytes(4);
    		              // Copies to buffer at offset j, so buffer must hold at least length
    		              // bytes or arraycopy throws.
    		              System.arraycopy(chunk, 0, buffer, j, n);
    		          }
    		        }
    		        catch (SQLException sqlexception)
    		        {
    		          // error 1403 (no data found) ends the read
    		          if(sqlexception.getErrorCode() != 1403)
    		            throw sqlexception;
    		        }
    		        finally
    		        {
    		          lobcallablestatement.close();
    		          lobcallablestatement = null;
    		        }
    		      // j counts the bytes copied, even when the no-data error cut the loop short.
    		      return j;
    		}
    		
    		
    			    		
    		/**
    		 * start below 1 raises error 68. A null pattern and a result of 0 are both reported as -1,
    		 * unlike indexOfLob, which uses 0.
    		 */
    		public long position3(BfileLocator bfilelocator, long start) throws SQLException {
    		    if (start < 1)
    			DbError.raiseError(68, "position()");
    		    if (bfilelocator == null)
    			return -1;
    		    // The protocol reports no match as 0, which is mapped to -1 below.
    		    long found = getConnection().protocol.positionOfLob(this, bfilelocator,start);
    		    if (found == 0)
    			return -1;
    		    return found;
    		}

    		/**
    		 * Applies the same start check and -1 mapping as position3 to a byte pattern; an empty
    		 * pattern also gives -1.
    		 */
    		public long position2(byte pattern[], long start) throws SQLException {
    		    if (start < 1)
    			DbError.raiseError(68, "position()");
    		    if (pattern == null || pattern.length == 0)
    			return -1;
    		    long found = getConnection().protocol.positionOfBytes(this, pattern, start);
    		    if (found == 0)
    			return -1;
    		    else
    			return found;
    		} 
    		
    		/**
    		 * Replaces the locator bytes; openFile and closeFile pass in the locator returned by
    		 * the server.
    		 */
    		public void setBytes(byte bytes[])
    		{
    		    setRawBytes(bytes);
    		}
    		
    		public Object getLocator()
    		throws SQLException
    		{
    		    // A BFILE locator is its own locator object.
    		    return this;
    		}
}
