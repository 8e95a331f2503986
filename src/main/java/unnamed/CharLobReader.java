package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Reads a CLOB's characters from its start, a chunk at a time.
 */
public class CharLobReader extends Reader {
    private final ClobLocator clob;
    private final char[] chunk;
    private int count;
    private int position;
    private long offset = 1;
    private boolean ended;

    public CharLobReader(ClobLocator clob, int chunkSize) {
        this.clob = clob;
        this.chunk = new char[chunkSize];
    }

    boolean fill() throws IOException {
        if (position < count)
            return true;
        if (ended)
            return false;
        try {
            count = clob.getCharsInto(offset, chunk.length, chunk);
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

    public int read(char[] buf, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        int n = Math.min(len, count - position);
        System.arraycopy(chunk, position, buf, off, n);
        position += n;
        return n;
    }

    public void close() {
        ended = true;
        count = position = 0;
    }
}
