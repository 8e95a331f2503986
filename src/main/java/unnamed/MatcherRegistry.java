package unnamed;

import java.util.Vector;

/**
 * The file name matchers that the program registered at its start.
 */
public class MatcherRegistry {
    private static Vector matchers = new Vector(4, 4);

    public static void addMatcher(FileMatcher matcher) {
        if (matcher != null && !matchers.contains(matcher))
            matchers.addElement(matcher);
    }
}
