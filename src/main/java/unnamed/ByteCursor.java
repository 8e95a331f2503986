/*
 * Wraps a window of a byte array with a read position, limit and mark, and yields one code point
 * per call by passing this cursor to its converter. The converter reads from the shared position
 * and limit. Any SQLException it throws is turned into an unchecked NoSuchElementException that
 * keeps only the message.
 */
package unnamed;

import java.sql.SQLException;
import java.util.NoSuchElementException;

/**
* Mutable cursor for Unicode code points over some segment of a byte array.
* @see CharacterConverter
* @see java.nio.ByteBuffer
*/
public final class ByteCursor {

    public CharsetConverter converter;
    public byte[] bytes;
    public int position;
    public int limit;
    public int mark;
    
    /**
     * The limit is computed from the raw offset before a negative offset is clamped to zero, then
     * cut back to the array length; e.g. offset -2 and length 10 on a 6-byte array give position 0
     * and limit 6.
     */
    public ByteCursor(CharsetConverter conv, byte[] bytes, int offset, int length) {
        this.converter = conv;
        this.bytes = bytes;
        position = offset;
        limit = offset + length;
        if (position < 0) {
            position = 0;
        }
        if (this.limit > bytes.length) {
            this.limit = bytes.length;
        }
    }
    
    public boolean hasRemaining() {
        return position < limit;
    }
    
    public int nextChar() throws NoSuchElementException {
        try {
            return converter.readChar(this);
        }
        catch (SQLException sqlEx) {
            throw new NoSuchElementException(sqlEx.getMessage());
        }
    }
    
}
