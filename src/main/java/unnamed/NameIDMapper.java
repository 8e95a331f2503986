package unnamed;

import com.starla.server.filesys.FileName;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Service name and identification number mapper class.
 */
public class NameIDMapper implements Serializable, Externalizable, Runnable
{

    // Serialization id
    public static final long serialVersionUID = -8063595245172107458L;

    // Service mapping file name
    private static final transient String fileName = "NameIDMapper.dr";
    private static transient NameIDMapper instance = null;

    // Flag to indicate if the service database should be/has been initialized
    private static transient boolean initialized = false;

    // Service storage variables
    private transient boolean storeThreadActive = false;

    // Last time a store of the mapping was requested
    private transient long lastStoreTime = 0L;

    // Sleep object, used to signal the store thread
    private transient Signal sleeper = null;

    // Mapping store interval time in millisecond
    private static final transient int storeIntervalMs = 8000; // 8 * 1000 milliseconds = 8 seconds
    private static final transient int maxWaitMs = 35000; // 35 * 1000 milliseconds = 35 seconds

    private long cacheSize = 0;

    private Hashtable entriesById = null; // first key is id, second is sequence

    // services hashtable by name
    private Hashtable entriesByName = null;

    // Set when the cache size changed since the last store
    private transient boolean cacheSizeChanged = false;

    // Synchronization lock
    private static transient Object lock = new Object();

    /**
     * Return the singleton instance
     */
    public static NameIDMapper getInstance()
    {
        return instance;
    }

    /**
     * Initialize the mapper.
     */
    public static void init() throws Exception
    {
        // Guarded by a plain static flag with no lock, so two threads calling init at the same
        // time can both get past this check.
        if(initialized) return;

        // Set before any disk work, so a failed init still leaves the flag true and a later call
        // returns at once without an instance.
        initialized = true;

        // check to see if the path exists
        (new File(CacheManager.getBasePath())).mkdirs();
        // mkdirs returns false when the directory already exists, so existence is checked
        // separately and is what decides success.
        if((new File(CacheManager.getBasePath())).exists() == false)
            throw new Exception("The path for cache System Location is invalid: "
                + CacheManager.getBasePath());

        // Check if the nameIDMapper file exists
        if((new File(CacheManager.getBasePath(), fileName)).exists())
        {
            // A file that exists but cannot be read back returns null here, which wipes the cache
            // through recreateStore instead of failing init.
            Object obj = ChunkFileUtils.fetchObject(CacheManager.getBasePath() + "/" + fileName);

            if(obj == null)
            {
                System.out.println("Error in NameIDMapper: can not load file from the disk");

                // Rebuilding the mapper deletes every overhead and data chunk, so cached contents
                // never outlive the table that maps their ids.
                if(recreateStore() == false)
                    throw new Exception("Error in creating nameIDMapper's cache 1");

            }else{

                // extract nameIDMapper object, and set some default values
                instance = (NameIDMapper) obj;

                // The Signal is transient and so absent after deserialization; it has to be made
                // again before the store thread or shutdown use it.
                instance.sleeper = new Signal();
            }

        } else {
            // file does not exist, check size and create them
            if(recreateStore() == false)
                throw new Exception("Error in creating nameIDMapper's cache 2");
        }

    }

    /**
     * Create the nameIDMapper and its dependent cache datastores
     */
    private static boolean recreateStore()
    {
        // delete nameIDMapper file
        (new File(CacheManager.getBasePath(), fileName)).delete();

        // Delete the past overhead chunks
        File oflist = new File(CacheManager.getOverheadPath());
        if(oflist.exists())
        {
            File oflist2[] = oflist.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so the
            // loop is skipped in that case.
            if(oflist2 != null)
                for(int i = 0; i < oflist2.length; i++)
                    oflist2[i].delete();
        }

        // delete the old datastores chunks

        // Delete the past data chunks
        File dlist = new File(CacheManager.getDataPath());
        if(dlist.exists())
        {
            File dlist2[] = dlist.listFiles();
            if(dlist2 != null)
            {
                System.out.println("createNameIDMapper createNameIDMapper createNameIDMapper 40: " + dlist2.length);
                for(int i = 0; i < dlist2.length; i++)
                    dlist2[i].delete();
            }
        }

        // create nameIDMapper object
        instance = new NameIDMapper();
        // Both tables index the same ServiceEntry objects; every insert, rekey and removal below
        // updates both so they stay in step.
        instance.entriesById = new Hashtable(4096);
        instance.entriesByName = new Hashtable(4096);
        instance.sleeper = new Signal();

        // schedule this instance to a disk storage
        boolean ret = instance.scheduleStore();
        System.out.println("createNameIDMapper createNameIDMapper createNameIDMapper 50: " + ret);

        return ret;
    }

    /**
     * Stops nameIDMapper hold by instance and saves the mapping to the disk.
     */
    public static void shutdown()
    {
        if(null == instance) return;

        // Store the mapping on shutdown
        instance.saveToDisk();

        // Clearing this flag makes the store thread's loop end on its next check, after the final
        // save above has been done.
        initialized = false;

        // Terminate the mapper thread
        if(instance.sleeper != null)
        {
            // Signalled more than once so a thread waiting on the sleeper wakes up even if one
            // signal is taken by an earlier wait.
            instance.sleeper.signal();
            instance.sleeper.signal();
            instance.sleeper.signal();
        }

        // After this getInstance returns null, so callers must check for null after shutdown.
        instance = null;
    }

    /**
     * Get the current cache size.
     */
    public synchronized long getCacheSize()
    {
        return cacheSize;
    }

    /**
     * Indicates that a client/application accessed this file and has caused
     * its last cache access time to change.
     *
     * @param id long
     * @param fileID long
     * @param lastCacheAccess long
     */
    public synchronized void setLastCacheAccess(long id, long fileID,
        long lastCacheAccess)
    {
        ServiceEntry current_entry = findById(id, fileID);

        if(current_entry == null) return;

        // priority holds the last-access timestamp, and setFileId, setFileName and addEntry also
        // set it to the current time.
        current_entry.priority = lastCacheAccess;

        if(DebugFlags.isFileSystemLogging())
            System.out.println("NameIDMapper.cacheAccessTimeChanges deviceID: " + id
                + " fileID: " + fileID + " lastCacheAccess: "
                + current_entry.priority);

        scheduleStore();
    }

    /**
     * Indicates that somebody has updated the current file or data directory.
     *
     * @param id long
     * @param fileID long
     * @param newSize long
     */
    public synchronized void updateCacheSize(long id, long fileID, long newSize)
    {
        ServiceEntry current_entry = findById(id, fileID);

        if(current_entry == null) return;

        current_entry.priority = System.currentTimeMillis();

        // createdAt holds the entry's cached size in bytes; only the difference is applied.
        // Example: cacheSize 1000, old 300, new 500 gives 1200.
        if(current_entry.createdAt != newSize)
        {
            cacheSize += newSize - current_entry.createdAt;

            // Clamped at zero so a size shrinking past the running total, as with an entry never
            // counted, cannot drive the total negative.
            if(cacheSize < 0)
                cacheSize = 0;
            if(DebugFlags.isFileSystemLogging())
            System.out.println("NameIDMapper.cacheSizeChanges 1 deviceID: " + id
                + " fileID: " + fileID + " newSize: " + newSize
                + " cacheSize: " + current_entry.createdAt
                + " currentCacheSize: " + cacheSize);
            current_entry.createdAt = newSize;

            // flag the size change for the store thread
            cacheSizeChanged = true;
            if(DebugFlags.isFileSystemLogging())
            System.out.println("NameIDMapper.cacheSizeChanges 2");
        }

        scheduleStore();
    }

    /**
     * Attempts to look the specified filename in the ID mapping table.
     *
     * @param id long
     * @param path String
     * @param filename String
     * @return long
     */
    public synchronized long lookupFileId(long id, String path, String filename)
    {
        path = normalizePath(path);

        if(filename != null)
            filename = normalizePath(filename);

        ServiceEntry entry = findByName(id, path, filename);

        if(entry != null)
            return entry.sequence;

        // Long.MIN_VALUE is the "not found" value; it is never produced by a successful lookup
        // through findByName.
        return Long.MIN_VALUE;
    }

    /**
     * Normalize the path, so that / is always the separator
     *
     */
    public static String normalizePath(String path)
    {
        String np = FileName.convertSeperators(path, '/');
        // Drops a single trailing slash so "a/b/" and "a/b" map to the same key; "/" itself
        // becomes the empty string.
        if(np.endsWith("/"))
            np = np.substring(0, np.length() - 1);

        return np;
    }

    /**
     * Attempts to find a mapping between the specified filename and ID.
     *
     * @param id long
     * @param fileID long
     * @return boolean
     */
    public synchronized boolean contains(long id, long fileID)
    {
        return findById(id, fileID) != null;
    }

    /**
     * Get the name of the file with the specified ID
     */
    public synchronized String[] getPathAndName(long id, long fileID)
    {
        ServiceEntry entry = findById(id, fileID);

        if(entry == null) return null;

        String names[] = new String[2];
        names[0] = entry.name;
        names[1] = entry.group;

        return names;
    }

    /**
     * Check if a given path and filename represents a valid file or dir on the system
     *
     * @param path String
     * @param filename String
     * @return boolean
     */
    public boolean fileExists(String path, String filename)
    {
        if(path == null) return false;

        File fl = null;

        if(filename == null)
            fl = new File(path);
        else
            fl = new File(path, filename);

        return fl.exists();
    }

    /**
     * Modify file ID
     *
     * @param deviceID long
     * @param oldID long
     * @param newID long
     * @exception Exception
     */
    public synchronized void setFileId(long deviceID, long oldID, long newID)
        throws Exception
    {
        ServiceEntry serv = findById(deviceID, oldID);

        if(serv == null) return;

        // The id key is built from the entry's fields, so the old key must be taken and removed
        // before sequence changes, or it is left stale.
        LongPair id = serv.toLongPair();
        entriesById.remove(id);
        serv.sequence = newID;
        serv.priority = System.currentTimeMillis();
        id = serv.toLongPair();
        entriesById.put(id, serv);

        System.out.println("modifyFileID modifyFileID modifyFileID modifyFileID: "
            + oldID + " :: " + newID);
        if(scheduleStore() == false)
            throw new Exception("Error in adding new namw and ID to registry");

    }

    /**
     * Attempts to find an ID-Filename mapping based using the specified id.
     *
     * @param id long
     * @param fileID long
     * @return ServiceEntry
     */
    private ServiceEntry findById(long id, long fileID)
    {
        return (ServiceEntry) entriesById.get(new LongPair(id, fileID));
    }

    /**
     * Attempts to lookup a mapping based on three different fields
     *
     * @param id long
     * @param path String
     * @param filename String
     * @return ServiceEntry
     */
    private ServiceEntry findByName(long id, String path, String filename)
    {
        return (ServiceEntry) entriesByName.get(new ServiceKey(id, path, filename));
    }

    /**
     * Sets the filename for the specified ID
     *
     * @param id long
     * @param fileID long
     * @param path String
     * @param filename String
     * @exception Exception
     */
    public synchronized void setFileName(long id, long fileID, String path,
        String filename) throws Exception
    {
        if(path == null)
            throw new Exception("Error: invalid path.");

        path = normalizePath(path);

        if(filename != null)
            filename = normalizePath(filename);

        ServiceEntry serv = findById(id, fileID);

        if(serv != null)
        {
            if(DebugFlags.isFileSystemLogging())
            System.out.println("NameIDMapper.set 1 path: " + path
                + " filename: " + filename);

            // Same ordering rule for the name table: remove under the old key before name and
            // group change, then reinsert under the new key.
            ServiceKey skey = serv.toServiceKey();
            entriesByName.remove(skey);
            serv.name = path;
            serv.group = filename;
            skey = serv.toServiceKey();
            entriesByName.put(skey, serv);

            serv.priority = System.currentTimeMillis();

            // schedule a store of the mapping
            if(scheduleStore() == false)
                throw new Exception("Error in adding new namw and ID to registry");
            return;

        } else {
            if(DebugFlags.isFileSystemLogging())
            System.out.println("NameIDMapper.set 2 path: " + path
                + " filename: " + filename); // for debugging

            // create a new service entry
            ServiceEntry new_serv = new ServiceEntry();
            new_serv.id = id;
            new_serv.sequence = fileID;
            new_serv.name = path;
            new_serv.group = filename;
            new_serv.priority = System.currentTimeMillis();

            entriesById.put(new_serv.toLongPair(), new_serv);
            entriesByName.put(new_serv.toServiceKey(), new_serv);

            // schedule a store of the mapping
            if(scheduleStore() == false)
                throw new Exception("Error in adding new namw and ID to registry");

            if(DebugFlags.isFileSystemLogging())
            System.out.println("NameIDMapper.set 3 path: " + path
                + " filename: " + filename); // for debugging

        }
    }

    /**
     * Returns the directory's sequence number for the specified path, generates
     * a new one if required.
     *
     * @param devid long
     * @param dir java.io.File
     * @return long
     */
    public long getDirectoryId(long devid, File dir) throws Exception
    {
        String path = dir.getAbsolutePath();
        if(path == null)
            throw new Exception("Error: invalid path.");

        // Check if the file exists
        if(dir.exists() == false)
            throw new Exception("Error: invalid path or filename");

        // Check if the directory is a directory
        if(dir.isDirectory() == false && dir.list() == null)
            throw new Exception("Error: invalid directory path");

        return addEntry(devid, normalizePath(path), null);
    }

    /**
     * Returns the file's sequence number for the specified file, generates
     * a new one if required.
     *
     * @param id long
     * @param file java.io.File
     * @return long
     */
    public long getFileIdForFile(long id, File file) throws Exception
    {
        // getParent is null for a bare name with no directory part, which is rejected here.
        String path = file.getParent();

        if(path == null)
            throw new Exception("Error: invalid path.");

        // Check if the file exists
        if(file.exists() == false)
            throw new Exception("Error: invalid path or filename");

        return addEntry(id, normalizePath(path), normalizePath(file.getName()));
    }

    /**
     * Attempts to find a match for the specified id, path and filename, creates
     * a file sequence number if needed.
     *
     * @param id long
     * @param path String
     * @param filename String
     * @return long
     */
    public long getOrCreateFileId(long id, String path, String filename)
        throws Exception
    {
        if(path == null)
            throw new Exception("Error: invalid path.");

        path = normalizePath(path);

        if(filename != null)
            filename = normalizePath(filename);

        File file = null;

        if(filename == null)
            file = new File(path);
        else
            file = new File(path, filename);

        // Check if the file exists
        if(file.exists() == false)
            throw new Exception("Error: invalid path or filename");

        // Check if the directory is a directory
        if(filename == null && file.isDirectory() == false && file.list() == null)
            throw new Exception("Error: invalid directory path");

        return addEntry(id, path, filename);
    }

    /**
     * Add a new ID/path mapping to the table.
     *
     * @param id long
     * @param path String
     * @param group String
     * @return long
     */
    private synchronized long addEntry(long id, String path, String group)
        throws Exception
    {
        ServiceEntry serv = findByName(id, path, group);

        if(serv != null)
            return serv.sequence;

        // Create a new name mapping and generate a sequence number
        serv = new ServiceEntry();
        serv.id = id;
        serv.name = path;
        serv.group = group;
        // A new sequence is only drawn when no entry exists for this id, path and group, so
        // repeated calls return the same number.
        serv.sequence = CacheManager.getInstance().nextSequence();
        serv.priority = System.currentTimeMillis();

        entriesById.put(serv.toLongPair(), serv);

        entriesByName.put(serv.toServiceKey(), serv);

        // schedule a store of the mapping
        if(scheduleStore() == false)
            throw new Exception("Error in adding new name and ID to registry");

        return serv.sequence;
    }

    /**
     * Attempts to remove the specified ID from the table.
     *
     * @param id long
     * @param fileID long
     */
    public synchronized void removeEntry(long id, long fileID) throws Exception
    {
        ServiceEntry serv = findById(id, fileID);

        if(serv == null) return;

        // Decrease the cache size of the service
        if(serv.createdAt > 0)
        {
            cacheSize -= serv.createdAt;

            if(cacheSize < 0)
                cacheSize = 0;

            if(DebugFlags.isFileSystemLogging())
            System.out.println("cacheSizeChanges XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX: " + "(remove)"
                + id + ":" + fileID + ":" + serv.createdAt + ":" + cacheSize
            );

            // Notify the cache manager of the size change
            CacheManager.getInstance().trimToMaxSize();
        }

        entriesById.remove(serv.toLongPair());

        entriesByName.remove(serv.toServiceKey());

        // schedule a store of the mapping
        if(scheduleStore() == false)
            throw new Exception("Error in removing new namw and ID to registry");
    }

    /**
     * Return the number of entries in the mapping table.
     *
     * @return int
     */
    public synchronized int size()
    {
        return entriesById.size();
    }

    /**
     * Returns an iterator for the mapping table.
     *
     * @return Iterator
     */
    public Iterator entryIterator()
    {
        // Not synchronized and over a live Hashtable view; changes made while iterating can make
        // the iterator fail.
        return entriesById.values().iterator();
    }

    /**
     * Store the mapping to the disk
     *
     * @return boolean
     */
    private boolean saveToDisk()
    {
        // Uses the static lock, not this, so a shutdown save and the store thread's save never
        // write the file at the same time.
        synchronized(lock)
        {

            boolean result = false;

            String fname = CacheManager.getBasePath() + "/" + fileName;
            long t1 = System.currentTimeMillis();
            // Writes the static instance rather than this; the lookup happens when the save runs.
            result = ChunkFileUtils.storeObject(instance, fname);
            long t2 = System.currentTimeMillis();
            System.out.println("Stored NameIDMapper dt=" + (t2 - t1));

            return result;
        }
    }

    /**
     * The nameIDMapper entry is requesting to be scheduled for store, this
     * method will set a flag for the store thread and if not already active
     * the store thread will be started.
     *
     * @return boolean
     */
    public synchronized boolean scheduleStore()
    {
        boolean sched = true;

        // Only one store thread runs at a time; extra requests just push lastStoreTime forward,
        // and so delay that thread's save.
        if(storeThreadActive == false)
        {
            try
            {
                storeThreadActive = true;

                // Update the last store time
                lastStoreTime = System.currentTimeMillis();

                // Create the database store thread
                Thread thread = new Thread(this, "NameIDMapper");
                thread.start();
            }catch(Throwable err)
            {
                System.out.println("Error in activating the store thread: " + err);
                // Resetting the flag lets the next scheduleStore call try to start a thread again.
                lastStoreTime = 0L;
                storeThreadActive = false;
                sched = false;
            }

        } else {
            // Update the last store time
            lastStoreTime = System.currentTimeMillis();
        }

        return sched;
    }

    /**
     * Return the last time a store of the registry was requested.
     *
     * @return long
     */
    private synchronized long getLastStoreTime()
    {
        return lastStoreTime;
    }

    /**
     * Set/reset the flag indicating if the store thread is currently active.
     *
     * @param store boolean
     */
    private synchronized void setStoreThreadActive(boolean store)
    {
        storeThreadActive = store;
    }

    /**
     * Print to the debug console the contents of all entries in the table.
     */
    private synchronized void printRegistry()
    {

        ServiceEntry service = null;

        System.out.println("Registry: " + entriesById.size());
        Iterator ent = entryIterator();

        while(ent.hasNext())
        {
            service = (ServiceEntry) ent.next();
            System.out.println(service.id + ":" + service.priority);
        }
    }

    /**
     * Return and clear the cache size changed flag.
     */
    private synchronized boolean consumeSizeChange()
    {
        if(cacheSizeChanged)
        {
            cacheSizeChanged = false;
            return true;
        }

        return false;
    }

    /**
     * Restore the mapping from the object stream.
     *
     * @param in ObjectInput
     * @exception IOException
     * @exception ClassNotFoundException
     */
    public synchronized void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // the tables are not created by the no-arg constructor
        if(entriesById == null)
            entriesById = new Hashtable(4096);
        if(entriesByName == null)
            entriesByName = new Hashtable(4096);

        cacheSize = in.readLong();
        long nObjects = in.readLong();
        ServiceEntry serv = null;
        for(int ctr = 0; ctr < nObjects; ctr++)
        {
            serv = (ServiceEntry) in.readObject();

            // now, add it to the safe hashtables
            entriesById.put(serv.toLongPair(), serv);

            entriesByName.put(serv.toServiceKey(), serv);
        }
    }

    /**
     * Write the mapping to the object stream.
     *
     * @param out ObjectOutput
     * @exception IOException
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // perform a full save of every service within this instance NameIDMapper

        ServiceEntry[] entries = null;
        Object obj = null;

        int nObjects = 0;

        // Entries are copied while holding the lock, but the stream writing happens after release
        // so slow disk writes do not block mapper calls.
        synchronized(this)
        {
            long t1 = System.currentTimeMillis();
            System.out.println("NameIDMapper.writeExternal synchronization begin");

            // This first pass only counts the entries so the array can be sized; the value
            // assigned to obj is not used.
            for(Iterator it = entriesById.values().iterator(); it.hasNext(); obj = it.next())
                nObjects++;

            entries = new ServiceEntry[nObjects];
            int cnt = 0;
            for(Iterator it = entriesById.values().iterator(); it.hasNext();)
                entries[cnt++] = (ServiceEntry) it.next();

            long t2 = System.currentTimeMillis();
            System.out.println("NameIDMapper.writeExternal synchronization end dt=" + (t2 - t1));

        }

        // The order, size then count then entries, must match readExternal, which reads two longs
        // and then that many objects.
        out.writeLong(cacheSize);
        out.writeLong(nObjects);
        for(int ctr = 0; ctr < nObjects; ctr++)
        {
            obj = entries[ctr];
            out.writeObject(obj);
        }
    }

    /**
     * Store thread: waits until no store has been requested for a while,
     * then saves the mapping to the disk.
     */
    public void run()
    {
        // Repeat while the service is active
        long totalSleepTimeout = 0L;

        while(initialized)
        {
            try
            {
                // Wait until it is time to store the service mapping
                long lastTime = getLastStoreTime();
                long timeNow = System.currentTimeMillis();
                // Time left before a quiet interval of 8000 ms has passed since the last request;
                // goes zero or negative once that much time has passed.
                long sleepTime = (storeIntervalMs - (timeNow - lastTime));

                // Adds up the sleep times asked for, so a steady stream of requests still saves
                // once the sum reaches 35000 ms instead of waiting forever.
                totalSleepTimeout += sleepTime;

                // Sleeps in steps until either the interval passes with no new request or the
                // total cap is hit.
                if(sleepTime > 0L && totalSleepTimeout < maxWaitMs)
                {
                    sleeper.awaitTimeout(sleepTime);
                }
                else
                {

                    if(consumeSizeChange())
                    {
                        // Need the cache file check
                        System.out.println("NameIDMapper.run currentCacheSizeChange begin");
                        CacheManager.getInstance().trimToMaxSize();
                        System.out.println("NameIDMapper.run currentCacheSizeChange end");
                    }

                    saveToDisk();

                    // Cleared just before the thread exits so the next scheduleStore starts a new
                    // thread.
                    setStoreThreadActive(false);

                    return;
                }
            }catch(Throwable t)
            {
                System.out.println("Error in storing NameIDMapper: " + t);
                t.printStackTrace();
            }
        }
    }
};
