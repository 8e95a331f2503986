package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The disk cache of the client: where the name map, the group records (overhead) and the data
 * chunks are kept, the per-device group entries, the sequence numbers and the size limit. When the
 * cached bytes pass the limit the groups used longest ago are removed.
 */
public class CacheManager {

    public static final String OVERHEAD_DIR = "Overhead";

    /** Default size limit of the cached data: 1 GB. */
    public static final long DEFAULT_MAX_CACHE_SIZE = 1024L * 1024L * 1024L;

    private static CacheManager instance = null;
    private static String basePath = null;
    private static String dataPath = null;

    private Hashtable entries = new Hashtable();
    private long lastSequence = 0;
    private boolean monitoring = false;
    private long maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
    private boolean evicting = false;

    /**
     * Sets the folders (created if missing), loads the name map and makes the instance. A second
     * call leaves the running instance alone.
     */
    public static synchronized void initialize(String systemDir, String dataDir) {
        if (instance != null)
            return;
        basePath = systemDir;
        dataPath = dataDir;
        new File(basePath).mkdirs();
        new File(getOverheadPath()).mkdirs();
        new File(dataPath).mkdirs();
        instance = new CacheManager();
        try {
            NameIDMapper.init();
        } catch (Exception e) {
            System.out.println("CacheManager: can not load the name map: " + e);
        }
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * Stores the name map and drops the instance, so initialize can start again.
     */
    public static synchronized void shutdown() {
        if (instance == null)
            return;
        instance.save();
        NameIDMapper.shutdown();
        instance.releaseAll();
        instance = null;
    }

    public static String getBasePath() {
        return basePath;
    }

    public static String getDataPath() {
        return dataPath;
    }

    public static String getOverheadPath() {
        return basePath + File.separator + OVERHEAD_DIR;
    }

    /** The entry holding the groups of one device, made on first use. */
    public synchronized CacheEntry2 getEntry(long deviceId) {
        Long key = new Long(deviceId);
        CacheEntry2 e = (CacheEntry2) entries.get(key);
        if (e == null) {
            e = new CacheEntry2();
            e.init(deviceId);
            entries.put(key, e);
        }
        return e;
    }

    private synchronized void releaseAll() {
        for (Iterator it = entries.values().iterator(); it.hasNext();)
            ((CacheEntry2) it.next()).releaseAll();
        entries.clear();
    }

    private static String groupFile(long deviceId, long fileId) {
        return getOverheadPath() + "/" + ChunkFileUtils.buildChunk1Name(deviceId, fileId);
    }

    /** Reads a stored group back; null when none was stored. */
    public DiskDataGroup loadDiskData(long deviceId, long fileId) {
        File f = new File(groupFile(deviceId, fileId));
        if (!f.exists())
            return null;
        Object o = ChunkFileUtils.fetchObject(f.getAbsolutePath());
        if (o instanceof DiskDataGroup)
            return (DiskDataGroup) o;
        return null;
    }

    public boolean storeDiskData(DiskDataGroup group) {
        return ChunkFileUtils.storeObject(group, groupFile(group.getFirstId(), group.getLastId()));
    }

    /** Removes the stored group record (the chunks are removed by the group itself). */
    public void deleteDiskDataGroup(long deviceId, long fileId) {
        new File(groupFile(deviceId, fileId)).delete();
    }

    /** Numbers that only grow, also across restarts, used as file ids and chunk stamps. */
    public synchronized long nextSequence() {
        long now = System.currentTimeMillis();
        lastSequence = (now > lastSequence) ? now : lastSequence + 1;
        return lastSequence;
    }

    public synchronized boolean isMonitoring() {
        return monitoring;
    }

    public synchronized void setMonitoring(boolean monitoring) {
        this.monitoring = monitoring;
    }

    public synchronized long getMaxCacheSize() {
        return maxCacheSize;
    }

    public synchronized void setMaxCacheSize(long size) {
        maxCacheSize = size;
    }

    /** Stores the name map now. */
    public void save() {
        NameIDMapper m = NameIDMapper.getInstance();
        if (m != null)
            m.scheduleStore();
    }

    /**
     * Called when the cached size changed: while it is over the limit, the groups used longest
     * ago (and not in use) are removed with their chunks.
     */
    public void trimToMaxSize() {
        NameIDMapper map = NameIDMapper.getInstance();
        if (map == null)
            return;
        synchronized (this) {
            if (evicting || map.getCacheSize() <= maxCacheSize)
                return;
            evicting = true;
        }
        try {
            Vector v = new Vector();
            synchronized (map) {
                for (Iterator it = map.entryIterator(); it.hasNext();) {
                    ServiceEntry se = (ServiceEntry) it.next();
                    if (se.createdAt > 0)
                        v.addElement(se);
                }
            }
            ServiceEntry[] all = new ServiceEntry[v.size()];
            v.copyInto(all);
            Arrays.sort(all, new Comparator() {
                public int compare(Object a, Object b) {
                    long d = ((ServiceEntry) a).priority - ((ServiceEntry) b).priority;
                    return d < 0 ? -1 : (d > 0 ? 1 : 0);
                }
            });
            for (int i = 0; i < all.length && map.getCacheSize() > maxCacheSize; i++) {
                getEntry(all[i].id).removeReleasableGroupPermanently(all[i].sequence);
            }
        } finally {
            synchronized (this) {
                evicting = false;
            }
        }
    }
}
