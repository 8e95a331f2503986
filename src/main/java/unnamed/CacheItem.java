/*
 * Takes a DiskDataHolder from the CacheEntry2 for the source id and registers itself as that
 * holder's listener. release closes and drops the holder, and releaseAndNotify also deletes the
 * group from that entry.
 */
package unnamed;

public class CacheItem implements DiskDataListener {

    private DiskDataHolder holder = null;

    public CacheItem (long sourceId, long targetId) throws Exception {
        CacheEntry2 e = CacheManager.getInstance().getEntry( sourceId );
        
        holder = e.getDiskDataGroup( sourceId, targetId );
        
        holder.addListener( this );
    }
    
    public boolean isAlive () {
        return true;
    }
    
    /**
     * holder is cleared before release, so release finds null and does not close the deleted
     * holder.
     */
    public void onDeleted () {
        holder = null;
        release();
    }

    public void onUpdate ( long lastID ){
    }
    
    public void onAbort(){
    }

    public boolean isReleased () {
        return (holder == null);
    }
    
    public void release () {
        if (holder !=null){
            holder.close();
            holder = null;
        }
    }

    public void releaseAndNotify () {
        if (!isReleased()) {
            // Both ids are read before release because the getters dereference holder, which
            // release sets to null.
            long firstID = getFirstId();
            long lastID = getLastId();
            release();
            CacheEntry2 entry = CacheManager.getInstance().getEntry( firstID );
            if ( entry != null ) {
                entry.deleteGroupFromDisk( lastID ) ;
            }
        }
    }
    
    public DiskDataHolder getGroup () {
        return holder;
    }
    
    public long getFirstId() {
        return holder.getFirstId();
    }
    
    public long getLastId() {
        return holder.getLastId();
    }
    
}
