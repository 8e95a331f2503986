/*
 * Serializable key for a start and end range, with a synchronized last-access time that threads
 * may update.
 */
package unnamed;

import java.io.Serializable;

public class RangeKey implements Serializable {
    public final static long serialVersionUID = 4877177745271256308L;
    public final static int UNSET_VALUE = Integer.MIN_VALUE;
    
    /**
     * UNSET_VALUE is an int widened to long here, and the constructor always replaces these
     * defaults.
     */
    private long start = UNSET_VALUE;
    private long end = UNSET_VALUE;
    private long position = 0;
    private long lastAccessTime = 0;

    public RangeKey(long s, long e) {
        start = s;
        end = e;
    }
    
    public long getStart() {
        return start;
    }
    
    public long getEnd() {
        return end;
    }
    
    public synchronized long getLastAccessTime() {
        return lastAccessTime;
    }
    
    public synchronized void setLastAccessTime(long time) {
        lastAccessTime = time;
    }
}
