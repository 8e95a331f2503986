package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream served from a buffer that the subclass refills: buffer holds count bytes, read
 * from position on; needBytes refills it and tells whether any data is left.
 */
public abstract class ConversionStreamBase extends InputStream {
    public byte[] buffer;
    public int count;
    public int position;
    public boolean eof;

    public ConversionStreamBase(int size) {
        buffer = new byte[size];
    }

    public abstract boolean needBytes() throws IOException;

    public int read() throws IOException {
        if (!needBytes())
            return -1;
        return buffer[position++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        int done = 0;
        while (done < len && needBytes()) {
            int n = Math.min(len - done, count - position);
            System.arraycopy(buffer, position, b, off + done, n);
            position += n;
            done += n;
        }
        return done == 0 ? -1 : done;
    }

    public int available() throws IOException {
        return eof ? 0 : count - position;
    }

    public void close() throws IOException {
        eof = true;
    }
}
