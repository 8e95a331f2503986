package unnamed;

/**
 * Text looked up in the AppStrings bundle for the current locale.
 */
public class LocalizedText extends ResolvedName {

    public LocalizedText(String text) {
        super(text);
    }

    /**
     * Returns the translated text.
     */
    public String getText() {
        return getValue();
    }
}
