// Stand-in for the SMB server's path helper (the server's packages are served by no registry):
// own code written from its callers in this project.
package com.starla.server.filesys;

public class FileName {

    /** Returns the path with every '/' and '\' replaced by sep. */
    public static String convertSeperators(String path, char sep) {
        if (path == null)
            return null;
        StringBuffer sb = new StringBuffer(path.length());
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            sb.append((c == '/' || c == '\\') ? sep : c);
        }
        return sb.toString();
    }

    /**
     * Joins share root, relative path and file name with single separators sep; null or empty
     * parts are left out.
     */
    public static String buildPath(String root, String path, String name, char sep) {
        StringBuffer sb = new StringBuffer();
        if (root != null)
            sb.append(convertSeperators(root, sep));
        if (path != null && path.length() > 0) {
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != sep && path.charAt(0) != '/' && path.charAt(0) != '\\')
                sb.append(sep);
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == sep && (path.charAt(0) == '/' || path.charAt(0) == '\\'))
                sb.append(convertSeperators(path.substring(1), sep));
            else
                sb.append(convertSeperators(path, sep));
        }
        if (name != null && name.length() > 0) {
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != sep)
                sb.append(sep);
            sb.append(convertSeperators(name, sep));
        }
        return sb.toString();
    }

    /**
     * Splits a path into its folder part and its last element: {folder, name}. A path without a
     * separator gives {"", path}; the name is null when the path ends with a separator.
     */
    public static String[] splitPath(String path, char sep) {
        String[] res = new String[2];
        if (path == null || path.length() == 0) {
            res[0] = "";
            res[1] = null;
            return res;
        }
        String p = convertSeperators(path, sep);
        int pos = p.lastIndexOf(sep);
        if (pos < 0) {
            res[0] = "";
            res[1] = p;
        } else {
            res[0] = p.substring(0, pos == 0 ? 1 : pos);
            res[1] = pos == p.length() - 1 ? null : p.substring(pos + 1);
        }
        return res;
    }
}
