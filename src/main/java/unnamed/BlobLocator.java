package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A BLOB locator: its bytes are the server's locator, and the LOB's contents are read and
 * written through the connection's protocol and the server's LOB package.
 */
public class BlobLocator extends Datum implements Blob {
    public DbConnection connection;

    public BlobLocator() {
    }

    public BlobLocator(DbConnection connection) throws SQLException {
        this(connection, (byte[]) null);
    }

    /** A null connection is reported as error 8. */
    public BlobLocator(DbConnection connection, byte[] bytes) throws SQLException {
        super(bytes);
        if (connection == null)
            DbError.raise(8, "Connection is null");
        this.connection = connection;
    }

    public DbConnection getConnection() throws SQLException {
        if (connection == null)
            connection = (DbConnection) new ConnectionFactory().create();
        return connection;
    }

    public long length() throws SQLException {
        return getConnection().protocol.blobLength(this);
    }

    /** Up to length bytes from the 1-based position; fewer when the BLOB ends first. */
    public byte[] getBytes(long pos, int length) throws SQLException {
        if (pos < 1 || length < 0)
            DbError.raise(68, "getBytes()");
        byte[] buffer = new byte[length];
        int read = length == 0 ? 0 : (int) getConnection().protocol.readBlob(this, buffer, pos);
        return read == length ? buffer : trimBytesTo(buffer, read);
    }

    private static byte[] trimBytesTo(byte[] bytes, int length) {
        byte[] out = new byte[Math.max(length, 0)];
        System.arraycopy(bytes, 0, out, 0, out.length);
        return out;
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(getBytes(1, (int) length()));
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    /** The 1-based position of the pattern from start on, found by the server; 0 when absent. */
    public long position(byte[] pattern, long start) throws SQLException {
        if (pattern == null || start < 1)
            DbError.raise(68, "position()");
        LobCallableStatement statement = (LobCallableStatement) getConnection().prepareCall("begin ? := dbms_lob.instr(?, ?, ?); end;");
        try {
            statement.registerOutParameter(1, java.sql.Types.NUMERIC);
            statement.setLocator(2, this);
            statement.setBytes(3, pattern);
            statement.setLong(4, start);
            statement.execute();
            return statement.getLong(1);
        } finally {
            statement.close();
        }
    }

    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    /** Writes the bytes at the 1-based position; gives the count written. */
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        if (pos < 1 || bytes == null)
            DbError.raise(68, "setBytes()");
        return (int) getConnection().protocol.writeBlobAt(this, pos, bytes);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int length) throws SQLException {
        byte[] part = new byte[length];
        System.arraycopy(bytes, offset, part, 0, length);
        return setBytes(pos, part);
    }

    /** Writes from the 1-based position on. */
    public OutputStream setBinaryStream(long pos) throws SQLException {
        BlobOutputStream out = new BlobOutputStream(this);
        out.position = pos;
        return out;
    }

    public void truncate(long length) throws SQLException {
        LobCallableStatement statement = (LobCallableStatement) getConnection().prepareCall("begin dbms_lob.trim(?, ?); end;");
        try {
            statement.setLocator(1, this);
            statement.setLong(2, length);
            statement.execute();
        } finally {
            statement.close();
        }
    }

    public InputStream binaryStreamValue() throws SQLException {
        return getBinaryStream();
    }

    public void free() throws SQLException {
    }
}
