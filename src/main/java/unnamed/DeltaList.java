/*
 * Keeps one FileRecordKey per (source id, target id) pair, each with a last-seen time, an active
 * flag and a status. New entries are added only through addOrUpdate, and only when no entry
 * matches the pair. Every lookup is a linear scan under the list's monitor. An entry is fresh
 * while less than 7,260,000 ms (121 minutes) have passed since its last-seen time, and the active
 * and valid queries filter on that. A missing pair gives false, null or a MIN_VALUE sentinel.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

// Contains bookkeeping information for subscriber relationships
public class DeltaList implements Serializable {
    public static final long serialVersionUID = 8875517125886487114L;
    private static final transient int DEFAULT_TIMEOUT_MS = 60000;

    /**
     * Holds FileRecordKey elements and is serialized with the list. getValidEntries and copyAll
     * return copies, but find returns the stored entry itself.
     */
    private Vector entries = null; // contains FileRecordKey elements
    
    public DeltaList () {
        // small initial capacity to save heap
        entries = new Vector (3,3);
	}
    
    /**
     * True only if the first matching entry is fresh. Unlike isActive, the active flag is not
     * checked.
     */
    public synchronized boolean isRegistered ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                // is it fresh
                return isFresh( entry.getLastSeen() );
            }
        }
        return false;
    }
    
    /**
     * Returns the stored last-seen time whatever its age, or Long.MIN_VALUE when no entry matches.
     * getLastTimestamp gives the same result.
     */
    public synchronized long getTimestamp ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                return entry.getLastSeen();
            }
        }
        return Long.MIN_VALUE;
    }
    
    /**
     * True when at least one entry is both fresh and active; false for an empty list.
     */
    public synchronized boolean hasValid () {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (DeltaList.isFresh( entry.getLastSeen() )){
                // is it online
                if (entry.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Example: an entry flagged active and last seen 130 minutes ago gives false, since 7,800,000
     * ms is not under 7,260,000.
     */
    public synchronized boolean isActive ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                // is it fresh
                return DeltaList.isFresh( entry.getLastSeen() ) &&
                    entry.isActive();
            }
        }
        return false;
    }
    
    /**
     * Returns the entry's status whatever its freshness or active flag, or Integer.MIN_VALUE when
     * absent. getPriority reads the same field.
     */
    public synchronized int getLevel ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                return entry.getStatus();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The comparison is strict, so a lastSeen exactly 7,260,000 ms ago is stale. A lastSeen in the
     * future gives a negative difference and counts as fresh.
     */
    public static boolean isFresh ( long lastSeen ) {
        long ts = System.currentTimeMillis();
        return (ts - lastSeen < 7260000L);
    }
    
    /**
     * Applies the isFresh window to every entry, ignoring the active flag; one fresh entry is
     * enough.
     */
    public synchronized boolean hasRecentTimestamp () {
        long ts = System.currentTimeMillis();
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (ts - entry.getLastSeen() < 7260000L){
                return true;
            }
        }
        return false;
    }

    public synchronized int getPriority ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
            	return entry.getStatus();
            }
        }
        return Integer.MIN_VALUE;
    }
    
    public synchronized long getLastTimestamp ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                return entry.getLastSeen();
            }
        }
        return Long.MIN_VALUE;
    }
     
    /**
     * Changes only the status of matching entries and leaves their timestamp alone. With no match
     * the list is unchanged.
     */
    public synchronized void setLevel ( long sourceID, long targetID, int level ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                entry.setStatus( level );
            }
        }
    }

    /**
     * Sets last-seen directly, without the stale check that addOrUpdate makes. This can make an
     * entry fresh again while it keeps its old active flag.
     */
    public synchronized void setTimestamp ( long sourceID, long targetID, long t ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                entry.setLastSeen( t );
            }
        }
    }

    /**
     * Prints the entry count, then each entry's ids, last-seen time, active flag and status, to
     * standard output.
     */
    private synchronized void dumpSubscribers () {
        System.out.println( "updateSubcriberInfo updateSubcriberInfo updateSubcriberInfo 10: " + entries.size() );
        for ( int i=0; i < entries.size(); i++ ) {
            FileRecordKey entry = (FileRecordKey) entries.elementAt( i );
            System.out.println( "updateSubcriberInfo 1 ***: " + entry.getSourceId() );
            System.out.println( "updateSubcriberInfo 2 ***: " + entry.getTargetId() );
            System.out.println( "updateSubcriberInfo 3 ***: " + entry.getLastSeen() );
            System.out.println( "updateSubcriberInfo 4 ***: " + entry.isActive() );
            System.out.println( "updateSubcriberInfo 5 ***: " + entry.getStatus() );
            System.out.println( "***" );
        }       
    }

    /**
     * Refreshes or adds the entry for the pair. A false active argument never clears the flag on a
     * fresh entry; it only stores ts, so the entry stays active until it goes stale and is updated
     * again.
     */
    public synchronized void addOrUpdate ( long sourceID, long targetID, long ts,
            boolean active, int level ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (entry.getSourceId() == sourceID && entry.getTargetId() == targetID) {
                // The stale check uses the old timestamp, before ts replaces it. Example: an entry
                // last seen 3 hours ago and updated with active false ends up inactive, even
                // though ts makes it fresh.
                if (!DeltaList.isFresh( entry.getLastSeen() )) {
                    // stale, so set to inactive
                    // this entry must be set as inactive so that later when the
                    // caller calls isActive(), we will return false
                    entry.setActive( false );
                }
                entry.setLastSeen( ts );
                // Status changes only when active is true, so level is ignored on inactive
                // updates.
                if ( active ) {
                    entry.setActive( true );
                    entry.setStatus( level );
                }
                return;
            }
        }

        // A new entry added with active false keeps FileRecordKey's own defaults for the active
        // flag and status.
        entry = new FileRecordKey (sourceID, targetID);
        entry.setLastSeen( ts );
        if ( active ) {
            entry.setActive( true );
            entry.setStatus( level );
        }

        entries.addElement( entry );
    }

    /**
     * Removes the first match only; an absent pair is a no-op.
     */
    public synchronized void remove ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if ( entry.getSourceId() == sourceID && entry.getTargetId() == targetID ) {
                entries.removeElementAt( i );
                return;
            }
        }
    }

    /**
     * Returns the stored object itself, so callers change the list's own entry through it.
     */
    public synchronized FileRecordKey find ( long sourceID, long targetID ) {
        FileRecordKey entry = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if ( entry.getSourceId() == sourceID && entry.getTargetId() == targetID ) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * Returns null, not an empty Vector, when no entry is fresh, so callers must check for null.
     * The copies keep callers from changing stored entries.
     */
    public synchronized Vector getValidEntries () {
        FileRecordKey entry = null;
        Vector vect = null;
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            if (DeltaList.isFresh( entry.getLastSeen() )){
                // get a copy of this entry to return
                FileRecordKey copy = new FileRecordKey (entry.getSourceId(), entry.getTargetId());
                copy.setLastSeen( entry.getLastSeen() );
                copy.setActive( entry.isActive() );
                copy.setStatus( entry.getStatus() );
                if (vect == null) {
                    vect = new Vector ();
                }
                vect.addElement( copy );
            }
        }
        return vect;
    }
    
    /**
     * Copies every entry whatever its freshness, and returns an empty Vector for an empty list.
     */
    public synchronized Vector copyAll () {
        FileRecordKey entry = null;
        Vector vect = new Vector ();
        for ( int i=0; i < entries.size(); i++ ) {
            entry = (FileRecordKey) entries.elementAt( i );
            FileRecordKey copy = new FileRecordKey (entry.getSourceId(), entry.getTargetId());
            copy.setLastSeen( entry.getLastSeen() );
            copy.setActive( entry.isActive() );
            copy.setStatus( entry.getStatus() );
            vect.addElement( copy );
        }
        return vect;
    }
    
}
