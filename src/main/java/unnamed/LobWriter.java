/*
 * Buffers characters for a character LOB and writes each full block, or the remainder on flush or
 * close, with setString at the current 1-based position, then advances that position by the number
 * of chars written. All buffer work is synchronized on the Writer's lock, and the single-char and
 * String write methods inherited from Writer route into write(char[], int, int). After close,
 * write and flush report an IOException through DbError.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

public class LobWriter extends Writer {

    public char[] charBuffer;
    public byte[] byteBuffer;
    public int bytePos;
    public int bufferSize;
    public int charCount;
    public ClobLocator lob;
    public long offset;
    public boolean closed;
    public WireProtocol properties;
    public DBConversion options;

    public LobWriter(ClobLocator lob) throws SQLException {
        // Default block size is a third of the protocol's maximum buffer size: a maximum of 30000
        // gives 10000 chars and a 30000-byte byteBuffer.
        this (lob, lob.getConnection().protocol.getMaxBufferSize() / 3);
    }

    public LobWriter(ClobLocator lob, int bufferSize) throws SQLException {
        super();

        if ((lob == null) || (bufferSize <= 0) || (lob.getConnection() == null))
            throw new IllegalArgumentException("Illegal Arguments");
            
        this.properties = lob.getConnection().protocol;
       	this.options = lob.getConnection().conversion;
    		
        this.lob = lob;
        this.offset = 1l;
        charBuffer = new char[bufferSize];
        // room for up to three bytes per char
        byteBuffer = new byte[bufferSize * 3];

        charCount = 0;
        bytePos = 0;
        this.bufferSize = bufferSize;
        this.closed = false;
    }

    public void close() throws IOException {
        synchronized(lock) {
            flushBuffer();
            closed = true;
        }
    }

    public void checkOpen() throws IOException {
        try {
            if (closed) 
                DbError.throwSqlException(57,null);
        } catch(SQLException e) {
            DbError.throwIOException(e);
        }
    }

    public void flush() throws IOException {
        synchronized(lock) {
            checkOpen();
            flushBuffer();
        }
    }

    private void flushBuffer() throws IOException {
        synchronized(lock) {
            try {
                if (charCount > 0) {
            				// The position is narrowed to int for setString.
            				lob.setString((int)offset,new String(charBuffer,0,charCount));
                    offset += charCount;
                    // Cleared only after setString succeeds, so a failed write leaves the chars
                    // buffered.
                    charCount = 0;
                }
            } catch (SQLException sqle) {
                DbError.throwIOException(sqle);
            }
        }
    }

    public void write(char[] c, int pos, int length) throws IOException {
        synchronized(lock) {
            checkOpen();
            int start, end;

            for (start = pos, 
                 end = start + Math.min(length, c.length - pos);
                 start < end;) {
                int blockLen = Math.min((bufferSize - charCount), (end - start));
                System.arraycopy(c, start, charBuffer, charCount, blockLen);
                start += blockLen;
                charCount += blockLen;

                if (charCount >= bufferSize) {
                    flushBuffer();
                }
            }
        }
    }
}
