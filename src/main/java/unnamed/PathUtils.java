package unnamed;

import java.io.File;

/**
 *  Stores a number of static auxiliary methods to work with path names. <br>
 *  These functions enhance platform independence.
 *
 */

public class PathUtils {

    private static char FILE_SEPARATOR = File.separatorChar;
    /**
     * This is the separator to replace: '\\' where the native one is '/', and '/' otherwise.
     */
    private static char ALT_SEPARATOR = (FILE_SEPARATOR == '/' ? '\\' : '/');


    /**
     *  Computes whether or not a file name ends with one of the configured <br>
     *  extensions.
     *
     *  @param fileName the filename to test
     *
     */

    public static boolean hasKnownExtension(String fileName) {
        String temp = fileName.toLowerCase();
        int length = temp.length();

        String[] exts = RuleManager.MEDIA_EXTENSIONS;

        for (int i = 0; i < exts.length; i++) {
            String ext = "." + exts[ i].toLowerCase();
            int len = ext.length();
            int pos = temp.indexOf(ext);

            if (pos != -1) {
                // Only a suffix of the whole name counts. For example, "photo.jpg" has length 9
                // and ".jpg" has length 4, so it matches at 5 = 9 - 4.
                if (pos == length - len) {
                    return true;
                }
            }
        }
        return false;
    }


    public static String toPlatformPath(String path) {
        // Example on a '/' platform: "a\\b\\c" becomes "a/b/c".
        return StringUtil.replaceChar(path, ALT_SEPARATOR, FILE_SEPARATOR);
    }
}
