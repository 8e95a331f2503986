package unnamed;

/**
 * Converter of charset id 832 (JA16SJIS, Shift-JIS), loaded by CharacterConverter by its id; the
 * tables come from the JDK's Shift_JIS.
 */
public class CharacterConverter0340 extends ShiftJisConverter2 {
    public CharacterConverter0340() {
        CharsetTables.fillDoubleByte(this, 832, "Shift_JIS");
    }
}
