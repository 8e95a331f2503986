package unnamed;

/**
 * The file a running transfer fills in the cache: its name and folder, the ids it is sent under,
 * its size and how far the transfer has come.
 */
public class CacheFileEntry {

    private long lastModified;
    private String fileName;
    private String path;
    private long blockId;
    private long sectorId;
    private long sequence;
    private long lastUpdated;
    private boolean encrypted;
    private boolean ready;

    /** -1 until the size is known. */
    private long size = -1;
    private long position = 0;

    public CacheFileEntry(long lastModified, String fileName, String path, long blockId, long sectorId,
            long sequence, long lastUpdated, boolean encrypted, boolean ready) {
        this.lastModified = lastModified;
        this.fileName = fileName;
        this.path = path;
        this.blockId = blockId;
        this.sectorId = sectorId;
        this.sequence = sequence;
        this.lastUpdated = lastUpdated;
        this.encrypted = encrypted;
        this.ready = ready;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getBlockId() {
        return blockId;
    }

    public long getSectorId() {
        return sectorId;
    }

    public long getSequence() {
        return sequence;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isReady() {
        return ready;
    }

    public synchronized long getSize() {
        return size;
    }

    public synchronized void setSize(long size) {
        this.size = size;
    }

    public synchronized long getCurrentPosition() {
        return position;
    }

    /** The position never passes a known size. */
    public synchronized void setPosition(long position) {
        if (size >= 0 && position > size)
            position = size;
        this.position = position;
    }
}
