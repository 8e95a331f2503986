package unnamed;

import java.io.RandomAccessFile;

/**
 *  Encapsulates properties of a file which are stored in file caches. It <br>
 *  is used inside the file request handler, for instance.
 *
 */

public class OpenFileEntry {
    public long fileId;
    public RandomAccessFile file;
    /**
     * This holds milliseconds from System.currentTimeMillis. Entries idle for over one minute are
     * closed on the next cache access.
     */
    public long lastAccessTime;


    public OpenFileEntry(long id, RandomAccessFile file, long time) {
        this.fileId = id;
        this.file = file;
        this.lastAccessTime = time;
    }
}
