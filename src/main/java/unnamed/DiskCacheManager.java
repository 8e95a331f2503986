package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * The client cache engine of one remote disk. It keeps a disk data group per file of the peer's
 * share in the disk cache (CacheManager) under ids of the name map, fills the groups' infos from
 * the peer's listings (DiskClientComm, request 10031) and their content from the peer (request
 * 10041, the whole file), and hands each loaded group to the disk's AppDiskDataManager, which
 * makes the open file (CachedNetworkFile) for it. The groups in use are held as leases
 * (SubscriptionLease) by file id. Changed content goes back to the peer through its
 * DiskActivityProcessor (TransmissionWorker, request 10931).
 */
public class DiskCacheManager {

    public static final int TIMEOUT = 30000;

    /** FileEntry.itemCount of a folder. */
    public static final int DIRECTORY = 16;

    private AppDiskDataManager app = null;
    private Hashtable users = new Hashtable();
    private DiskActivityProcessor sender = null;
    private boolean closed = false;

    public DiskCacheManager(AppDiskDataManager app) {
        this.app = app;
    }

    private long deviceId() {
        return app.getId();
    }

    private DiskDataGroup group(long fileId) {
        return CacheManager.getInstance().getEntry(deviceId()).getDiskDataGroup(deviceId(), fileId);
    }

    /** The id of path/name in the name map, made when new. */
    private long idFor(String path, String name) throws Exception {
        NameIDMapper map = NameIDMapper.getInstance();
        long id = map.lookupFileId(deviceId(), path, name);
        if (id == Long.MIN_VALUE) {
            id = CacheManager.getInstance().nextSequence();
            map.setFileName(deviceId(), id, path, name);
        }
        return id;
    }

    /** The group of fileId, held as a lease and handed to the app. */
    private DiskDataGroup activate(long fileId) {
        DiskDataGroup g = group(fileId);
        if (g == null)
            return null;
        findOrAddUser(fileId);
        app.addItem(g);
        return g;
    }

    private synchronized SubscriptionLease findOrAddUser(long fileId) {
        Long key = new Long(fileId);
        SubscriptionLease lease = (SubscriptionLease) users.get(key);
        if (lease == null || lease.isReleased()) {
            try {
                lease = new SubscriptionLease(deviceId(), fileId, this);
                users.put(key, lease);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return lease;
    }

    public synchronized SubscriptionLease findUser(long fileId) {
        return (SubscriptionLease) users.get(new Long(fileId));
    }

    public synchronized boolean isAvailable(long fileId) {
        return !closed && users.containsKey(new Long(fileId));
    }

    public synchronized int getUserCount() {
        return users.size();
    }

    public synchronized void removeUser(long fileId) {
        users.remove(new Long(fileId));
    }

    /** The peer dropped the file's data: the cached content is let go. */
    public void releaseFile(long fileId) {
        removeUser(fileId);
        app.removeItem(fileId);
    }

    /** The cached group of fileId, or null when the name map does not know it. */
    public DiskDataHolder getFileInstance(long fileId) {
        if (!NameIDMapper.getInstance().contains(deviceId(), fileId))
            return null;
        return group(fileId);
    }

    /**
     * Asks the peer for the info of path/name (a folder with null name) and stores it with the
     * infos of the folder's children; offline the cached info is used. Null when unknown.
     */
    public FileEntry getOverheadInfo(String name, String location) {
        FileEntry[] infos = null;
        DiskClientComm comm = app.getSource();
        if (comm != null && Authentication.isServiceAvailable())
            infos = comm.getFileOverheadInfo(name, location, TIMEOUT);
        if (infos == null) {
            long id = NameIDMapper.getInstance().lookupFileId(deviceId(), name, location);
            if (id == Long.MIN_VALUE)
                return null;
            DiskDataGroup g = activate(id);
            return (g == null) ? null : g.getInfo();
        }
        if (infos.length == 0)
            return null;
        try {
            long[] childIds = new long[infos.length - 1];
            for (int i = 1; i < infos.length; i++) {
                long id = idFor(infos[i].name, infos[i].location);
                store(id, infos[i]);
                childIds[i - 1] = id;
            }
            FileEntry self = infos[0];
            self.ids = childIds;
            long id = idFor(self.name, self.location);
            store(id, self);
            DiskDataGroup g = activate(id);
            return (g == null) ? null : g.getInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Stores a peer's info in the group of id. A FileEntry holds the peer's id of the file
     * (firstId), its size (lastId), its attributes (itemCount) and its modify time (totalBytes).
     */
    private void store(long id, FileEntry info) throws Exception {
        DiskDataGroup g = group(id);
        FileEntry old = g.getInfo();
        g.setInfo(info);
        // a changed file on the peer makes the fetched content stale
        if (old != null && old.totalBytes != info.totalBytes && info.itemCount != DIRECTORY) {
            DiskData fetched = g.getFirstItem();
            if (fetched != null)
                g.addRange(fetched.getFileId(), fetched.getFileKey(), fetched.getMode(), fetched.getStatus());
        }
        app.addItem(g);
    }

    /** The info of fileId, loading its folder (path) from the peer when it is not cached. */
    public FileEntry getFileInfo(long fileId, String path) {
        DiskDataHolder g = getFileInstance(fileId);
        if (g != null && g.getInfo() != null) {
            activate(fileId);
            return g.getInfo();
        }
        if (path == null)
            return null;
        String[] pathAndName = NameIDMapper.getInstance().getPathAndName(deviceId(), fileId);
        if (pathAndName == null)
            return getOverheadInfo(path, null);
        return getOverheadInfo(pathAndName[0], pathAndName[1]);
    }

    public boolean openFile(long fileId, int interval, boolean[] hasMore) {
        return openFileWithFlag(fileId, interval, hasMore, false);
    }

    /**
     * Makes sure the content of fileId is in the cache, fetching it from the peer when needed.
     * leaseExpired[0] is set when the peer no longer knows the file under its id.
     */
    public boolean openFileWithFlag(long fileId, int interval, boolean[] leaseExpired, boolean readModel) {
        if (leaseExpired != null && leaseExpired.length > 0)
            leaseExpired[0] = false;
        DiskDataHolder h = getFileInstance(fileId);
        if (h == null)
            return false;
        DiskDataGroup g = (DiskDataGroup) h;
        FileEntry info = g.getInfo();
        if (info == null)
            return false;
        activate(fileId);
        if (info.itemCount == DIRECTORY || g.isNew())
            return true;
        if (g.getLastItem() != null || (g.getFirstItem() != null && g.getFirstItem().isContentValid()))
            return true;
        DiskClientComm comm = app.getSource();
        if (comm == null || !Authentication.isServiceAvailable())
            return false;
        byte[] data = comm.requestFileSubscriptionInit(new long[] { info.firstId }, new int[] { readModel ? 1 : 0 },
                interval > 0 ? interval : TIMEOUT);
        if (data == null) {
            if (leaseExpired != null && leaseExpired.length > 0)
                leaseExpired[0] = true;
            return false;
        }
        try {
            long stamp = CacheManager.getInstance().nextSequence();
            File file = new File(CacheManager.getDataPath() + "/"
                    + ChunkFileUtils.buildChunk2Name(deviceId(), fileId, stamp));
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            DiskData fetched = new DiskData();
            fetched.initialize(deviceId(), fileId, g.getFileCount(), 0, data.length);
            fetched.setFileStamp(stamp);
            g.addItem(fetched);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** Opens each file; false when one can not be opened. */
    public boolean openBatch(long[] ids, int[] modes, int interval) {
        boolean all = true;
        for (int i = 0; i < ids.length; i++) {
            if (!openFileWithFlag(ids[i], interval, null, modes[i] == 1))
                all = false;
        }
        return all;
    }

    /** Fetches the content of fileId now (before it is deleted, so it can be restored). */
    public void prefetch(long storageId, long fileId) {
        if (storageId != deviceId())
            return;
        openFileWithFlag(fileId, TIMEOUT, null, false);
    }

    /** Drops the cached groups whose ids lie in [startFileId, endFileId]. */
    public void evictRange(long startFileId, long endFileId) {
        Vector ids = new Vector();
        synchronized (this) {
            for (Enumeration e = users.keys(); e.hasMoreElements();) {
                long id = ((Long) e.nextElement()).longValue();
                if (id >= startFileId && id <= endFileId)
                    ids.addElement(new Long(id));
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            long id = ((Long) ids.elementAt(i)).longValue();
            SubscriptionLease lease = findUser(id);
            removeUser(id);
            app.removeItem(id);
            if (lease != null)
                lease.releaseAndNotify();
        }
    }

    /** A new file path/name made here (not yet on the peer); its id, or Long.MIN_VALUE. */
    public long createFile(String path, String name) {
        try {
            if (NameIDMapper.getInstance().lookupFileId(deviceId(), path, name) != Long.MIN_VALUE)
                return Long.MIN_VALUE;
            long id = idFor(path, name);
            DiskDataGroup g = group(id);
            FileEntry info = new FileEntry();
            info.name = NameIDMapper.normalizePath(path);
            info.location = name;
            info.firstId = Long.MIN_VALUE;
            info.lastId = 0;
            info.itemCount = 0;
            info.totalBytes = System.currentTimeMillis();
            info.ids = new long[0];
            g.setInfo(info);
            g.setNew(true);
            addChild(path, id);
            activate(id);
            return id;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /** Lists child id in the info of the folder path. */
    private void addChild(String path, long id) throws Exception {
        long folderId = NameIDMapper.getInstance().lookupFileId(deviceId(), path, null);
        if (folderId == Long.MIN_VALUE)
            return;
        DiskDataGroup folder = group(folderId);
        FileEntry info = folder.getInfo();
        if (info == null)
            return;
        long[] ids = (info.ids == null) ? new long[0] : info.ids;
        long[] more = new long[ids.length + 1];
        System.arraycopy(ids, 0, more, 0, ids.length);
        more[ids.length] = id;
        info.ids = more;
        folder.setInfo(info);
    }

    /** A local stand-in entry for a location the peer will be asked about; its id. */
    public long createEntry(String location) {
        try {
            File f = new File(location);
            String parent = f.getParent();
            if (parent == null)
                return Long.MIN_VALUE;
            long id = idFor(parent, f.getName());
            DiskDataGroup g = group(id);
            if (g.getInfo() == null) {
                FileEntry info = new FileEntry();
                info.name = NameIDMapper.normalizePath(parent);
                info.location = f.getName();
                info.ids = new long[0];
                g.setInfo(info);
            }
            activate(id);
            return id;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * Queues the blocks of diskDatas to be sent to the peer (request 10931) as the transfer
     * (start, current): the device and the peer's id of the file.
     */
    public synchronized TransmissionQueue2 allocate(DiskData[] diskDatas, long start, long current, int priority, int flags, CacheFileEntry instance) {
        if (closed)
            return null;
        if (sender == null)
            sender = new DiskActivityProcessor(app, this);
        return sender.requestTransmission(diskDatas, start, current, priority, flags, instance);
    }

    public synchronized void release(TransmissionQueue2 queue) {
        if (sender != null)
            sender.removeTransmission(queue);
    }

    /**
     * A request of the peer on the subscription: a file it changed (10091, its id) makes the
     * cached content stale.
     */
    public void handleMessage(Message request, Message response) {
        if (request.getMessageID() != 10091L)
            return;
        long peerId = request.getParameterLong(0);
        Vector ids;
        synchronized (this) {
            ids = new Vector(users.keySet());
        }
        for (int i = 0; i < ids.size(); i++) {
            long id = ((Long) ids.elementAt(i)).longValue();
            DiskDataHolder g = getFileInstance(id);
            FileEntry info = (g == null) ? null : g.getInfo();
            if (info != null && info.firstId == peerId) {
                String[] pathAndName = NameIDMapper.getInstance().getPathAndName(deviceId(), id);
                if (pathAndName != null)
                    getOverheadInfo(pathAndName[0], pathAndName[1]);
            }
        }
    }

    public void close() {
        Vector all;
        synchronized (this) {
            closed = true;
            all = new Vector(users.values());
            users.clear();
        }
        for (int i = 0; i < all.size(); i++)
            ((SubscriptionLease) all.elementAt(i)).release();
        if (sender != null)
            sender.stop();
    }
}
