/*
 * Maps long keys to long values in a Hashtable by boxing both as Long objects; a key with no entry
 * reads back as -1.
 */
package unnamed;

import java.util.Hashtable;

public class LongLongMap extends Hashtable {
    public LongLongMap() {
        super();
    }

    public void putLongValue(long key, long value) {
        this.put(new Long(key), new Long(value));
    }

    /**
     * A stored value of -1 cannot be told apart from a missing key.
     */
    public long getLongValue(long key) {
        Object value = this.get(new Long(key));
        if(value != null) return ((Long) value).longValue();
        else return -1; 
    }
}
