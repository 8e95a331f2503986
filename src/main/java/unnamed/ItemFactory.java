/*
 * Maps an integer charset ID to a converter: -1 becomes 31, IDs 1 and 31 get byte sets, 870 and
 * 871 get UTF-8 sets, and others use a lookup with an unsupported fallback.
 */
package unnamed;

public class ItemFactory extends CharsetFactory
{
    public CharsetConverter create(int i)
    {
        if (i == -1)
            i = 31;
        if (i == 1 || i == 31)
            return new ByteCharacterSet(i);
        if (i == 870 || i == 871)
            return new Utf8CharacterSet(i);
        CharsetConverter charsetconverter = ConverterCharacterSet.forCharsetId(i);
        if (charsetconverter == null)
            charsetconverter = new UnsupportedConverter(i);
        return charsetconverter;
    }

    public ItemFactory()
    {
    }
}
