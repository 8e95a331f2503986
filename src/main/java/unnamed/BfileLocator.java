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
     * Largest pattern piece handed to one instr call in indexOfBytes; CHUNK_LIMIT caps each
     * dbms_lob.read call in read() at the same 32512 bytes.
     */
    public static final int CHUNK_SIZE = 32512;
    public static final int CHUNK_LIMIT = 32512;

    public final static int BUFFER_SIZE = CHUNK_SIZE;

    public DbConnection connection;
    
  /**
   * Leaves connection null; getConnection() fills it in with the default connection on first use.
   */
  public BfileLocator() { }

    public BfileLocator(DbConnection dbConnection) throws SQLException {
	this(dbConnection, null);
    }

    public BfileLocator(DbConnection dbConnection, byte[] abyte0) throws SQLException {
	super(abyte0);
	// A null connection raises error 8 here rather than falling back to the default connection.
	if(dbConnection != null)
	    connection = dbConnection;
	else
	    DbError.raiseError(8, "Connection is null");
	    
    }
    
    public InputStream getBinaryStream() throws SQLException {
	return new ConvertingInputStream(getConnection().conversion, openStream(), 2);
    }

    public InputStream getStream() throws SQLException {
	return openStream();
    }
    
    public Reader getCharacterStream() throws SQLException {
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
    		 * Offset x is 1-based. Only the bytes actually read are returned: asking for 100 when
    		 * 40 come back yields a 40-byte copy, and nothing read yields an empty array.
    		 */
    		public byte[] getBytes2(long x, int y) throws SQLException
    		{
    		    if (x < 1 || y < 0)
    		      DbError.raiseError(68, null);
    		    
    		    if (y == 0)
    			return new byte[0];
    		    
    		    long arrayOffset = 0;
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
    		    return new byte[0];
    		}
    		
    		/**
    		 * bfile_offset is 1-based and tempArray must hold at least filetoBufferLength bytes. A
    		 * zero length returns 0 without contacting the server.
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
    		
    		public DbConnection getConnection() throws SQLException
    {
	if(connection == null)
	    connection = (DbConnection) (new ConnectionFactory()).defaultConnection();

	return connection;
    }
    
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
    		
    		
    		public boolean isStreamType(Class class1)
    		{
    		   String s = class1.getName();
    		   // Matches exact class names only, so a subclass of InputStream or Reader gives
    		   // false.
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
    		   return new BfileLocator[i];
    		}
    		
    		public void releaseLob() throws SQLException
    		{
    		   getConnection().protocol.closeLob(this);
    		}
    		
    		public void closeFile() throws SQLException
    		{
    	   	    LobCallableStatement lobcallablestatement = null;
                    try {
        	       // The locator is an in/out argument; the returned locator replaces this one's
        	       // bytes so later calls carry the server's updated state.
        	       lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.fileclose (?); end;");
        	       lobcallablestatement.setBfile(1, this);
                       lobcallablestatement.registerOutParameter(1, -13);
                       lobcallablestatement.execute();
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
    			 // Registered as NUMERIC and read with getBoolean, so any nonzero result reads as
    			 // true.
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
    		      // fileGetName returns the directory alias in parameter 2 and the file name in
    		      // parameter 3; getFileName runs the same block and reads parameter 3.
    		      lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.fileGetName(?, ?, ?); end; ");
    		      lobcallablestatement.setBfile(1, this);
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
    		      // As in closeFile, the returned locator replaces this one's bytes.
    		      lobcallablestatement.registerOutParameter(1, -13);
    		      lobcallablestatement.execute();
    		      setBytes(lobcallablestatement.getBfile(1).toByteArray());
    		    }
    		    finally
    		    {
    		      lobcallablestatement.close();
    		      lobcallablestatement = null;
    		    }
    		}
    		
    		/**
    		 * Returns the 1-based position of the first match at or after l, or 0. With a 10-byte
    		 * file and l = 8 only 3 bytes remain, so a 4-byte pattern returns 0 without a server
    		 * call.
    		 */
    		public long indexOfBytes(byte abyte0[], long l)
    		throws SQLException
    		{
    		    if(abyte0 == null || l <= 0)
    			return 0;
    		    long l1 = abyte0.length;
    		    long y = length();
    		    if(l1 == 0 || l1 > (y - l + 1) || l > y)
    			return 0;
    		    // Patterns of up to CHUNK_SIZE bytes are found by a single instr call.
    		    if(l1 <= CHUNK_SIZE)
    		{
    		    	    LobCallableStatement lobcallablestatement = null;
    		            try
    		            {
    		              lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin ? := dbms_lob.instr(?, ?, ?); end;");
    		              lobcallablestatement.registerOutParameter(1, 2);
    		              lobcallablestatement.setBfile(2, this);
    		              lobcallablestatement.setBytes(3, abyte0);
    		              lobcallablestatement.setLong(4, l);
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
    		    // startOffset is where the whole pattern is assumed to begin; l5 keeps the
    		    // position of the first chunk, which is the answer once every chunk lines up. A
    		    // 70000-byte pattern splits into chunks of 32512, 32512 and 4976 bytes.
    		    long startOffset = l;
    		    boolean Chunk_size = false;
    		    boolean Limit_Check = false;
    		    long l5 = 0;
    		    do
    		    {
    		        if (Limit_Check)
    		            break;
    		        // Before each restart, give up if the pattern no longer fits between
    		        // startOffset and the end.
    		        if (l1 > y - startOffset + 1)
    		            return 0;
    		        j = 0;
    		        byte abyte2[] = new byte[(int)Math.min(CHUNK_SIZE, l1 - j)];
    		        System.arraycopy(abyte0, j, abyte2, 0, abyte2.length);
    		        long foundOffset = indexOfBytes(abyte2, startOffset);
    		        if (foundOffset == 0)
    		            return 0;
    		        l5 = foundOffset;
    		        startOffset = foundOffset;
    		        int i = j + abyte2.length;
    		        startOffset = startOffset + abyte2.length;
    		        Chunk_size = false;
    		        do
    		        {
    		            if (Chunk_size)
    		                break;
    		            byte abyte3[] = new byte[(int)Math.min(CHUNK_SIZE, l1 - i)];
    		            System.arraycopy(abyte0, i, abyte3, 0, abyte3.length);
    		            foundOffset = indexOfBytes(abyte3, startOffset);
    		            // A later chunk counts only if it is found exactly where the previous one
    		            // ended.
    		            if (foundOffset == startOffset)
    		            {
    		                i += abyte3.length;
    		                startOffset += abyte3.length;
    		                if (i == l1)
    		                {
    		                    Chunk_size = true;
    		                    Limit_Check = true;
    		                }
    		                continue;
    		            }
    		            if (foundOffset == 0)
    		                return 0;
    		            // The chunk turned up further on, so restart the first chunk where the
    		            // whole pattern would have to begin: a second chunk found at 50000 with i
    		            // = 32512 restarts at 17488.
    		            startOffset = foundOffset - i;
    		            Chunk_size = true;
    		        } while (true);
    		    } while (true);
    		    return l5;
    		}
    		
    		/**
    		 * Same search as indexOfBytes with the pattern read from another BFILE; patterns of up
    		 * to 32512 bytes are read whole and handed to indexOfBytes.
    		 */
    		public long indexOfLob(BfileLocator bfilelocator, long l)
    		throws SQLException
    		{
    		    if(bfilelocator == null || l <= 0)
    			return 0L;
    		    long l1 = bfilelocator.length();
    		    long l2 = length();
    		    if(l1 == 0L || l1 > (l2 - l + 1) || l > l2)
    			return 0L;
    		    if(l1 <= 32512)
    		    {
    			byte abyte0[] = new byte[(int) l1];
    			bfilelocator.readBytesInto(1, (int) l1, abyte0);
    			return indexOfBytes(abyte0, l);
    		    }
    		    int k = 0;
    		    long l3 = l;
    		    boolean flag = false;
    		    boolean flag1 = false;
    		    long l5 = 0L;
    		    do
    		    {
    			if(flag1)
    			    break;
    			if(l1 > (l2 - l3 + 1))
    			{
    			    return 0L;
    			} else
    			{
    			    k = 0;
    			    byte abyte2[] = new byte[(int) Math.min(32512, l1 - k)];
    			    // readBytesInto takes 1-based offsets, hence k + 1 and j + 1 for the 0-based
    			    // pattern index.
    			    bfilelocator.readBytesInto(k + 1, abyte2.length, abyte2);
    			    long l6 = indexOfBytes(abyte2, l3);
    			    if(l6 == 0L)
    			    {
    				return 0L;
    			    }
    			    l5 = l6;
    			    l3 = l6;
    			    int j = k + abyte2.length;
    			    l3 += abyte2.length;
    			    flag = false;
    			    do
    			    {
    				if(flag)
    				    break;
    				byte abyte3[] = new byte[(int) Math.min(32512, l1 - j)];
    				bfilelocator.readBytesInto(j + 1, abyte3.length, abyte3);
    				l6 = indexOfBytes(abyte3, l3);
    				if(l6 == l3)
    				{
    				    j += abyte3.length;
    				    l3 += abyte3.length;
    				    if(j == l1)
    				    {
    					flag = true;
    					flag1 = true;
    				    }
    				} else
    				if(l6 == 0L)
    				{
    				    return 0L;
    				} else
    				{
    				    l3 = l6 - j;
    				    flag = true;
    				}
    			    } while(true);
    			}
    		    } while(true);
    		    return l5;
    		}
    		
    		/**
    		 * Asks the server through dbms_lob.getLength rather than through the protocol's lobSize().
    		 */
    		public long queryLength() throws SQLException
    		{
    		    long l = 0;
    		    LobCallableStatement lobcallablestatement = null;
    		            try
    		            {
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
    		 * Copies l1 bytes from 1-based offset l into abyte0, at most CHUNK_LIMIT per call, and
    		 * returns how many were copied; reaching the end of the file stops early with the
    		 * count so far.
    		 */
    		public long read(long l, long l1, byte abyte0[]) throws SQLException
    		{
    		    LobCallableStatement lobcallablestatement = null;
    		    int j = 0;
    		        try
    		        {
    		          lobcallablestatement = (LobCallableStatement)connection.prepareCall("begin dbms_lob.read (?, ?, ?, ?); end;");
    		          int n = 0;
    		          byte abyte2[] = null;
    		          boolean flag = false;
    		          lobcallablestatement.setBfile(1, this);
    		          // The amount is in/out: the server reports how many bytes it returned, and
    		          // the loop advances by that.
    		          lobcallablestatement.registerOutParameter(2, 2);
    		          lobcallablestatement.registerOutParameter(4, -3);
    		          for(; j < l1; j+=n)
    		            {
    		              lobcallablestatement.setInt(2, Math.min((int)l1-j, CHUNK_LIMIT));
    		              lobcallablestatement.setInt(3, (int)(l + j));
    		              lobcallablestatement.execute();
    		              n = lobcallablestatement.getInt(2);
    		              abyte2 = lobcallablestatement.getBytes(4);
    		              System.arraycopy(abyte2, 0, abyte0, j, n);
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
    		      return j;
    		}
    		
    		
    			    		
    		/**
    		 * l below 1 raises error 68. A null pattern and a result of 0 are both reported as -1,
    		 * unlike indexOfLob, which uses 0.
    		 */
    		public long position3(BfileLocator bfilelocator, long l) throws SQLException {
    		    if (l < 1)
    			DbError.raiseError(68, "position()");
    		    if (bfilelocator == null)
    			return -1;
    		    long l1 = getConnection().protocol.positionOfLob(this, bfilelocator,l);
    		    if (l1 == 0)
    			return -1;
    		    return l1;
    		}

    		/**
    		 * As in position3, a null or empty pattern and a result of 0 all give -1.
    		 */
    		public long position2(byte abyte0[], long l) throws SQLException {
    		    if (l < 1)
    			DbError.raiseError(68, "position()");
    		    if (abyte0 == null || abyte0.length == 0)
    			return -1;
    		    long l1 = getConnection().protocol.positionOfBytes(this, abyte0, l);
    		    if (l1 == 0)
    			return -1;
    		    else
    			return l1;
    		} 
    		
    		public void setBytes(byte abyte0[])
    		{
    		    setRawBytes(abyte0);
    		}
    		
    		public Object getLocator()
    		throws SQLException
    		{
    		    return this;
    		}
}
