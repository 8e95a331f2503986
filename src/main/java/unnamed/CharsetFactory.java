package unnamed;

/**
 * Makes the converter for a charset id; CharsetConverter.forId asks the installed factory.
 */
public abstract class CharsetFactory {
    public abstract CharsetConverter create(int charsetId);
}
