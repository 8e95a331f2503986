package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Reads the characters of a stream of bytes in the database character set; a character cut by
 * the end of one read is completed by the next.
 */
public class CharBytesReader extends Reader {
    private static final int BUFFER_SIZE = 4096;
    private final DBConversion conversion;
    private final InputStream source;
    public int conversionType;
    private final byte[] bytes = new byte[BUFFER_SIZE];
    private final char[] chars = new char[BUFFER_SIZE];
    private int pendingBytes;
    private int charCount;
    private int charPosition;
    private boolean exhausted;

    public CharBytesReader(DBConversion conversion, InputStream source, int conversionType) {
        this.conversion = conversion;
        this.source = source;
        this.conversionType = conversionType;
    }

    private boolean fill() throws IOException {
        while (charPosition >= charCount) {
            if (exhausted)
                return false;
            int read = source.read(bytes, pendingBytes, bytes.length - pendingBytes);
            if (read <= 0) {
                exhausted = true;
                if (pendingBytes == 0)
                    return false;
                read = 0;
            }
            int total = pendingBytes + read;
            int[] left = { total };
            try {
                charCount = conversion.charBytesToJavaCharsCounted(bytes, left, chars);
            } catch (SQLException e) {
                DbError.wrap(e);
            }
            pendingBytes = exhausted ? 0 : left[0];
            System.arraycopy(bytes, total - pendingBytes, bytes, 0, pendingBytes);
            charPosition = 0;
        }
        return true;
    }

    public int read(char[] buf, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        int n = Math.min(len, charCount - charPosition);
        System.arraycopy(chars, charPosition, buf, off, n);
        charPosition += n;
        return n;
    }

    public void close() throws IOException {
        source.close();
    }
}
