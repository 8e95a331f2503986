/*
 * Holds the DiskDataGroup objects that share this entry's first id, with at most one group per
 * last id. getDiskDataGroup returns a group already in the list, or loads one through
 * CacheManager, or builds a new one, and adds it with addGroup. removeGroup, deleteGroupFromDisk
 * and releaseAll close groups and drop them from the list. The list is null before init and after
 * releaseAll, so init must run first.
 */
package unnamed;

import java.util.Vector;

public class CacheEntry2 {

    /**
     * Stays -1 until init runs. getDiskDataGroup returns null for any other source id, and
     * addGroup rejects any group whose first id differs.
     */
    private long groupId = -1;

    private Vector groups = null;

    public void init ( long groupID ) {
        groupId = groupID;
        groups = new Vector (64, 64);
    }

    /**
     * Closes each group with close(true). A group whose close throws is printed and skipped, so
     * the rest still close. The list is then emptied and set to null, so a second call does
     * nothing.
     */
    public void releaseAll () {
        if ( groups != null ) {
            for ( int i=0; i < groups.size(); i++ ) {
                try {
                    DiskDataGroup grp = (DiskDataGroup) groups.elementAt( i );
                    grp.close( true );
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            groups.removeAllElements();
            groups = null;
        }
    }

    public long getId () {
        return groupId;
    }

    /**
     * Returns false for a null group or for one whose first id is not this entry's. Returns true
     * without adding when a group with the same last id is already listed, which keeps at most one
     * group per last id.
     */
    private synchronized boolean addGroup ( DiskDataGroup g ) {
        if ( g == null ) {
            return false;
        }
        
        if ( g.getFirstId() != groupId ) {
            return false;
        }
        
        DiskDataGroup rg = null;
        for ( int i=0; i < groups.size(); i++ ) {
            rg = (DiskDataGroup) groups.elementAt( i );
            if ( rg.getLastId() == g.getLastId() ) {
                return true; // already present
            }
        }

        groups.addElement( g );
        
        return true;
    }
    
    private synchronized DiskDataGroup findGroup ( long sourceID ) {
        DiskDataGroup g = null;
        for ( int i=0; i < groups.size(); i++ ) {
            g = (DiskDataGroup) groups.elementAt( i );
            if ( g.getLastId() == sourceID ) {
                return g;
            }
        }
        return null;
    }

    public synchronized void removeGroup ( long sourceID ) {
        DiskDataGroup g = null;
        for ( int i=0; i < groups.size(); i++ ) {
            g = (DiskDataGroup) groups.elementAt( i );
            if ( g.getLastId() == sourceID ) {
                g.close( true );
                groups.removeElementAt( i );
                return;
            }
        }
    }
    
    public synchronized int getSize () {
        return groups.size();
    }
    
    /**
     * Removes the NameIDMapper entry first and ignores any Throwable from it, so the group is
     * still dropped. The group leaves the list before it is closed with close(false).
     */
    public synchronized void deleteGroupFromDisk ( long sourceID ) {
        try {
            NameIDMapper.getInstance().removeEntry( groupId, sourceID );
        }
        catch ( Throwable t ) {
        }

        DiskDataGroup g = null;
        for ( int i=0; i < groups.size(); i++ ) {
            g = (DiskDataGroup) groups.elementAt( i );
            if ( g.getLastId() == sourceID ) {
                groups.removeElementAt( i );
                g.close( false );
                return;
            }
        }
    }

    /**
     * When no group for sourceID is listed, the mapper entry is removed (false if that throws) and
     * any stored copy is loaded only to be closed. When a group is listed, the result is false
     * unless its listener is idle and releaseListener succeeds; the group is then deleted through
     * deleteGroupFromDisk.
     */
    public boolean removeReleasableGroupPermanently ( long sourceID ) {
    	DiskDataGroup g = findGroup( sourceID );

    	if ( g == null ) {
        	try {
            	NameIDMapper.getInstance().removeEntry( groupId, sourceID );
            }
            catch ( Throwable t ) {
            	t.printStackTrace();
                return false;
            }
            
            DiskDataGroup holder = CacheManager.getInstance().loadDiskData( groupId, sourceID );
                   
            if ( holder != null ) {
            	holder.close( false ); // for delete
            }

            System.out.println( "removeReleasableDiskDataGroupPermanently 10: " + sourceID );
            
            return true;
    	}
    	
        if (!g.isListenerIdle()) {
            return false;
        }
        if (!g.releaseListener()) {
            return false;
        }
        deleteGroupFromDisk( sourceID );

        System.out.println( "removeReleasableDiskDataGroupPermanently 20: " + sourceID );

        return true;
    }

    /**
     * Returns null when sourceID is not this entry's id, or when any Exception is raised along the
     * way.
     */
    public synchronized DiskDataGroup getDiskDataGroup ( long sourceID, long targetID ) {
        try {
            if ( groupId != sourceID ) {
                return null;
            }
            
            DiskDataGroup existing = findGroup( targetID );
            if ( existing != null ) {
                return existing; // entry is already in array list
            }
            
            DiskDataGroup holder = CacheManager.getInstance().loadDiskData( sourceID, targetID );

            if ( holder == null ) {
                holder = new DiskDataGroup( sourceID, targetID );
            }

            addGroup( holder );
            
            return holder;
        }
        catch (Exception e) {
            System.out.println( "Error in getDiskDataGroup: " + e );
        }
        return null;
    }
    
}
