/*
 * Mutable holder for an id range, sub id, child and parent id arrays and flags.
 */
package unnamed;

public class DiskDataItem {

    public long startId = Long.MIN_VALUE;
    public long endId = Long.MIN_VALUE;
    public int subId = -1;
    public int childIds[] = null;
    public int parentIds[] = null;
    public int flags = -1;    
}
