package unnamed;

/**
 * Key of a translated string in the AppStrings bundle: the untranslated name that AppStrings.get
 * looks up.
 */
public class StringKey extends RawName {

    public StringKey(String name) {
        super(name);
    }

    /**
     * Returns the bundle key.
     */
    public String getName() {
        return getValue();
    }
}
