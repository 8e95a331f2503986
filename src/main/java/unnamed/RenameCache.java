/*
 * Queues rename entries, each an id with a two-part source key, a two-part target key and a
 * two-element long array, in four parallel vectors kept in step under the object lock. add,
 * replace, remove and contains signal an ActionWorker that is configured to call perform on this
 * object. perform snapshots the queue with export. It then either submits the whole batch through
 * DeviceManager3, or, when AppFlags is enabled and close has been called, asks the host's source
 * about each id and drops only the entries that get a true answer. Drained entries are removed by
 * id and by the identity of their extras array, so entries replaced in the meantime stay queued.
 */
package unnamed;

import java.util.Vector;

public class RenameCache implements Action {
    /**
     * Index i of ids, sourceKeys, targetKeys and extras together forms one entry, so every insert
     * or removal touches all four at the same index.
     */
    private LongVector ids = null;
    private Vector sourceKeys = null; // String [2]
    private Vector targetKeys = null; // String [2]
    private Vector extras = null; // long[] [2]

    /**
     * The worker is configured with this object as its action; add, replace, remove and contains
     * call signal on it, and flush calls resetAndSignal.
     */
    private ActionWorker timer = null;

    private AppDiskDataManager host = null;
    private boolean closed = false;

    public RenameCache(AppDiskDataManager host) {
        this.timer = new ActionWorker();
        this.timer.configure(this, 8000);

        this.ids = new LongVector(8,8);
        this.sourceKeys = new Vector(8,8);
        this.targetKeys = new Vector(8,8);
        this.extras = new Vector(8,8);
        this.host = host;
    }

    /** Starts the batching worker; ItemGroup2 does so once offline setup is done. */
    public void start() {
        this.timer.start();
    }

    private synchronized boolean isClosed() {
        return this.closed;
    }

    public synchronized void close() {
        this.closed = true;
    }

    public synchronized void flush() {
        this.timer.resetAndSignal();
    }

    public void clear() {
        if (this.timer != null) {
            this.timer.stop();
        }

        // The worker is stopped before the lock is taken; the four vectors are then emptied
        // together, so they keep the same length.
        synchronized (this) {
            this.ids.removeAllElements();
            this.sourceKeys.removeAllElements();
            this.targetKeys.removeAllElements();
            this.extras.removeAllElements();
        }
    }

    /** @return false if the keys are invalid; true otherwise. */
    public synchronized boolean add(long id, String [] sourceKey, String [] targetKey, long [] extraKey) {
        // Invalid keys leave the queue untouched and send no signal.
        if (!this.isValid(sourceKey, targetKey)) {
            return false;
        }

        // an id that is already present keeps its entry
        for (int i = 0; i < this.ids.size(); i++) {
            // A duplicate id returns true and keeps its old keys and extras; only the worker is
            // signalled.
            if (this.ids.getLong(i) == id) {
                this.timer.signal();
                return true;
            }
        }

        // New entries go to the front, so export lists the newest additions first, whereas replace
        // appends at the end.
        this.ids.insertElementAt(new Long(id), 0);
        this.sourceKeys.insertElementAt(sourceKey, 0);
        this.targetKeys.insertElementAt(targetKey, 0);
        this.extras.insertElementAt(extraKey, 0);
        this.timer.signal();
        return true;
    }

    /** @return false if the keys are invalid; true otherwise. */
    public synchronized boolean replace(long id, String [] sourceKey, String [] targetKey, long [] extraKey) {
        if (!isValid(sourceKey, targetKey)) {
            return false;
        }

        // Long.MIN_VALUE marks that no entry with this id was found, so an old entry whose first
        // extra is itself Long.MIN_VALUE is treated the same as no entry.
        long theExtra = Long.MIN_VALUE;
        for (int i = 0; i < this.ids.size(); i++) {
            if (this.ids.getLong(i) == id) {
                theExtra = ((long [])this.extras.elementAt(i))[0];
                this.ids.removeElementAt(i);
                this.sourceKeys.removeElementAt(i);
                this.targetKeys.removeElementAt(i);
                this.extras.removeElementAt(i);
                break;
            }
        }

        // insert it at the end of the array
        this.ids.addElement(new Long(id));
        this.sourceKeys.addElement(sourceKey);
        this.targetKeys.addElement(targetKey);
        // When the id was already queued, the old first extra is kept and only the second comes
        // from the caller: old {5, 7} replaced with {9, 11} is stored as {5, 11} in a new array.
        // Because that array is new, removeIfSame with the previously exported array no longer
        // matches.
        if (theExtra != Long.MIN_VALUE) {
            long[] extras = new long[2];
            extras[0] = theExtra;
            extras[1] = extraKey[1];
            this.extras.addElement(extras);
        }
        else {
            this.extras.addElement(extraKey);
        }
        this.timer.signal();

        return true;
    }

    /**
     * Both keys and their first parts must be non-null, and the second parts must both be present
     * or both absent, so {"a", null} with {"b", null} is valid but {"a", "x"} with {"b", null} is
     * not.
     */
    private boolean isValid(String [] sourceKey, String [] targetKey) {
        if (sourceKey == null) {
            return false;
        }

        if (targetKey == null) {
            return false;
        }

        if (sourceKey[0] == null) {
            return false;
        }

        if (targetKey[0] == null) {
            return false;
        }

        // the second parts must be both null or both non-null
        if (sourceKey[1] == null && targetKey[1] != null){
            return false;
        }

        if (sourceKey[1] != null && targetKey[1] == null) {
            return false;
        }

        return true;
    }

    /**
     * Only the first entry with this id is removed, and the worker is signalled only when one was
     * found.
     */
    public synchronized void remove(long id) {
        for (int i = 0; i < this.ids.size(); i++) {
            if (this.ids.getLong(i) == id) {
                this.ids.removeElementAt(i);
                this.sourceKeys.removeElementAt(i);
                this.targetKeys.removeElementAt(i);
                this.extras.removeElementAt(i);
                this.timer.signal();
                return;
            }
        }
    }

    /**
     * Same as remove but does not signal the timer, so draining entries inside perform does not
     * schedule another run; an entry replaced since the export keeps its place.
     */
    private synchronized void removeIfSame(long id, Object extra) {
        for (int i = 0; i < this.ids.size(); i++) {
            if (this.ids.getLong(i) == id) {
                // The comparison is by reference against the array handed out by export, not by
                // contents.
                if (this.extras.elementAt(i) == extra) {
                    this.ids.removeElementAt(i);
                    this.sourceKeys.removeElementAt(i);
                    this.targetKeys.removeElementAt(i);
                    this.extras.removeElementAt(i);
                }
                return;
            }
        }
    }

    /**
     * Returns the id of the first queued entry whose source key matches, or Long.MIN_VALUE when
     * none does.
     */
    public synchronized long findId(String [] sourceKey) {
System.out.println ("KKKKKKKKKKKKKKKKKKK 1: " + sourceKey[0] + ":" + sourceKey[1]);
        String [] s = null;
        for (int i = 0; i < this.sourceKeys.size(); i++) {
            s = (String [])sourceKeys.elementAt(i);
System.out.println ("KKKKKKKKKKKKKKKKKKK 2: " + s[0] + ":" + s[1]);
            // Here isValid checks that the stored and requested keys have the same shape. A stored
            // {"a", null} then matches a request {"a", null} by its first part alone, while a
            // stored {"a", "b"} needs the request to be exactly {"a", "b"}.
            if (isValid(s, sourceKey)) {
                if (s[0].equals(sourceKey[0])) {

                    if (s[1] == null)
                        return ids.getLong(i);

                    if (s[1].equals(sourceKey[1]))
                        return ids.getLong(i);
                }
            }
        }

        return Long.MIN_VALUE;
    }


    /**
     * Fills the caller's vectors in queue order and returns the ids in that same order, or null
     * when keys1 or keys2 is null.
     */
    public synchronized long [] export(Vector keys1, Vector keys2, Vector extras) {
        if (keys1 == null) {
            return null;
        }

        if (keys2 == null) {
            return null;
        }

        keys1.removeAllElements();
        keys2.removeAllElements();

        long [] ids = new long[this.ids.size()];
        String [] s = null;
        String [] d = null;

        for (int i = 0; i < ids.length; i++) {
            ids[i] = this.ids.getLong(i);

            s = (String [])this.sourceKeys.elementAt(i);
            // Key arrays are copied into fresh arrays, while extras go out as the stored array
            // objects themselves, which removeIfSame later compares by identity.
            String [] ss = {new String(s[0]), (s[1] == null ? null : new String (s[1]))};
            keys1.addElement(ss);

            d = (String [])this.targetKeys.elementAt(i);
            String [] dd = {new String(d[0]), (d[1] == null ? null : new String (d[1]))};
            keys2.addElement(dd);

            extras.addElement(this.extras.elementAt(i));
        }

        return ids;
    }

    public synchronized boolean contains(long id) {
        for (int i = 0; i < this.ids.size(); i++) {
            if (this.ids.getLong(i) == id) {
                // A found id also signals the worker, as add does for a duplicate.
                this.timer.signal();
                return true;
            }
        }
        return false;
    }

    /**
     * Collects, in queue order, the ids whose extras element at index 1 equals the argument, and
     * returns null rather than an empty array when none match.
     */
    public synchronized long [] findByFirstExtra(long first) {
        LongVector v = null;

        long [] s = null;
        for (int i = 0; i < this.extras.size(); i++) {
            s = (long [])this.extras.elementAt(i);
            if (s[1] == first) {
                if (v == null) {
                    v = new LongVector();
                }

                v.addElement(new Long(this.ids.getLong(i)));
            }
        }

        if (v == null) {
            return null;
        }
        else {
            return v.toLongArray();
        }
    }

    /**
     * Works like findByFirstExtra but tests the element at index 0.
     */
    public synchronized long [] findBySecondExtra(long seconds) {
        LongVector v = null;

        long [] s = null;
        for (int i = 0; i < this.extras.size(); i++) {
            s = (long [])this.extras.elementAt(i);
            if (s[0] == seconds) {
                if (v == null) {
                    v = new LongVector();
                }

                v.addElement(new Long(this.ids.getLong(i)));
            }
        }

        if (v == null) {
            return null;
        }
        else {
            return v.toLongArray();
        }
    }

    public synchronized int size() {
        return this.ids.size();
    }

    /**
     * Returns true when the queue was empty or the exported entries were handed off. Returns false
     * when export fails, or, on the AppFlags path, when the cache is not closed yet, the source
     * gives no answer or entries remain.
     */
    public boolean perform() {
        Vector keys1 = new Vector();
        Vector keys2 = new Vector();
        Vector extras = new Vector();
        // Working on a snapshot lets add, replace and remove run while the batch is sent, since
        // only export and removeIfSame take the lock here.
        long [] ids = this.export(keys1, keys2, extras);

        // something is wrong
        if (ids == null) {
            return false;
        }

        // There is no rename jobs
        if (ids.length == 0) {
            return true;
        }

System.out.println ("Perform Rename 0 ...: ");
        // With AppFlags disabled, every exported entry is sent in one batch together with the
        // host's session id and id.
        if (!AppFlags.isEnabled()) {
            // just submit a batch job
System.out.println ("Perform Rename 10 ...: ");
            DeviceManager3.getInstance().submitBatch(this.host.getSessionId(),
                                                       this.host.getId(), 
                                                       ids, keys1, keys2, extras
                                                       );

            // Only the exported entries are removed; entries added or replaced while the batch was
            // being submitted stay queued for the next run.
            for (int i = 0; i < ids.length; i++) {
                removeIfSame(ids[i], extras.elementAt(i));
            }

            return true;
        }

        // On the AppFlags path nothing is processed until close has been called.
        if (!isClosed()) {
            return false;
        }

System.out.println ("Perform Rename 20 ...: ");
        // check which target keys have been deleted
        boolean [] res = this.host.getSource().requestFileSubscriptionsByVector(ids, keys2, 30000);
        if (res == null) {
            return false;
        }

        for (int i = 0; i < res.length; i++) {
System.out.println ("Perform Rename 30 ...: " + ids[i]);
            if (res[i]) {
                removeIfSame(ids[i], extras.elementAt(i));
            }
        }

System.out.println ("Perform Rename 40 ...: ");
        // still have something undeleted
        if (this.size() == 0) {
            return true;
        }

        return false;
    }
}
