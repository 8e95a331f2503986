package unnamed;

import com.starla.server.filesys.NetworkFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An open file of a remote disk as the SMB server sees it. Its content is the cached copy in the
 * file's disk data group: reads come from the working copy (the active item) or else the fetched
 * content (the idle item); the first write makes the working copy. When the file is closed after
 * a change, the group is brought up to date (the "compression" run by DiskDataRunManager) and the
 * changed content is queued to be sent to the peer's file.
 */
public class CachedNetworkFile extends NetworkFile {

    /** An entry not used for this long (ms) counts as inactive and is dropped. */
    public static final long INACTIVE_TIME = 10L * 60L * 1000L;

    private static long lastHandle = 0;

    private DiskDataHolder fileInfo = null;
    private AppDiskDataManager owner = null;
    private long handle;

    private long lastAccessTime = 0;
    private long lastWriteTime = 0;
    private boolean busy = false;
    private boolean renamed = false;
    private boolean changed = false;
    private boolean compressing = false;

    private RandomAccessFile content = null;
    private File contentFile = null;
    private long currentOffset = 0;
    private TransmissionQueue2 pendingResult = null;

    private static synchronized long nextHandle() {
        return --lastHandle;
    }

    public CachedNetworkFile(DiskDataHolder source, AppDiskDataManager owner) {
        super(source.getName());
        this.fileInfo = source;
        this.owner = owner;
        this.handle = nextHandle();
        FileEntry info = source.getInfo();
        if (info != null) {
            setName(info.location != null ? info.location : info.name);
            // a FileEntry holds the size in lastId and the modify time in totalBytes
            if (info.lastId >= 0)
                setFileSize(info.lastId);
            setModifyDate(info.totalBytes);
        }
        updateLastAccessTime();
    }

    /** The device the file belongs to. */
    public long getStorageId() {
        return fileInfo.getSessionId();
    }

    /** The handle the SMB side knows the open file by (always negative). */
    public long getBaseId() {
        return handle;
    }

    public long getFileId() {
        return fileInfo.getId();
    }

    public synchronized DiskDataHolder getFileInfo() {
        return fileInfo;
    }

    public synchronized void setFileInfo(DiskDataHolder info) {
        fileInfo = info;
    }

    public synchronized void updateLastAccessTime() {
        lastAccessTime = System.currentTimeMillis();
        fileInfo.flush();
    }

    public synchronized long getLastAccessTime() {
        return lastAccessTime;
    }

    public synchronized boolean isRecentlyAccessed() {
        return busy || System.currentTimeMillis() - lastAccessTime < INACTIVE_TIME;
    }

    public synchronized void updateLastWriteTime() {
        lastWriteTime = System.currentTimeMillis();
        updateLastAccessTime();
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized void markRenamed() {
        renamed = true;
    }

    public synchronized boolean isRenamed() {
        return renamed;
    }

    /** Ready once no change of the file is still being brought into its group. */
    public synchronized boolean isReady() {
        if (compressing)
            return false;
        try {
            return fileInfo.isReady();
        } catch (Exception ex) {
            return false;
        }
    }

    /** A transfer of this file's data has arrived. */
    public synchronized void setPendingResult(TransmissionQueue2 result) {
        pendingResult = result;
        notifyAll();
    }

    /** A transfer of this file's data failed: nothing is pending any more. */
    public synchronized void storePendingResult(TransmissionQueue2 result) {
        if (pendingResult == result || pendingResult == null)
            pendingResult = null;
        notifyAll();
    }

    public synchronized long getCurrentOffset() {
        return currentOffset;
    }

    /** Lets go of the content file; the next access opens it again. */
    public synchronized void resetState() {
        if (content != null) {
            try {
                content.close();
            } catch (IOException ex) {
            }
        }
        content = null;
        contentFile = null;
        currentOffset = 0;
    }

    /**
     * Takes the content of file as this entry's working copy and opens it at offset. Returns false
     * when the content can not be copied.
     */
    public synchronized boolean resetRandomAccessFile(File file, long offset) {
        resetState();
        try {
            File target = workingFile(true);
            if (target == null)
                return false;
            if (!target.getCanonicalPath().equals(file.getCanonicalPath())) {
                if (!ChunkFileUtils.copyFile(file, target, new ToggleFlag()))
                    return false;
            }
            open(target);
            currentOffset = offset;
            content.seek(offset);
            setFileSize(content.length());
            changed = true;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The working copy (the group's active item), made empty or from the fetched content when
     * create is set and there is none.
     */
    private File workingFile(boolean create) throws Exception {
        DiskData current = fileInfo.getLastItem();
        if (current != null && current.getFile() != null)
            return current.getFile();
        if (!create) {
            DiskData fetched = fileInfo.getFirstItem();
            return (fetched == null) ? null : fetched.getFile();
        }
        DiskData fetched = fileInfo.getFirstItem();
        DiskData working = new DiskData();
        working.initialize(fileInfo.getSessionId(), fileInfo.getId(), fileInfo.getFileCount(), 1, 0L);
        long stamp = CacheManager.getInstance().nextSequence();
        File file = new File(CacheManager.getDataPath() + "/"
                + ChunkFileUtils.buildChunk2Name(fileInfo.getSessionId(), fileInfo.getId(), stamp));
        if (fetched != null && fetched.getFile() != null) {
            if (!ChunkFileUtils.copyFile(fetched.getFile(), file, new ToggleFlag()))
                return null;
        } else {
            file.createNewFile();
        }
        working.setFileStamp(stamp);
        fileInfo.addItem(working);
        return file;
    }

    private void open(File file) throws IOException {
        content = new RandomAccessFile(file, "rw");
        contentFile = file;
    }

    /** Opens the content for reading, or for writing (making the working copy). */
    private boolean ensureOpen(boolean forWrite) throws IOException {
        if (content != null && (!forWrite || fileInfo.getLastItem() != null))
            return true;
        try {
            File file = workingFile(forWrite);
            if (file == null)
                return false;
            resetStateKeepOffset();
            open(file);
            return true;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }

    private void resetStateKeepOffset() {
        long offset = currentOffset;
        resetState();
        currentOffset = offset;
    }

    public synchronized int readFile(byte[] buf, int len, int pos, long fileOff) throws IOException {
        if (!ensureOpen(false))
            return 0;
        content.seek(fileOff);
        int n = content.read(buf, pos, len);
        if (n < 0)
            return 0;
        currentOffset = fileOff + n;
        updateLastAccessTime();
        return n;
    }

    public synchronized void writeFile(byte[] buf, int len, int pos, long fileOff) throws IOException {
        if (!ensureOpen(true))
            throw new IOException("No content for file " + getFileId());
        content.seek(fileOff);
        content.write(buf, pos, len);
        currentOffset = fileOff + len;
        setFileSize(content.length());
        changed = true;
        updateLastWriteTime();
    }

    public synchronized void truncateFile(long size) throws IOException {
        if (!ensureOpen(true))
            throw new IOException("No content for file " + getFileId());
        content.setLength(size);
        setFileSize(size);
        changed = true;
        updateLastWriteTime();
    }

    public synchronized long seekFile(long pos) {
        currentOffset = pos;
        return pos;
    }

    /**
     * The SMB client closed the file: the content is let go and, after a change, the entry is
     * queued to bring its group up to date.
     */
    public void closeFile() {
        boolean wasChanged;
        synchronized (this) {
            resetState();
            busy = false;
            wasChanged = changed;
            changed = false;
        }
        if (wasChanged) {
            FileEntry info = fileInfo.getInfo();
            if (info != null) {
                info.lastId = getFileSize();
                info.totalBytes = System.currentTimeMillis();
                try {
                    fileInfo.setInfo(info);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            owner.getStatistics().enqueue(this);
        }
    }

    /** Brings the group up to date with the change, on its own thread. */
    public synchronized void startCompressionThread() {
        if (compressing)
            return;
        compressing = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    fileInfo.reset();
                    fileInfo.sync();
                    // the changed content goes to the peer's file (the peer's id is in firstId),
                    // listed among the transfers while it is sent
                    FileEntry info = fileInfo.getInfo();
                    DiskData working = fileInfo.getLastItem();
                    if (info != null && info.firstId != Long.MIN_VALUE && working != null)
                        owner.createHandle(new DiskData[] { working }, getStorageId(), info.firstId, 1, 0,
                                new CacheFileEntry(info.totalBytes, getName(), info.name, getStorageId(), info.firstId, 0, 0, false, true));
                } finally {
                    synchronized (CachedNetworkFile.this) {
                        compressing = false;
                    }
                }
            }
        }, "CachedNetworkFile").start();
    }

    public synchronized boolean isCompressing() {
        return compressing;
    }

    public void shutdown() {
        synchronized (this) {
            resetState();
            busy = false;
            setClosed(true);
        }
    }
}
