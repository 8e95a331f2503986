package unnamed;

/**
 * Converter of charset id 178 (WE8MSWIN1252, Windows Latin-1), loaded by CharacterConverter by
 * its id; the tables come from the JDK's windows-1252.
 */
public class CharacterConverter00b2 extends SingleByteConverter2 {
    public CharacterConverter00b2() {
        CharsetTables.fillSingleByte(this, 178, "windows-1252");
    }
}
