package unnamed;

import java.io.File;

/**
 * A file transfer into or out of the disk cache: the file's name and folder, the ids it is sent
 * under, and (as a TransferItem) its size and how far the transfer has come.
 */
public class CacheFileEntry extends TransferItem {

    private long lastModified;
    private String fileName;
    private String path;
    private long blockId;
    private long sectorId;
    private long sequence;
    private long lastUpdated;
    private boolean encrypted;
    private boolean ready;

    public CacheFileEntry(long lastModified, String fileName, String path, long blockId, long sectorId,
            long sequence, long lastUpdated, boolean encrypted, boolean ready) {
        this.type = TYPE_FILE;
        this.isRemote = true;
        this.bytesTotal = -1;
        this.localPath = new File(path, fileName).getPath();
        this.remotePath = this.localPath;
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

    /** -1 until the size is known. */
    public long getSize() {
        return getBytesTotal();
    }

    public void setSize(long size) {
        setBytesTotal(size);
    }

    public long getCurrentPosition() {
        return getBytesDone();
    }

    /** The position never passes a known size. */
    public synchronized void setPosition(long position) {
        if (bytesTotal >= 0 && position > bytesTotal)
            position = bytesTotal;
        setBytesDone(position);
    }
}
