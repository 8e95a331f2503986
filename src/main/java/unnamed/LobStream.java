package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * The data of a LONG or LONG RAW column of the current row, read piece by piece from the
 * server as it is consumed. The streams of one row are chained: each knows the one made before
 * it, and closing the last made closes them all.
 */
public class LobStream extends InputStream {
    private final StatementImpl statement;
    public final int column;
    private final LobStream previous;
    private byte[] piece = new byte[0];
    private int position;
    private boolean atEnd;
    private boolean closed;

    public LobStream(StatementImpl statement, int column, LobStream previous) {
        this.statement = statement;
        this.column = column;
        this.previous = previous;
    }

    public boolean isAtEnd() {
        return atEnd || closed;
    }

    private boolean fill() throws IOException {
        if (position < piece.length)
            return true;
        if (isAtEnd())
            return false;
        try {
            byte[] next = statement.connection.protocol.readRaw();
            if (next == null || next.length == 0) {
                atEnd = true;
                return false;
            }
            piece = next;
            position = 0;
        } catch (SQLException e) {
            DbError.wrap(e);
        }
        return true;
    }

    public int read() throws IOException {
        return fill() ? piece[position++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        int n = Math.min(len, piece.length - position);
        System.arraycopy(piece, position, b, off, n);
        position += n;
        return n;
    }

    /** Readies the chain for the next row's data. */
    public void release() {
        piece = new byte[0];
        position = 0;
        atEnd = false;
        closed = false;
        if (previous != null)
            previous.release();
    }

    /** Skips what is left of this column's data and closes the streams made before it. */
    public void close() throws IOException {
        if (!closed) {
            while (fill())
                position = piece.length;
            closed = true;
        }
        if (previous != null)
            previous.close();
    }
}
