// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

/** DOS file attribute bits. */
public class FileAttribute {

    public static final int NORMAL = 0;
    public static final int ReadOnly = 0x01;
    public static final int Hidden = 0x02;
    public static final int System = 0x04;
    public static final int Volume = 0x08;
    public static final int Directory = 0x10;
    public static final int Archive = 0x20;

    public static boolean hasAttribute(int attrs, int attr) {
        return (attrs & attr) != 0;
    }
}
