package unnamed;

import java.io.Serializable;

/**
 * One name mapping of NameIDMapper: the file or folder (name = path, group = file name, null for a
 * folder) of device id that has the id sequence. priority holds the last access time and
 * createdAt the bytes the entry takes in the cache.
 */
public class ServiceEntry implements Serializable {
    public static final long serialVersionUID = 6902260315307410577L;

    public long id = -1;
    public long sequence = -1;
    public String name = null;
    public String group = null;
    public long priority = 0;
    public long createdAt = 0;

    public LongPair toLongPair() {
        return new LongPair(id, sequence);
    }

    public ServiceKey toServiceKey() {
        return new ServiceKey(id, name, group);
    }
}
