/*
 * Stands for a character set that cannot be converted. Its id is kept as the given id plus 1024.
 * Bytes pass through unchanged only when the source has the same id. Every other strict conversion
 * goes to throwUnsupported, which calls DbError.raise with code 56. The replacing variants return
 * an empty array or "???".
 */
package unnamed;

import java.sql.SQLException;

public class UnsupportedConverter extends CharsetConverter implements CharsetForm {

    public UnsupportedConverter(int csid) {
        super(csid);
        // Replaces whatever the superclass stored; for example, csid 5 gives 1029. A source
        // therefore matches only if it carries the same shifted id.
        charsetId=csid+1024;
    }

    public byte[] toBytes(String str) throws SQLException {
        throwUnsupported(this);
        return null;
    }

    public byte[] convert(CharsetConverter source, byte[] bytes, int offset, int length) throws SQLException {
        if (source.getCharsetId()==getCharsetId())
            return CharsetConverter.trimBytes(bytes, offset, length);
        throwUnsupported(this);
        return null;
    }

    public byte[] toBytesReplacing(String str) {
        return new byte[0];
    }

    public int readChar(ByteCursor bp) throws SQLException {
        throwUnsupported(this);
        return 0;
    }

    public void writeChar(OutputBuffer out, int codePoint) throws SQLException {
        throwUnsupported(this);
    }

    public static void throwUnsupported(CharsetConverter charset) throws SQLException {
        DbError.raise(56, charset);
    }

    public boolean isCompatibleForm(CharsetConverter source) {
        return source.getCharsetId()==getCharsetId();
    }

    /**
     * The exact negation of isCompatibleForm.
     */
    public boolean isIncompatibleForm(CharsetConverter charset) {
        return charset.getCharsetId()!=getCharsetId();
    }

    public String toStringStrict(byte[] bytes, int offset, int count) throws SQLException {
        throwUnsupported(this);
        return null;
    }

    public String toStringReplacing(byte[] arr, int pos, int len) {
        return "???";
    }
}
