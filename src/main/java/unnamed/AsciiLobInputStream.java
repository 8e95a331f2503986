package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a CLOB as ASCII bytes, one byte per character (the low eight bits).
 */
public class AsciiLobInputStream extends InputStream {
    private final CharLobReader reader;

    public AsciiLobInputStream(ClobLocator clob, int chunkSize) {
        this.reader = new CharLobReader(clob, chunkSize);
    }

    public int read() throws IOException {
        int c = reader.read();
        return c < 0 ? -1 : c & 0xff;
    }

    public void close() {
        reader.close();
    }
}
