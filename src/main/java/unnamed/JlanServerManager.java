package unnamed;

import com.starla.server.filesys.DiskInterface;

/**
 * Owner of the SMB server side of the client: the name of its configuration file and the registry
 * of remote disks whose shares the server's disk interface passes file operations to.
 */
public class JlanServerManager {

    /** Configuration file of the SMB server, set by the application before getInstance. */
    public static String configFileName = "jlanserver.xml";

    private static JlanServerManager instance = null;

    private ItemGroup2 registry = null;

    public static synchronized JlanServerManager getInstance() {
        if (instance == null)
            instance = new JlanServerManager();
        return instance;
    }

    public synchronized void setDiskShareRegistry(ItemGroup2 registry) {
        this.registry = registry;
    }

    /**
     * The disk interface serving the share named name, or null when no remote disk of the registry
     * has it.
     */
    public synchronized DiskInterface getDiskInterface(String name) {
        if (registry == null)
            return null;
        AppDiskDataManager disk = registry.findByName(name);
        if (disk == null)
            return null;
        return disk.getDiskInterface();
    }

    /** Drops the registry; the shares are no longer served. */
    public synchronized void shutdown() {
        registry = null;
    }
}
