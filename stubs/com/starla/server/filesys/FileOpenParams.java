// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

/** What a client asks for when it opens or creates a file or folder. */
public class FileOpenParams {

    public static final int READ_ONLY = 0;
    public static final int WRITE_ONLY = 1;
    public static final int READ_WRITE = 2;

    private String path;
    private int accessMode;

    public FileOpenParams(String path, int accessMode) {
        this.path = path;
        this.accessMode = accessMode;
    }

    public String getPath() {
        return path;
    }

    public int getAccessMode() {
        return accessMode;
    }

    public boolean isReadOnlyAccess() {
        return accessMode == READ_ONLY;
    }
}
