package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Byte helpers of the pickled images: unsigned bytes and big-endian unsigned numbers.
 */
public class ImageUtil {
    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    private static long readUnsigned(InputStream in, int size) throws SQLException {
        long value = 0;
        try {
            for (int i = 0; i < size; i++) {
                int b = in.read();
                if (b < 0)
                    DbError.raiseError(68, "image ends before a " + size + "-byte value");
                value = value << 8 | b;
            }
        } catch (IOException e) {
            DbError.raiseIo(e);
        }
        return value;
    }

    public static long readUnsignedInt(InputStream in) throws SQLException {
        return readUnsigned(in, 4);
    }

    public static int readUnsignedShort(InputStream in) throws SQLException {
        return (int) readUnsigned(in, 2);
    }
}
