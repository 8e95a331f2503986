package unnamed;

/**
 * Converter of charset id 830 (JA16EUC, Japanese EUC), loaded by CharacterConverter by its id;
 * the tables come from the JDK's EUC-JP, with the JIS X 0212 codes after prefix 0x8F.
 */
public class CharacterConverter033e extends EucJpConverter {
    public CharacterConverter033e() {
        CharsetTables.fillTable(this, 830, "EUC-JP", new byte[] { (byte) JIS0212_PREFIX });
    }
}
