package unnamed;

/**
 * Converter of charset id 860 (ZHT32EUC, Traditional Chinese EUC), loaded by CharacterConverter by
 * its id; the tables come from the JDK's x-EUC-TW: CNS plane 1 as two-byte codes, plane 2 as the
 * four-byte codes after 0x8E 0xA2.
 */
public class CharacterConverter035c extends CharsetDecoderBase {
    public CharacterConverter035c() {
        CharsetTables.fillTable(this, 860, "x-EUC-TW", new byte[] { (byte) 0x8E, (byte) 0xA2 });
    }
}
