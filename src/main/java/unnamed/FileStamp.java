package unnamed;

import java.io.Serializable;

/**
 * Last-modified time and length of a file, taken to see later whether it changed.
 */
public class FileStamp implements Serializable {
    public static final long serialVersionUID = 1862393617146400573L;

    private long lastModified = -1;
    private long length = -1;

    public void update(long lastModified, long length) {
        this.lastModified = lastModified;
        this.length = length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLength() {
        return length;
    }
}
