package unnamed;

/**
 * Tells whether a file name matches a name pattern.
 */
public interface FileMatcher {
    public boolean matches(String name, String pattern);
}
