/*
 * Collects encoded bytes. writeValue hands each character to the converter, which writes into
 * buffer and count, and toByteArray trims buffer to the count bytes used.
 */
package unnamed;

import java.sql.SQLException;

public final class OutputBuffer {

    public CharsetConverter encoder;
    public byte[] buffer;
    public int count;

    public OutputBuffer(CharsetConverter converter) {

        encoder = converter;
        count = 0;
        buffer = new byte[32];
    }

    public void writeValue(int character) throws SQLException {
        encoder.writeChar(this, character);
    }

    public byte[] toByteArray() {
        return CharsetConverter.trimBytes(buffer, 0, count);
    }
}
