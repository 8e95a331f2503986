/*
 * Set of ordered long pairs stored as two-element arrays in a Vector. Every method synchronizes on
 * the instance.
 */
package unnamed;

import java.util.Vector;

public class LongPairList {
    private Vector pairs = null;

    public LongPairList() {
        pairs = new Vector();
    }

    // not efficient, uses linear search    
    public synchronized void add(long v1, long v2) {
        long[] l = null;
        for (int i=0; i<pairs.size(); i++) {
            l = (long[])pairs.elementAt(i);
            if ((l[0] == v1) && (l[1] == v2)) {
                return;
            }
        }
        l = new long[2];
        l[0] = v1;
        l[1] = v2;
        pairs.addElement(l);
    }
    
    // not efficient, uses linear search 
    public synchronized void remove(long v1, long v2) {
        long[] l = null;
        for (int i=0; i<pairs.size(); i++) {
            l = (long[])pairs.elementAt(i);
            if ((l[0] == v1) && (l[1] == v2)) {
                pairs.removeElementAt(i);
                return;
            }
        }
    }

    // not efficient, uses linear search
    public synchronized boolean isInRange(long v1, long v2) {
        long[] l = null;
        for (int i=0; i<pairs.size(); i++) {
            l = (long[])pairs.elementAt(i);
            if ((l[0] == v1) && (l[1] == v2)) {
                return true;
            }
        }        
        return false;
    }
    
    public synchronized int size() {
        return pairs.size();
    }
}
