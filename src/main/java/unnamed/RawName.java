package unnamed;

/**
 * Untranslated name which requires resolution at display time.
 */
public class RawName {

    /**
     * Stored exactly as given. It may be null, and toString then returns null.
     */
    private String value;

    public RawName(String value) {
        this.value = value;
    }

    /**
     * Returns the unresolved name.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
