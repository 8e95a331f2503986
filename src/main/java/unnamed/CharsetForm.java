package unnamed;

/**
 * Form codes of character sets.
 */
public interface CharsetForm
{
    /**
     * Form codes tested by converters to pick a direct byte copy.
     */
    static final int FORM_SINGLE_BYTE = 1;
    static final int FORM_UTF8 = 2;
    static final int FORM_LIMIT = 1024;
}
