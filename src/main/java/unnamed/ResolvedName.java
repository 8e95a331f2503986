package unnamed;

/**
 * Name that has already been translated to this locale.
 */
public class ResolvedName {

    private String value;

    public ResolvedName(String value) {
        this.value = value;
    }

    /**
     * Creates a new resolved name from a raw name.
     */
    public ResolvedName(RawName name) {
        // The translation is looked up once, at construction. A later change of locale does not
        // update the stored value.
        this.value = UiStrings.getString(name).getValue();
    }

    /**
     * Returns the value in the target locale.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
