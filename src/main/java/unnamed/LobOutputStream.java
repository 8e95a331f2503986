/*
 * Collects bytes written to a character LOB in a fixed buffer and sends them as chars, one char
 * per byte, starting at LOB position 1. A full buffer, flush or close sends the pending bytes
 * through putChars2 and moves the write position by the count it returns; after close, write and
 * flush report an IOException through DbError.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class LobOutputStream extends OutputStream {

	public byte[] buffer;
	public int bufferSize;
	public int count;
	public ClobLocator lob;
	public long offset;
	public boolean closed;
	
	public LobOutputStream(ClobLocator lob) throws SQLException {
		this(lob, lob.getConnection().protocol.getMaxBufferSize());
	}

	public LobOutputStream(ClobLocator lob, int bufferSize) throws SQLException {
		super();
        
		if ((lob == null) || (bufferSize <= 0)) 
			throw new IllegalArgumentException("Illegal Arguments");

		this.lob = lob;
		// LOB positions are 1-based, as in JDBC.
		this.offset = 1l;
		this.buffer = new byte[bufferSize];
		this.count = 0;
		this.bufferSize = bufferSize;
		this.closed = false;
	}

	public void close() throws IOException {
		// No open check here, so a second close only flushes an empty buffer, which writes
		// nothing.
		flushBuffer();
		closed = true;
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
		checkOpen();
		flushBuffer();
	}

	// each buffered byte is widened to a char before it is written to the LOB
	private void flushBuffer() throws IOException {
		try {
			if (count > 0) {
				char[] data = new char[count];
				for(int i=0; i<count; i++) { 
					// The byte is widened to a char without sign extension, so a byte of 0x80 or
					// above becomes a char from U+0080 to U+00FF.
					data[i] = (char) (buffer[i] & 0xFF);
				}
				offset+=lob.putChars2(offset, data);
				// Cleared only after putChars2 succeeds, so on a SQLException the bytes stay
				// buffered.
				count=0;
			}
		} catch(SQLException e) {
			DbError.throwIOException(e);
		}
	}

	public void write(int b) throws IOException {
		checkOpen();
		if (count >= buffer.length) flushBuffer();
		buffer[count++]=(byte)b;
	}

	public void write(byte[] b, int pos, int length) throws IOException {
        checkOpen();
        int start = pos;
        int end = start+Math.min(length, b.length-pos);
        while(start<end) {
        	// Copies only what fits: with bufferSize 8, count 5 and ten bytes left, three are
        	// copied, the buffer flushes, and the next pass starts at count 0.
        	int blockLen = Math.min((bufferSize-count),(end-start));
        	System.arraycopy(b,start,buffer,count,blockLen);
        	start += blockLen;
        	count += blockLen;
        	if (count>=bufferSize) flushBuffer();
        }
	}

}
