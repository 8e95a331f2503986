package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads a BFILE from its start, a chunk at a time.
 */
public class BfileInputStream extends InputStream {
    private final BfileLocator bfile;
    private final byte[] chunk;
    private int count;
    private int position;
    private long offset = 1;
    private boolean ended;

    public BfileInputStream(BfileLocator bfile, int chunkSize) {
        this.bfile = bfile;
        this.chunk = new byte[chunkSize];
    }

    private boolean fill() throws IOException {
        if (position < count)
            return true;
        if (ended)
            return false;
        try {
            count = bfile.readBytesInto(offset, chunk.length, chunk);
        } catch (SQLException e) {
            DbError.wrap(e);
        }
        position = 0;
        if (count <= 0) {
            ended = true;
            count = 0;
            return false;
        }
        offset += count;
        return true;
    }

    public int read() throws IOException {
        return fill() ? chunk[position++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        int n = Math.min(len, count - position);
        System.arraycopy(chunk, position, b, off, n);
        position += n;
        return n;
    }
}
