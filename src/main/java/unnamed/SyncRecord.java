/*
 * Mutable record of a file id range, a kind byte with three TYPE constants, a count and a
 * timestamp.
 */
package unnamed;

public class SyncRecord {
    public final static byte TYPE_ONE = 1;
    public final static byte TYPE_TWO = 2;
    public final static byte TYPE_THREE = 3;    
    
    public long firstFileId = -1;
    public long lastFileId = -1;
    public byte kind = -1;    
    public int count = Integer.MIN_VALUE;
    public long timestamp = Long.MIN_VALUE;
}
