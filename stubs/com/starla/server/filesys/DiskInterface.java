// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.starla.server.SrvSession;
import com.starla.server.core.DeviceContext;
import com.starla.server.core.DeviceContextException;
import com.starla.util.NameValueList;

/** The calls the SMB server makes on the driver of a disk share. */
public interface DiskInterface {

    /** fileExists results. */
    public static final int FileNotExist = 0;
    public static final int FileExists = 1;
    public static final int DirectoryExists = 2;

    public void closeFile(SrvSession sess, TreeConnection tree, NetworkFile file) throws IOException;

    public void createDirectory(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException;

    public NetworkFile createFile(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException;

    public void deleteDirectory(SrvSession sess, TreeConnection tree, String dir) throws IOException;

    public void deleteFile(SrvSession sess, TreeConnection tree, String name) throws IOException;

    public int fileExists(SrvSession sess, TreeConnection tree, String name);

    public void flushFile(SrvSession sess, TreeConnection tree, NetworkFile file) throws IOException;

    public FileInfo getFileInformation(SrvSession sess, TreeConnection tree, String name) throws IOException;

    public boolean isReadOnly(SrvSession sess, DeviceContext ctx) throws IOException;

    public NetworkFile openFile(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException;

    public int readFile(SrvSession sess, TreeConnection tree, NetworkFile file, byte[] buf, int bufPos, int siz, long filePos) throws IOException;

    public void renameFile(SrvSession sess, TreeConnection tree, String oldName, String newName) throws IOException;

    public long seekFile(SrvSession sess, TreeConnection tree, NetworkFile file, long pos, int typ) throws IOException;

    public void setFileInformation(SrvSession sess, TreeConnection tree, String name, FileInfo info) throws IOException;

    public SearchContext startSearch(SrvSession sess, TreeConnection tree, String searchPath, int attrib) throws FileNotFoundException;

    public void truncateFile(SrvSession sess, TreeConnection tree, NetworkFile file, long siz) throws IOException;

    public int writeFile(SrvSession sess, TreeConnection tree, NetworkFile file, byte[] buf, int bufoff, int siz, long fileoff) throws IOException;

    public DeviceContext createContext(NameValueList args) throws DeviceContextException;

    public void treeOpened(SrvSession sess, TreeConnection tree);

    public void treeClosed(SrvSession sess, TreeConnection tree);
}
