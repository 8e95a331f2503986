/*
 * Reads integer fields lazily from one of two byte arrays, as big-endian ints through ByteBuffer.
 * When secondary is present, its first int is the header value and its second int plus 4 is the
 * total length. Otherwise only the header value is read, from primary. Both getters parse on first
 * use and keep the results under the object's lock.
 */
package unnamed;

import java.nio.ByteBuffer;

public class ByteHeader {
    // sentinel meaning "not parsed yet"
    private static final int NO_VALUE = -830299334;
    public byte[] primary = null;
    public byte[] secondary = null;
    private int headerValue = NO_VALUE;
    private int secondSize = NO_VALUE;

    public ByteHeader(byte[] primary, byte[] secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public synchronized int getHeaderValue() {
        // If parsing throws, for example because an array is shorter than 8 bytes, the field stays
        // at NO_VALUE, so each later call parses again.
        if(this.headerValue == NO_VALUE) {
            this.parse();
        }

        return this.headerValue;
    }

    public synchronized int getTotalLength() {
        if(this.secondSize == NO_VALUE) {
            this.parse();
        }

        return this.secondSize;
    }

    private synchronized void parse() {
        if(this.secondary != null) {
            try {
                ByteBuffer bb = ByteBuffer.wrap(this.secondary);
                this.headerValue = bb.getInt(0);
                // For example, a stored int of 10 at offset 4 gives a total length of 14.
                this.secondSize = 4 + bb.getInt(4);
            } catch (Throwable ignored) {
                ;
            }
        } else {
            // This branch never sets secondSize, so getTotalLength returns NO_VALUE when secondary
            // is null.
            try {
                if(this.primary != null) {
                    ByteBuffer bb = ByteBuffer.wrap(this.primary);
                    this.headerValue = bb.getInt(0);
                }
            } catch (Throwable ignored) {
                ;
            }
        }

    }
}
