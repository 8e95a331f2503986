/*
 * Buffers bytes bound for a blob and writes them through the locator's setBytes in chunks, moving
 * a one-based write position forward by the count each call returns. Both write methods fill the
 * shared buffer and flush it when full. flush and close push out any partial remainder, and
 * checkClosed refuses writes and flushes after close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class BlobOutputStream extends OutputStream {

    /**
     * The position.
     */
    public long position;

    /**
     * The blob.
     */
    public BlobLocator blob;

    /**
     * The buffer.
     */
    public byte[] buffer;

    /**
     * The number of bytes in the buffer.
     */
    public int bufferCount;

    public int bufferSize;

    public boolean closed;

    /**
     * Creates a new writing stream
     *
     * @param blob the blob
     */
    public BlobOutputStream(BlobLocator blob) throws SQLException {
        // Sizes the buffer from the connection protocol's maximum buffer size.
        this(blob, blob.getConnection().protocol.getMaxBufferSize());
    }

    /**
     * Creates a new writing stream
     *
     * @param blob the blob
     * @param buffSize the size of the internal buffer
     */
    public BlobOutputStream(BlobLocator blob, int buffSize) throws SQLException
    {

        if (blob == null || buffSize <= 0) {
            throw new IllegalArgumentException("Illegal Arguments");
        }

        this.blob = blob;
        // Blob offsets start at one here, so the first flush writes at offset 1.
        this.position = 1;
        this.buffer = new byte[buffSize];
        this.bufferCount = 0;
        this.bufferSize = buffSize;
        this.closed = false;
    }

    public void close() throws IOException {
        flushBuffer();
        closed = true;
    }

    public void checkClosed() throws IOException {
        try {
            if (closed) {
                DbError.raise(57, null);
            }
        }
        catch (SQLException e) {
            DbError.rethrow(e);
        }
    }

    public void flush() throws IOException {
        checkClosed();
        flushBuffer();
    }

    private void flushBuffer() throws IOException {
        try {
            if (bufferCount > 0) {
                if (bufferCount < buffer.length) {
                    // setBytes takes the whole array, so a partial buffer is copied to an array of
                    // exact length; this keeps stale bytes past bufferCount from being written.
                    byte[] filled = new byte[bufferCount];
                    System.arraycopy(buffer, 0, filled, 0, bufferCount);
                    position += blob.setBytes(position, filled);
                }
                else {
                    position += blob.setBytes(position, buffer);
                }
                bufferCount = 0;
            }
        }
        catch (SQLException e) {
            DbError.rethrow(e);
        }
    }


    public void write(int b) throws IOException {
        checkClosed();
        // A full buffer is flushed only when the next byte arrives, so it can stay full until
        // then.
        if (bufferCount >= buffer.length) {
            flushBuffer();
        }
        buffer[bufferCount++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        checkClosed();
        // The end is clamped to b.length - off, so a len that runs past the array is cut short
        // rather than read out of range.
        for (int offset = off, end = offset + Math.min(len, b.length - offset); offset < end; ) {
            // Example: bufferSize 4, bufferCount 3, len 6 copies 1 byte and flushes, copies 4 and
            // flushes, then copies the last 1.
            int copySize = Math.min(bufferSize - bufferCount, end - offset);
            System.arraycopy(b, offset, buffer, bufferCount, copySize);
            offset += copySize;
            bufferCount += copySize;
            if (bufferCount >= bufferSize) {
                flushBuffer();
            }
        }
    }
}
