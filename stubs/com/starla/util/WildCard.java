// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.util;

/** A DOS file name pattern with * and ? matched against names. */
public class WildCard {

    private String pattern;
    private boolean caseSensitive;

    public WildCard(String pattern, boolean caseSensitive) {
        this.pattern = caseSensitive ? pattern : pattern.toUpperCase();
        this.caseSensitive = caseSensitive;
        // "*.*" matches every name, also those without a dot.
        if (this.pattern.equals("*.*"))
            this.pattern = "*";
    }

    public static boolean containsWildcards(String str) {
        return str != null && (str.indexOf('*') >= 0 || str.indexOf('?') >= 0);
    }

    public boolean matchesPattern(String name) {
        if (name == null)
            return false;
        return match(pattern, 0, caseSensitive ? name : name.toUpperCase(), 0);
    }

    private static boolean match(String p, int pi, String s, int si) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '*') {
                for (int k = si; k <= s.length(); k++)
                    if (match(p, pi + 1, s, k))
                        return true;
                return false;
            }
            if (si >= s.length() || (c != '?' && c != s.charAt(si)))
                return false;
            pi++;
            si++;
        }
        return si == s.length();
    }
}
