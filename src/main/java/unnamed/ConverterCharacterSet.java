/*
 * Delegates string and byte conversion for one charset id to a CharacterConverter loaded by that
 * id. forCharsetId loads the converter, then offers it to each subclass factory in turn:
 * single-byte, Shift-JIS, double-byte, Japanese EUC and Traditional Chinese EUC. The first factory
 * whose kind check matches builds the wrapper, and CharConverter.create handles any other kind.
 * The shown subclasses add the per-character readChar and writeChar.
 */
package unnamed;

import java.sql.SQLException;

public abstract class ConverterCharacterSet
    extends CharsetConverter
{
    public CharacterConverter converter;

    public ConverterCharacterSet(int charsetId, CharacterConverter characterConverter)
    {
        super(charsetId);
        converter = characterConverter;
    }

    public byte[] toBytes(String s)
        throws SQLException
    {
        return converter.toBytes(s);
    }

    public byte[] convert(CharsetConverter other, byte bytes[], int offset, int count)
        throws SQLException
    {
        // A matching charset id means the bytes need no re-encoding; otherwise the source
        // converter strictly decodes them and this converter encodes the result.
        if(other.getCharsetId() == getCharsetId())
            return trimBytes(bytes, offset, count);
        else
            return toBytes(other.toStringStrict(bytes, offset, count));
    }

    public byte[] toBytesReplacing(String s)
    {
        return converter.toBytesReplacing(s);
    }

    public static CharsetConverter forCharsetId(int charsetId)
    {
        CharacterConverter loaded = CharacterConverter.loadConverter(charsetId);
        // If no converter class exists for this id, the loader gives null, and this method returns
        // null too.
        if(loaded == null)
            return null;
        Object found;
        if((found = SingleByteConverter.createSingleByte(charsetId, loaded)) != null)
            return ((CharsetConverter) (found));
        if((found = ShiftJisConverter.createShiftJis(charsetId, loaded)) != null)
            return ((CharsetConverter) (found));
        if((found = DoubleByteConverter.createDoubleByte(charsetId, loaded)) != null)
            return ((CharsetConverter) (found));
        if((found = JaEucConverter.createJaEuc(charsetId, loaded)) != null)
            return ((CharsetConverter) (found));
        if((found = ZhtEucConverter.createZhtEuc(charsetId, loaded)) != null)
            return ((CharsetConverter) (found));
        else
            return CharConverter.create(charsetId, loaded);
    }

    public boolean isCompatibleForm(CharsetConverter other)
    {
        // Compatibility here means an identical charset id, regardless of form.
        return other.getCharsetId() == getCharsetId();
    }

    public boolean isIncompatibleForm(CharsetConverter other)
    {
        return other.getCharsetId() != getCharsetId();
    }

    public String toStringStrict(byte bytes[], int offset, int count)
        throws SQLException
    {
        return converter.toStringStrict(bytes, offset, count);
    }

    public String toStringReplacing(byte bytes[], int offset, int count)
    {
        return converter.toStringReplacing(bytes, offset, count);
    }
}
